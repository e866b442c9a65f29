/*
 * Implementers return their own preference string from one no-argument method.
 */
package br.com.cyroto.s7.util;

public interface GenerateXMLPref {
    public String generatePrefString();
}
