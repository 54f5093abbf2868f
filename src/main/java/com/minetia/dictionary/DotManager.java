/*
 * Keeps per-version red-dot flags in preferences so that buttons new in a release show a dot after
 * an upgrade. initData compares the running version name with the stored curVersionName. For a
 * version that has a list of new buttons, addDotDatas records the current version and sets each
 * button's flag to true. Flags are keyed by version name plus button name, so flags written under
 * an older version are not read once the version changes.
 */
package com.minetia.dictionary;

import android.util.Log;

import com.minetia.core.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class DotManager {

    /***
     * 初始化app版本与红点内容
     *
     * @param preferenceUtil 设缓存类
     */
    public static void initData(PreferencesWrapper preferenceUtil) {
        //1.5.0 版本的新增的dot
        if (VersionUtil.getVersionName(DicApplication.getContext()).equals("1.5.0") && !VersionUtil.getVersionName(DicApplication.getContext()).equals(getCurVersionName(preferenceUtil))) {
            // This block runs only on the first launch of 1.5.0, because addDotDatas stores the
            // version and the second condition then fails on later launches. Example: the stored
            // "0" (nothing saved yet) differs from "1.5.0", so both flags are set.
            ArrayList<String> version150List = new ArrayList<>(Arrays.asList("settingButton", "loginButton"));
            addDotDatas("1.5.0", version150List, preferenceUtil);
        }


        if (VersionUtil.getVersionName(DicApplication.getContext()).equals("1.6.0") && !VersionUtil.getVersionName(DicApplication.getContext()).equals(getCurVersionName(preferenceUtil))) {
            //1.6.0 版本的新增的dot
            ArrayList<String> version160List = new ArrayList<>(Arrays.asList("flashcardButton", "storyButton"));
            addDotDatas("1.6.0", version160List, preferenceUtil);
        }

    }

    //设置dot缓存
    public static void addDotDatas(String version, ArrayList<String> dotList, PreferencesWrapper preferenceUtil) {

        // The key passed is curVersionName, the same key getCurVersionName reads, so after this
        // write initData no longer sees a version change.
        if (!getCurVersionName(preferenceUtil).equals(VersionUtil.getVersionName(DicApplication.getContext()))) {
            setCurVersionName("curVersionName", preferenceUtil);
        }
        for (int i = 0; i < dotList.size(); i++) {
            // Each key becomes the running version name followed by the button name; for example,
            // 1.6.0flashcardButton is stored as the string true.
            setIsShowDot(dotList.get(i), true, preferenceUtil);
        }
    }

    /**
     * 获取当前播放控件红点相关的缓存.
     *
     * @param keyName      view控件的id的名字
     * @param preferenceUtil 设缓存类
     */
    public static boolean getIsShowDot(String keyName, PreferencesWrapper preferenceUtil) {

        // getPreferenceStringValue can fall back to a string resource of the same name. Null means
        // neither a stored value nor a resource exists, and the dot is hidden.
        if (preferenceUtil.getPreferenceStringValue(VersionUtil.getVersionName(DicApplication.getContext()) + keyName) == null) {
            return false;
        }
        // Only the exact string true shows the dot.
        if (preferenceUtil.getPreferenceStringValue(VersionUtil.getVersionName(DicApplication.getContext()) + keyName).equals(String.valueOf(true))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置红点的缓存
     *
     * @param keyName      view控件的id的名字
     * @param value        true 显示 ，false 不显示
     * @param preferenceUtil 设缓存类
     */
    public static void setIsShowDot(String keyName, boolean value, PreferencesWrapper preferenceUtil) {
        preferenceUtil.setPreferenceBooleanValue(VersionUtil.getVersionName(DicApplication.getContext()) + keyName, value);
    }


    /**
     * 设置app当前的版本缓存
     *
     * @param keyName      版本缓存的键名
     * @param preferenceUtil 设缓存类
     */
    public static void setCurVersionName(String keyName, PreferencesWrapper preferenceUtil) {
        preferenceUtil.setPreferenceStringValue(keyName, VersionUtil.getVersionName(DicApplication.getContext()));
    }

    /**
     * 获取app当前的版本缓存
     *
     * @param preferenceUtil 设缓存类
     */
    public static String getCurVersionName(PreferencesWrapper preferenceUtil) {
        // Returns "0" when no version has been stored yet, so a first run of a listed version
        // counts as a version change. Every read is also logged.
        String curVsersionName = preferenceUtil.getPreferenceStringValue("curVersionName", "0");
        Log.e("curVersionName", curVsersionName);
        return curVsersionName;
    }


}
