/*
 * Hosts every screen in one container under a left sliding navigation menu and a top bar.
 * Fragments reach the activity through BaseNavigationListener to swap content, set the title, show
 * the loading frame or top bar, clear the back stack, or restart the activity. The menu list and
 * the home, back and drawer buttons lead into the same addContent, onBackPressed and clearStack
 * paths. WelcomeFragment is the root screen that sits below every back-stack entry.
 */
package br.com.cyroto.s7;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.adapters.SlidingMenuAdapter;
import br.com.cyroto.s7.fragments.ActionCallback;
import br.com.cyroto.s7.fragments.LanguageSettingFragment;
import br.com.cyroto.s7.fragments.ProfileSettingsFragment;
import br.com.cyroto.s7.fragments.WelcomeFragment;
import br.com.cyroto.s7.listeners.BaseNavigationListener;
import br.com.cyroto.s7.util.OpenSansFont;
import br.com.cyroto.s7.util.OpenSansText;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements BaseNavigationListener {
	public SlidingMenu menu;

	private View loadingFrame;
	private View topMenu;
	private OpenSansText screenTitle;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The menu slides in from the left and opens by touching the screen edge only. While it
		// opens, the content fades by 0.35.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowDrawable(R.drawable.navmenu_shadow);
		menu.setShadowWidthRes(R.dimen.navmenu_shadow_width);
		menu.setBehindWidthRes(R.dimen.slidingmenu_width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.navmenu);

		loadingFrame = findViewById(R.id.loadingFrame);
		topMenu = findViewById(R.id.topmenu);
		
		ImageButton btnTopMenuHome = (ImageButton) findViewById(R.id.btn_topmenu_home);
		btnTopMenuHome.setOnClickListener(new OnClickListener() {
			// Home passes no callback, so it only pops every back-stack entry and returns to the
			// root fragment.
			@Override public void onClick(View v) { clearStack(null); }
		});
		
		ImageButton btnTopMenuBack = (ImageButton) findViewById(R.id.btn_topmenu_back);
		btnTopMenuBack.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { onBackPressed(); }
		});
		
		ImageButton menuToggle = (ImageButton) findViewById(R.id.btn_navdrawer);
		menuToggle.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				menu.toggle();
			}
		});
		
		ListView listView = (ListView) findViewById(R.id.listView);
		setupSlideMenuList(listView);
		
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		OpenSansFont.setBoldFont(txtHeader);
		
		this.screenTitle = (OpenSansText) findViewById(R.id.screen_title);
		
		// On recreation the fragment manager restores the container's fragments, so the welcome
		// screen is added only on a fresh start; adding it every time would stack duplicates.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
					.add(R.id.container, WelcomeFragment.newInstance())
					.commit();
	}
	
	/**
	 * Each menu row is identified by its string resource id, and the click handler switches on
	 * that id. New entries need both a menuIds.add and a matching case.
	 */
	private void setupSlideMenuList(ListView listView) {
		ArrayList<Integer> menuIds = new ArrayList<Integer>();
		menuIds.add(R.string.my);
		menuIds.add(R.string.language);
		
		final SlidingMenuAdapter adapter = new SlidingMenuAdapter(this, menuIds);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmarterLog.i("MenuItem clicado: " + position);
				
				// Loading and the top bar are shown before the fragment is swapped in. A row that
				// matches no case still shows both and closes the menu.
				showLoading(true);
				showTopMenu(true);
				
				switch (adapter.getItem(position)) {
					case R.string.my: 
						addContent(ProfileSettingsFragment.newInstance());
						break;
					case R.string.language:
						addContent(LanguageSettingFragment.newInstance());
						break;
				}
				
				menu.toggle();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first, so Back never pops a fragment while the drawer is visible.
		if (menu.isMenuShowing()) menu.toggle();
		else super.onBackPressed();
	}
	
	/**
	 * Replaces the current screen and records the change on the back stack, so Back or clearStack
	 * can undo it. The stack entry takes its name from fragment.getTag().
	 */
	private void addContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, fragment)
			.addToBackStack(fragment.getTag())
			.commit();
	}

	@Override public void addFragment(Fragment fragment) {
		addContent(fragment);
	}

	@Override public void setScreenTitle(String titleRef) {
		screenTitle.setText(titleRef);
	}

	@Override public void showLoading(boolean show) {
		if (show) {
			loadingFrame.setVisibility(View.VISIBLE);
		} else {
			loadingFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the menu whatever the value of show.
	 */
	@Override public void onshowLateral(boolean show) {
		menu.toggle();
	}

	/**
	 * Pops every back-stack entry, which leaves the root fragment, on the UI thread so fragments
	 * may call it from any thread. The optional callback runs only after the pop has been
	 * requested.
	 */
	@Override public void clearStack(final ActionCallback actionObject) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if( actionObject !=null) actionObject.action();
			}
		});
	}
	
	@Override public void showTopMenu(boolean show) {
		if (show) {
			topMenu.setVisibility(View.VISIBLE);
		} else {
			topMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restarts this activity with its original intent and no transition animation, both when
	 * leaving and when entering. This lets a new configuration, such as a changed language, take
	 * effect.
	 */
	@Override public void refreshActivity() {
		Intent in = getIntent();
		overridePendingTransition(0, 0);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(in);
	}
}
