/*
 * Drives the launched app through its side menu and top bar. It checks which fragment fills the
 * container, whether the menu is showing, the back stack depth, and which bars are visible. Both
 * tests start from App.launch on the welcome screen with an empty back stack. Menu entries are
 * reached by position: 0 is the profile and 1 is the language.
 */
package br.com.cyroto.s7;

import static br.com.cyroto.s7.App.click;
import static br.com.cyroto.s7.App.row;
import static br.com.cyroto.s7.App.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.fragments.ContactFragment;
import br.com.cyroto.s7.fragments.LanguageSettingFragment;
import br.com.cyroto.s7.fragments.ProfileSettingsFragment;
import br.com.cyroto.s7.fragments.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the side menu and the top bar. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void sideMenuOpensItsScreensAndBackClosesItFirst() {
        MainActivity main = App.launch();
        ListView menu = main.findViewById(R.id.listView);
        // Pins the menu order that the later openMenuEntry positions rely on.
        assertEquals("My profile", ((TextView) row(menu, 0)).getText().toString());
        assertEquals("Language", ((TextView) row(menu, 1)).getText().toString());

        // On the welcome screen the drawer button is the fragment's own, so it is looked up in the
        // screen's view rather than the activity's top bar.
        click(App.find(main, R.id.btn_navdrawer));
        assertTrue(main.menu.isMenuShowing());
        assertTrue(menu.isShown());
        click(App.find(main, R.id.btn_navdrawer));
        assertFalse(main.menu.isMenuShowing());

        // Opening an entry also closes the menu and shows the top bar, which the welcome screen
        // keeps hidden.
        screenAfter(main, ProfileSettingsFragment.class, () -> App.openMenuEntry(main, 0));
        assertFalse(main.menu.isMenuShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.topmenu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingFrame).getVisibility());
        assertEquals("Settings", ((TextView) main.findViewById(R.id.screen_title)).getText().toString());

        // Back closes the open menu first, and only then pops the screen
        click(main.findViewById(R.id.btn_navdrawer));
        assertTrue(main.menu.isMenuShowing());
        // With the menu showing, this first back press only closes it; the fragment check below
        // proves no screen was popped.
        main.onBackPressed();
        App.idle();
        assertFalse(main.menu.isMenuShowing());
        assertTrue(App.screen(main) instanceof ProfileSettingsFragment);

        screenAfter(main, LanguageSettingFragment.class, () -> App.openMenuEntry(main, 1));
        // Top bar back pops one screen at a time, from language to profile to welcome, where the
        // top bar is hidden again.
        screenAfter(main, ProfileSettingsFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_back)));
        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_back)));
        assertEquals(View.GONE, main.findViewById(R.id.topmenu).getVisibility());
    }

    @Test
    public void topBarHomeClearsTheStack() {
        MainActivity main = App.launch();
        screenAfter(main, ContactFragment.class, () -> click(main.findViewById(R.id.contact)));
        screenAfter(main, ProfileSettingsFragment.class, () -> App.openMenuEntry(main, 0));
        // Contact and profile each pushed one back stack entry over the welcome screen.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        screenAfter(main, WelcomeFragment.class, () -> click(main.findViewById(R.id.btn_topmenu_home)));
        // Home pops every entry at once instead of stepping back.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, main.findViewById(R.id.topmenu).getVisibility());
    }
}
