/*
 * Receives a parsed value of type T through a single callback.
 */
package br.com.cyroto.s7.rest.interfaces;

public interface OnParseResultCallback<T> {
    public void onResult(T result);
}
