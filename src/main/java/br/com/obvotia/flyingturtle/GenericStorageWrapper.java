/*
 * Saves and loads values in the SharedPreferences file named at construction, and each call opens
 * that file in private mode. Objects go through Gson: putObject writes the JSON of obj for the
 * given Type with putString, and getObject reads that string back with getString and parses it
 * with the same Type.
 */
package br.com.obvotia.flyingturtle;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GenericStorageWrapper {
    private String PREFS_NAME;

    /**
     * Every call opens the preferences file with this name in private mode.
     */
    public GenericStorageWrapper(String prefs_name) {
        PREFS_NAME = prefs_name;
    }

    public boolean putObject(Context context, String key, Object obj, Type type) {
        Gson gson = new GsonBuilder().create();

        String serializedObject = gson.toJson(obj, type);
        return putString(context, key, serializedObject);
    }

    public Object getObject(Context context, String key, Type type) {
        Gson gson = new GsonBuilder().create();

        String content = getString(context, key);
        // A missing key reads as an empty string, which Gson parses to null, so the caller gets
        // null rather than an exception.
        Object objectWrapper = gson.fromJson(content, type);

        return objectWrapper;
    }

    public String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);

        return editor.commit();
    }
}
