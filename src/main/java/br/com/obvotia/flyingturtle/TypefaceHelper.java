/*
 * Loads typefaces from app assets through one shared instance and caches each one by asset path,
 * so a font file is read only on its first request.
 */
package br.com.obvotia.flyingturtle;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceHelper {

    private static TypefaceHelper instance = new TypefaceHelper();

    private final HashMap<String, Typeface> cached = new HashMap<String, Typeface>();

    private TypefaceHelper() {

    }

    public Typeface typefaceFromAsset(Context context, String name) {
        Typeface obj;

        // The context is used only on a cache miss.
        if(cached.containsKey(name)) {
            obj = cached.get(name);
        } else {
            obj = Typeface.createFromAsset(context.getAssets(), name);
            cached.put(name, obj);
        }

        return obj;
    }

    public static TypefaceHelper getInstance() {
        return instance;
    }
}
