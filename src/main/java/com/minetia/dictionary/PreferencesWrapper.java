/*
 * Wraps the app's default SharedPreferences and stores every value as a string, converting longs,
 * ints and booleans on the way in and out. getInstanse hands out one shared instance built from
 * the first context passed in, while the public constructor can still create others over the same
 * preferences file. Reads by key alone fall back to a string resource of the same name, so
 * resource strings act as preference defaults. The remaining methods supply download, sync and
 * service base addresses, and the chosen download address is cached in preferences.
 */
package com.minetia.dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.minetia.dictionary.util.HttpUtil;
import com.minetia.wcc.dictionary.R;

import java.util.HashMap;

public class PreferencesWrapper {
    private SharedPreferences prefs;
    protected Context mContext;
    protected String defPackage;
    /**
     * Holds the shared instance; once it exists, later getInstanse calls ignore their context
     * argument.
     */
    private static PreferencesWrapper preferencesWrapper;

    public static PreferencesWrapper getInstanse(Context context) {
        if (preferencesWrapper == null) {
            preferencesWrapper = new PreferencesWrapper(context);
        }
        return preferencesWrapper;
    }

    public PreferencesWrapper(Context context) {
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        defPackage = context.getPackageName();
    }

    public Context getContext() { return mContext; }

    protected void setPrefs(SharedPreferences prefs) { this.prefs = prefs; }

    public void setPreferenceStringValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        try {
            // commit writes synchronously. Any exception is caught and not rethrown, so callers
            // never see a failed write.
            editor.commit();

        } catch (Exception e) {
            HashMap<String, String> map = new HashMap<>();
            map.put("carsh_by", "setPreferenceStringValue" + key + ":" + value);
        }
    }

    public String getPreferenceStringValue(String key) {
        String prefValue = prefs.getString(key, null);
        if (prefValue == null) {
            // Example: key tone_display with nothing stored returns the text of
            // R.string.tone_display. getIdentifier gives 0 when no such resource exists, which
            // leaves the result null.
            int prefId = mContext.getResources().getIdentifier(key, "string", defPackage);
            if (prefId > 0) {
                prefValue = mContext.getString(prefId);
            }
        }
        return prefValue;
    }

    public String getPreferenceStringValue(String key, String s) {
        // This overload has no resource fallback: a missing key returns s as given.
        return prefs.getString(key, s);
    }

    public void setPreferenceLongValue(String key, long value) {
        setPreferenceStringValue(key, String.valueOf(value));
    }

    public long getPreferenceLongValue(String key) {
        // A missing or unparseable value yields 0, because parse failures are caught.
        long value = 0;
        try {
            String shareValue = getPreferenceStringValue(key);
            if (shareValue != null) {
                value = Long.valueOf(shareValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setPreferenceIntValue(String key, int value) {
        if (key.equals("downloadingNewGif")) {
            setPreferenceStringValue(key, String.valueOf(value));
        } else {
            setPreferenceStringValue(key, String.valueOf(value));
        }

    }

    public int getPreferenceIntValue(String key) {
        String shareValue = getPreferenceStringValue(key);
        if (shareValue != null) {
            // Unlike the long getter, a non-numeric stored string makes Integer.valueOf throw
            // NumberFormatException to the caller.
            return Integer.valueOf(shareValue);
        } else
            return 0;
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        setPreferenceStringValue(key, String.valueOf(value));
    }

    public boolean getPreferenceBooleanValue(String key) {
        String shareValue = getPreferenceStringValue(key);
        if (shareValue != null) {
            // Boolean.valueOf gives true only for true in any letter case; any other stored text
            // reads as false.
            return Boolean.valueOf(shareValue);
        } else
            return false;
    }


    public void setDefaultValue() {
        // Display defaults are copied from string resources into stored values, which then take
        // precedence over the resource fallback in getPreferenceStringValue.
        setPreferenceStringValue("characters_set", mContext.getString(R.string.characters_set));
        setPreferenceStringValue("tone_display", mContext.getString(R.string.tone_display));
        setPreferenceStringValue("advanced_character", mContext.getString(R.string.advanced_character));
        setPreferenceStringValue("tone_color", mContext.getString(R.string.tone_color));
        setPreferenceStringValue("Key_Definition", "32145#");
        setPreferenceStringValue("Key_More", "1234#");
        setPreferenceStringValue("Key_Writting", "123#");
        setPreferenceIntValue("fontSize", 1);
    }

    public int getValueAddOne(String key) {
        // Read, add one, write back. A missing key counts as 0, so the first call stores and
        // returns 1.
        int ret = getPreferenceIntValue(key) + 1;
        setPreferenceIntValue(key, ret);
        return ret;
    }

    public String getChinaDownloadURL() {
        // Uses the stored or resource urlcn value when present, and otherwise a fixed mirror
        // address.
        if (getPreferenceStringValue("urlcn") != null)
            return getPreferenceStringValue("urlcn");
        else
            return "http://www.hanzi-mirror.example";
    }

    public String getNotChinaDownloadURL() {
        if (getPreferenceStringValue("url") != null) {
            return getPreferenceStringValue("url");
        } else
            return "http://lexicon.example";
    }

    public String getDownloadURLAuto() {
        // Only stored preferences are checked here, so an empty string triggers a new choice just
        // as a missing value does.
        String url = getPreferenceStringValue("download_url", null);
        if (TextUtils.isEmpty(url)) {
            // The location check picks the mirror address or the default one, and the result is
            // saved so that later calls return it without checking again.
            if (new HttpUtil().isAtHome()) {
                url = getChinaDownloadURL();
            } else {
                url = getNotChinaDownloadURL();
            }
            setPreferenceStringValue("download_url", url);
        }
        return url;
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        // After this commit the key is gone, so the single-argument string getter falls back to a
        // resource or returns null.
        editor.putString(key, "");
        editor.remove(key);
        editor.commit();
    }

    public String getAppConfigURL() {
        String url = "https://members.example";
        // The address is built from a fixed base plus a fixed path; getUpgradeURL follows the same
        // pattern with a different path.
        url = url + "/message/ws/rest/messages/url.json";
        return url;
    }

    public String getUpgradeURL() {
        String url = "https://members.example";
        url = url + "/message/ws/rest/messages/inform.json";
        return url;
    }

    public String getSyncURL() {
        return "http://lexicon.example";
    }

    public String getNoteURL() {
        return "https://lexicon.example/WccMessage";
    }

    public String getBillingURL() {
        return "https://members.example";
    }

    public String getMembershipURL() {
        return "https://members.example";
    }

    public String getUpdateBaseDataURL() {
        return "http://lexicon.example";
    }

    public String getI18NURL() {
        return "https://members.example";
    }

    public String getTopSearchURL() {
        return "http://lexicon.example/ajaxsearch/topSearch.action";
    }
}
