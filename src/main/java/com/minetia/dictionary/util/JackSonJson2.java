package com.minetia.dictionary.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * Jackson with root wrapping: an object is written as {"RootName":{...}} and read back from that
 * shape. The root name is the class's @JsonRootName, else its simple name (ClientDatapackageBean,
 * ServerDataPackageBean). Fields the class does not have are skipped when reading.
 */
public class JackSonJson2 {

    private static final String TAG = "JackSonJson2";

    private static final ObjectMapper mMapper = new ObjectMapper();

    static {
        mMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
        mMapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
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
     * Returns null when the text is not JSON of that class under its root name.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return mMapper.readValue(json, clazz);
        } catch (IOException e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }
}
