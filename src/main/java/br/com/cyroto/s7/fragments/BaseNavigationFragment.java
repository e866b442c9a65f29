/*
 * Forwards navigation and screen-chrome requests from fragments to the host activity, which must
 * implement BaseNavigationListener. onAttach captures the activity as the listener and onDetach
 * drops it, so every helper does nothing while the fragment is detached. The helpers for
 * fragments, the loading indicator and menus post through runOnUiThread, which lets subclasses
 * call them from worker threads. setScreenTitle and refreshActivity call the listener on the
 * caller's thread.
 */
package br.com.cyroto.s7.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import br.com.cyroto.s7.listeners.BaseNavigationListener;

public class BaseNavigationFragment extends Fragment {

    private BaseNavigationListener mListener;

    void addFragment(final Fragment fragment) {
        if (mListener != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the fragment may detach between
                    // posting and running.
                    if (mListener != null) {
                        mListener.addFragment(fragment);
                    }
                }
            });
        }
    }

    void refreshActivity() {
        if (mListener != null) {
            mListener.refreshActivity();
        }
    }

    void clearStack(final ActionCallback actionObject) {
        if (mListener != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.clearStack(actionObject);
                    }
                }
            });
        }
    }

    void setScreenTitle(String screenTitle) {
        if (mListener != null) {
            mListener.setScreenTitle(screenTitle);
        }
    }

    void showLoading(final boolean show) {
        if (mListener != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.showLoading(show);
                    }
                }
            });
        }
    }

    void onshowLateral(final boolean show) {
        if (mListener != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onshowLateral(true);
                    }
                }
            });
        }
    }

    void showTopMenu(final boolean show) {
        if (mListener != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.showTopMenu(show);
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view hides the loading indicator, so one left showing by an earlier request is
        // cleared.
        showLoading(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with the activity named in
            // the message.
            mListener = (BaseNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseNavigationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the helpers stop forwarding once the activity is gone.
        mListener = null;
    }


}
