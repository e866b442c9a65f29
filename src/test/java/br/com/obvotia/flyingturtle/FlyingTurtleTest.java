/*
 * Exercises the flyingturtle helpers through Robolectric's application context. StorageWrapper
 * round-trips strings, lists, maps, objects, JSON arrays and string arrays, and the test pins down
 * what each getter returns for a key that was never stored. GsonSimpleWrapper turns an object into
 * JSON, with or without an "object" wrapper, and back again. TypefaceHelper returns cached fonts.
 * StorageWrapper is initialised with a name before getInstance is called.
 */
package br.com.obvotia.flyingturtle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the flyingturtle helpers as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class FlyingTurtleTest {

    /**
     * A plain class with an int and a String, used to see how numbers and field order survive the
     * trip through JSON.
     */
    static class Point {
        int x;
        String label;
    }

    @Test
    public void storageWrapperKeepsEachKindAndReadsMissingKeysAsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StorageWrapper.init("turtle");
        StorageWrapper storage = StorageWrapper.getInstance();

        assertTrue(storage.putString(context, "name", "Ana"));
        assertEquals("Ana", storage.getString(context, "name"));
        // A missing string reads as an empty string, not null. The other getters differ: missing
        // lists and maps read as empty, missing objects and JSON arrays as null, and missing
        // string arrays as length 0.
        assertEquals("", storage.getString(context, "missing"));

        storage.putJSONStringList(context, "list", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), storage.getJSONStringList(context, "list"));
        assertTrue(storage.getJSONStringList(context, "missing").isEmpty());

        HashMap<Integer, String> map = new HashMap<>();
        map.put(1, "one");
        map.put(20, "twenty");
        storage.putJSONStringHashMap(context, "map", map);
        // Equality with the original map means the keys 1 and 20 come back as Integer values, not
        // as strings.
        assertEquals(map, storage.getJSONStringHashMap(context, "map"));
        assertTrue(storage.getJSONStringHashMap(context, "missing").isEmpty());

        Point point = new Point();
        point.x = 3;
        point.label = "p";
        storage.putObject(context, "object", point);
        // The object is read back without its class, so it arrives as a Map in which the number 3
        // has become the Double 3.0.
        Map<?, ?> read = (Map<?, ?>) storage.getObject(context, "object");
        assertEquals(3.0, read.get("x"));
        assertEquals("p", read.get("label"));
        assertNull(storage.getObject(context, "missing"));

        storage.putJSONArray(context, "array", new JSONArray("[1,\"x\"]"));
        JSONArray array = storage.getJSONArray(context, "array");
        assertEquals(2, array.length());
        assertEquals("x", array.getString(1));
        assertNull(storage.getJSONArray(context, "missing"));

        storage.saveStringArray(new String[]{"a", "b", "c"}, "tags", context);
        // Saving a shorter array under the same key must replace the whole array, leaving nothing
        // of b and c. These two methods take the key and the context after the value.
        storage.saveStringArray(new String[]{"z"}, "tags", context);
        assertArrayEquals(new String[]{"z"}, storage.loadStringArray("tags", context));
        assertEquals(0, storage.loadStringArray("missing", context).length);
    }

    @Test
    public void gsonSimpleWrapperReadsWrappedAndBareJson() {
        GsonSimpleWrapper<Point> wrapper = new GsonSimpleWrapper<>();
        Point point = new Point();
        point.x = 7;
        point.label = "seven";

        String wrapped = wrapper.objectToString(point);
        // The wrapped form nests the fields under an "object" key. The first argument shows the
        // actual text when the check fails.
        assertTrue(wrapped, wrapped.startsWith("{\"object\":{"));
        // objectFromString gives a Map rather than a Point, hence the cast through Object and the
        // Double 7.0.
        Map<?, ?> unwrapped = (Map<?, ?>) (Object) wrapper.objectFromString(wrapped);
        assertEquals(7.0, unwrapped.get("x"));
        // Empty input gives null instead of throwing.
        assertNull(wrapper.objectFromString(""));

        String bare = wrapper.simpleObjectToString(point);
        // Fields appear in declaration order, x then label, and the int stays 7 without a decimal
        // point.
        assertEquals("{\"x\":7,\"label\":\"seven\"}", bare);
        // Passing the class gives back a real Point, with x as an int.
        Point back = wrapper.simpleObjectFromString(bare, Point.class);
        assertEquals(7, back.x);
        assertEquals("seven", back.label);
    }

    @Test
    public void typefaceHelperLoadsEachAssetOnce() {
        Context context = RuntimeEnvironment.getApplication();
        TypefaceHelper helper = TypefaceHelper.getInstance();
        // The same asset name twice returns the same instance, so fonts are cached by name; a
        // different name gives a different instance.
        assertSame(helper.typefaceFromAsset(context, "OpenSans-Bold.ttf"), helper.typefaceFromAsset(context, "OpenSans-Bold.ttf"));
        assertNotSame(helper.typefaceFromAsset(context, "OpenSans-Bold.ttf"), helper.typefaceFromAsset(context, "OpenSans-Light.ttf"));
    }
}
