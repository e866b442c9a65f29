/*
 * Three language constants, BR, US and ES, carrying no further data.
 */
package br.com.cyroto.s7.models;

public enum LanguageEnum {
    BR,
    US,
    ES
}
