/*
 * Writes info, warning and error messages to android.util.Log under one fixed tag, turning a null
 * message into the text "null" through String.valueOf.
 */
package br.com.obvotia.flyingturtle;

import android.util.Log;

/**
 * Static logging shortcuts under one tag.
 */
public class SmarterLog {
    private static final String TAG = "SmarterLog";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
