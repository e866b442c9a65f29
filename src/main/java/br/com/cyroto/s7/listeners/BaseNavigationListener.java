/*
 * Declares the navigation callbacks a host implements so that screens can push fragments, clear
 * the stack, set the title and toggle the menu, lateral panel and loading display.
 */
package br.com.cyroto.s7.listeners;

import android.support.v4.app.Fragment;

import br.com.cyroto.s7.fragments.ActionCallback;

public interface BaseNavigationListener {

   public void addFragment(Fragment fragment);
   public void clearStack(ActionCallback callback);
   public void setScreenTitle(String title);
   public void refreshActivity();
   public void showTopMenu(boolean show);
   public void onshowLateral(boolean show);
   public void showLoading(boolean show);
   
}
