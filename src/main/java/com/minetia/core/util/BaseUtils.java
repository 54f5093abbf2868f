package com.minetia.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.icu.text.Transliterator;
import android.util.TypedValue;

import java.util.Collection;
import java.util.Map;

public class BaseUtils {

    /**
     * Called once for each element, with the element's position in iteration order.
     */
    public interface ForCallBack<T> {
        void onDo(T data, int index);
    }

    private static Transliterator sPinYin;

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A null or empty collection calls nothing.
     */
    public static <T> void doFor(Collection<T> collection, ForCallBack<T> forCallBack) {
        if (collection == null || forCallBack == null) {
            return;
        }
        int index = 0;
        for (T data : collection) {
            forCallBack.onDo(data, index++);
        }
    }

    /**
     * dp to pixels with the given context's display density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * dp to pixels with the system display density, for callers without a context.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Chinese characters become toneless pinyin syllables separated by spaces ("中国" gives
     * "zhong guo"); other letters are kept, with accents dropped.
     */
    public static synchronized String getPinYin(String text) {
        if (text == null) {
            return null;
        }
        if (sPinYin == null) {
            sPinYin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sPinYin.transliterate(text);
    }
}
