/*
 * A no-argument action that clearStack passes on to the host's BaseNavigationListener.
 */
package br.com.cyroto.s7.fragments;

public interface ActionCallback {
    public void action();
}
