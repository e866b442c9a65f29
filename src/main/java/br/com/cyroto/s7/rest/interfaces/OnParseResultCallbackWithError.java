/*
 * Receives either a parsed T result or an error of type E.
 */
package br.com.cyroto.s7.rest.interfaces;

public interface OnParseResultCallbackWithError<T, E> {
    public void onResult(T result);
    public void onError(E error);
}
