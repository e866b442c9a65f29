package br.com.obvotia.flyingturtle;

public class TextUtils {

    /**
     * Upper-cases the first letter, e.g. "sex, dez 18, 2026" gives "Sex, dez 18, 2026". Null and
     * empty text come back as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
