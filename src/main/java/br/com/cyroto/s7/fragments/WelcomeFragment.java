/*
 * Shows the home screen: a drawer toggle and three entries that open new-reservation search,
 * reservation lookup and contact. One shared listener picks the target fragment by the clicked
 * view's ID. It then shows the top menu and pushes that fragment; this screen hides the top menu
 * again on every resume.
 */
package br.com.cyroto.s7.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.util.OpenSansText;

public class WelcomeFragment extends BaseNavigationFragment {

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    public WelcomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        ImageButton menuToggle =
                (ImageButton) rootView.findViewById(R.id.btn_navdrawer);
        // Opens the side navigation drawer.
        menuToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onshowLateral(true);
            }
        });

        // Only the three views registered below receive this listener, so each click matches one
        // of the cases.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                switch (v.getId()) {
                    case R.id.newReservation:
                        // The search starts with two empty-string arguments.
                        fragment = ReservableSearchFragment.newInstance("", "");
                        break;
                    case R.id.consultReservation:
                        fragment = ConsultReservationFragment.newInstance();
                        break;
                    case R.id.contact:
                        fragment = ContactFragment.newInstance();
                        break;
                }
                // The top menu is turned back on before navigating, because onResume here turns it
                // off.
                showTopMenu(true);
                addFragment(fragment);

            }
        };

        OpenSansText contact = (OpenSansText) rootView.findViewById(R.id.contact);
        contact.setOnClickListener(action);

        OpenSansText consultReservation = (OpenSansText) rootView.findViewById(R.id.consultReservation);
        consultReservation.setOnClickListener(action);

        OpenSansText newReservation = (OpenSansText) rootView.findViewById(R.id.newReservation);
        newReservation.setOnClickListener(action);

        showLoading(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the top menu turned on when leaving is hidden
        // again.
        showTopMenu(false);
    }
}
