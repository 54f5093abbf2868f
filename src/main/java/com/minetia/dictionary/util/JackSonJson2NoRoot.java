package com.minetia.dictionary.util;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson without root wrapping: an object is written as its plain fields, {...}. Fields the
 * class does not have are skipped when reading, so a database row with extra columns still
 * reads into its bean.
 */
public class JackSonJson2NoRoot {

    private static final String TAG = "JackSonJson2NoRoot";

    private static final ObjectMapper mMapper = new ObjectMapper();

    static {
        mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Returns null when the object cannot be written.
     */
    public static String toJson(Object obj) {
        try {
            return mMapper.writeValueAsString(obj);
        } catch (IOException e) {
            Log.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * Returns null when the text is not JSON of that class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return mMapper.readValue(json, clazz);
        } catch (IOException e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * For generic types, e.g. new TypeReference&lt;HashMap&lt;String,Object&gt;&gt;(){}. Returns null when
     * the text is not JSON of that type.
     */
    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        try {
            return mMapper.readValue(json, typeReference);
        } catch (IOException e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }
}
