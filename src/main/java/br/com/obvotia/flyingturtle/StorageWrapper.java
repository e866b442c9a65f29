/*
 * Keeps app data in one SharedPreferences file through a single shared instance, whose file name
 * is a static field set by init. Every method opens the file by that name, so init has to run
 * before any other call. Lists, integer-keyed maps and arbitrary objects are stored as Gson JSON
 * inside small wrapper objects. JSONArrays are stored as their own text, and string arrays as one
 * preference per element plus a size entry. A missing key reads back as an empty string, list, map
 * or array, or as null.
 */
package br.com.obvotia.flyingturtle;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class StorageWrapper {

    private static String PREFS_NAME;

    private static StorageWrapper instance = new StorageWrapper();

    private StorageWrapper() {

    }

    public static void init(String prefs_name) {
        PREFS_NAME = prefs_name;
    }

    public boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);

        // commit writes synchronously, and its boolean result is what every put method returns to
        // its caller.
        return editor.commit();
    }

    public boolean putJSONStringList(Context context, String key, ArrayList<String> list) {
        Gson gson = new GsonBuilder().create();

        ListWrapper listWrapper = new ListWrapper();
        listWrapper.list = list;

        // The wrapper makes the stored text an object such as {"list":["a","b"]} instead of a bare
        // array.
        String serializedList = gson.toJson(listWrapper);
        return putString(context, key, serializedList);
    }

    public ArrayList<String> getJSONStringList(Context context, String key) {
        Gson gson = new GsonBuilder().create();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String jsonStringList = settings.getString(key, "");
        // An empty string from a missing key parses to null, so a fresh empty list is returned
        // instead.
        ListWrapper listWrapper = gson.fromJson(jsonStringList, ListWrapper.class);
        if (listWrapper == null) {
            listWrapper = new ListWrapper();
            listWrapper.list = new ArrayList<String>();
        }

        return listWrapper.list;
    }

    public boolean putJSONStringHashMap(Context context, String key, HashMap<Integer, String> values) {
        Gson gson = new GsonBuilder().create();

        MapWrapper mapWrapper = new MapWrapper();
        mapWrapper.map = values;

        // Gson writes Integer map keys as strings, so a map from 1 to "x" is stored as
        // {"map":{"1":"x"}}. Reading uses the field's declared type to turn the keys back into
        // Integer.
        String serializedList = gson.toJson(mapWrapper);
        return putString(context, key, serializedList);
    }

    public boolean putObject(Context context, String key, Object obj) {
        Gson gson = new GsonBuilder().create();

        ObjectWrapper objectWrapper = new ObjectWrapper();
        objectWrapper.object = obj;

        String serializedObject = gson.toJson(objectWrapper);
        return putString(context, key, serializedObject);
    }

    public Object getObject(Context context, String key) {
        Gson gson = new GsonBuilder().create();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String content = settings.getString(key, "");
        // The wrapped field is declared Object, so Gson rebuilds values as its generic types. An
        // int 5 stored as {"object":5} comes back as the Double 5.0, and a custom class comes back
        // as a map of its fields.
        ObjectWrapper objectWrapper = gson.fromJson(content, ObjectWrapper.class);
        if (objectWrapper == null) {
            objectWrapper = new ObjectWrapper();
            objectWrapper.object = null;
        }

        return objectWrapper.object;
    }

    public HashMap<Integer, String> getJSONStringHashMap(Context context, String key) {
        Gson gson = new GsonBuilder().create();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String jsonStringList = settings.getString(key, "");
        MapWrapper mapWrapper = gson.fromJson(jsonStringList, MapWrapper.class);
        if (mapWrapper == null) {
            mapWrapper = new MapWrapper();
            mapWrapper.map = new HashMap<Integer, String>();
        }

        return mapWrapper.map;
    }

    public boolean putJSONArray(Context context, String key, JSONArray values) {
        String stringfiedValues = values.toString();

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, stringfiedValues);
        return editor.commit();
    }

    public JSONArray getJSONArray(Context context, String key) {
        JSONArray stringfiedValues = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key gives an empty string, which is not valid array text. That case and
            // any other parse failure are caught, so the method returns null.
            stringfiedValues = new JSONArray(settings.getString(key, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringfiedValues;
    }

    public String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public boolean saveStringArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // With arrayName "tags" and two elements, this writes tags_size=2, tags_0 and tags_1 in
        // one commit.
        editor.putInt(arrayName + "_size", array.length);
        for(int i=0;i<array.length;i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    public String[] loadStringArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only size elements are read, so keys left over from a longer earlier save are ignored. A
        // missing size gives an empty array, and a missing element gives null.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }

    public class ListWrapper {
        public ArrayList<String> list;
    }

    public class ObjectWrapper {
        public Object object;
    }

    public class MapWrapper {
        public HashMap<Integer, String> map;
    }

    public static StorageWrapper getInstance() {
        return instance;
    }
}
