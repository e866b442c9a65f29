/*
 * Converts values of type T to and from JSON strings, building a fresh Gson on each call. The
 * simple pair works on the bare value, and the caller passes the Type for reading. The other pair
 * nests the value in a GenericWrapper, so the JSON is an object whose field named object holds it.
 */
package br.com.obvotia.flyingturtle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonSimpleWrapper<T> {
    public String objectToString(T obj) {
        Gson gson = new GsonBuilder().create();
        Type wrapperType = new TypeToken<GenericWrapper<T>>() {}.getRawType();

        GenericWrapper<T> wrapper = new GenericWrapper<T>();
        wrapper.object = obj;

        return gson.toJson(wrapper, wrapperType);
    }

    public String simpleObjectToString(T obj) {
        Gson gson = new GsonBuilder().create();

        return gson.toJson(obj);
    }

    public T simpleObjectFromString(String serializedObject, Type type) {
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(serializedObject, type);
    }

    public T objectFromString(String serializedObject) {
        Gson gson = new GsonBuilder().create();
        Type wrapperType = new TypeToken<GenericWrapper<T>>() {}.getType();

        GenericWrapper<T> objectWrapper = gson.fromJson(serializedObject, wrapperType);
        // Empty input or the literal null makes Gson return null, so a blank wrapper is built and
        // the method returns null instead of failing.
        if (objectWrapper == null) {
            objectWrapper = new GenericWrapper<T>();
            objectWrapper.object = null;
        }

        return objectWrapper.object;
    }


    public class GenericWrapper<T> {
        public T object;

        // transient: Gson cannot write a Class, so the wrapper could not be serialized with it.
        transient Class<? extends GenericWrapper> tClass;

        /**
         * Each new wrapper records its own runtime class in tClass.
         */
        public GenericWrapper() {

            initTClass();
        }

        private void initTClass() {
            tClass = getClass();
        }
    }

    public class GenericWrapperp {
        public T object;
    }
}
