/*
 * Looks up localized strings in a preferences file per language, then falls back to an XML
 * resource or an Android string resource. The current language code and its key suffix sit in
 * static fields. setLanguage and getDefaulLanguage update those fields, and getInstanse compares
 * against them to decide whether to rebuild the cached instance. getPreferenceStringValue tries
 * the suffixed key, then the bare key, then the XML or resource fallback, and never returns null.
 * Static helpers turn raw keys and strings into Android-style resource names and format strings.
 * getAllCountries builds a country list from device locales and a code array, sorted by pinyin.
 */
package com.minetia.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.minetia.core.R;
import com.minetia.dictionary.PreferencesWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 多语言SharedPreferences　工具类
 *
 */
public class LanguagePreferences extends PreferencesWrapper {
    /**
     * Shared instance returned by getInstanse; it is replaced whenever a different language is
     * requested.
     */
    private static LanguagePreferences languagePreferencesWrapper;
    /**
     * 当前语言的标识
     */
    private static String language;
    /**
     * Suffix appended to every key in getPreferenceStringValue; while it is null, the "_en" suffix
     * is used instead.
     */
    private static String languageFlag;
    /**
     * Maps a language to an XML resource id; it is built lazily and restored from the
     * "languageinfo" preference.
     */
    private Map<String, Integer> languageResMap;
    /**
     * Parsed entries of the XML file whose id is in keyValueXml; keyValueXml starts at 0, so a
     * nonzero id on the first call clears the still-empty map and triggers parsing.
     */
    private Map<String, String> keyValue;
    private int keyValueXml;
    public static final String INTENT_LANGUAGE_CHANGE = "intent_language_change";

    public LanguagePreferences(Context mContext) {
        this(mContext, null);
    }

    /**
     * 取得默认language
     */
    public static String getDefaulLanguage(Context mContext) {
        // Besides returning the stored value, this overwrites the static language field, which
        // getInstanse and isLanguageChange compare against.
        language=new PreferencesWrapper(mContext).getPreferenceStringValue("LanguagePreferenceslanguage");
        return language;
    }

    /**
     * 设置默认langauge
     *
     * @param language     如en
     * @param languageFlag 如_en
     */
    public static void setLanguage(Context context, String language, String languageFlag) {
        PreferencesWrapper wrapper = new PreferencesWrapper(context);
        // Both values are persisted and also mirrored in the static fields, so later lookups in
        // this process see them without rereading.
        wrapper.setPreferenceStringValue("LanguagePreferenceslanguage", language);
        wrapper.setPreferenceStringValue("LanguagePreferenceslanguageFlag", languageFlag);
        LanguagePreferences.language = language;
        LanguagePreferences.languageFlag = languageFlag;
    }

    private LanguagePreferences(Context mContext, String defLanguage) {
        super(mContext);
        if (TextUtils.isEmpty(defLanguage)) {
            defLanguage = getDefaulLanguage(mContext);
        }
        // Each language gets its own preferences file named by the language string, so switching
        // language switches the whole key set.
        SharedPreferences pref = mContext.getSharedPreferences(defLanguage, Context.MODE_PRIVATE);
        setPrefs(pref);
    }

    public static LanguagePreferences getInstanse(Context mContext, String defLanguage) {
        if (languagePreferencesWrapper == null) {
            languagePreferencesWrapper = new LanguagePreferences(mContext, defLanguage);
        } else if (!TextUtils.equals(defLanguage, language)) {
            languagePreferencesWrapper = new LanguagePreferences(mContext, defLanguage);
        }
        return languagePreferencesWrapper;
    }

    public static LanguagePreferences getInstanse(Context mContext) {
        // getDefaulLanguage has just set the static language to this same value, so this overload
        // reuses any existing instance and builds one only when none exists.
        String defLanguage = getDefaulLanguage(mContext);
        return getInstanse(mContext, defLanguage);
    }

    public void addLanguageResInfo(String languageFlag, Integer resId) {
        if (languageResMap == null) {
            languageResMap = new HashMap<String, Integer>();
        }
        languageResMap.put(languageFlag, resId);

        // Only the latest pair is persisted, as "flag#resId", so getLanguageResMap can later
        // restore just that one entry.
        PreferencesWrapper.getInstanse(getContext()).setPreferenceStringValue("languageinfo", languageFlag + "#" + resId);
    }

    /**
     * 判断多语言配置是否改变
     */
    public boolean isLanguageChange() {
        String locale = getLocaleLanguage(getContext());
        return isLanguageChange(locale);
    }

    public boolean isLanguageChange(String locale) {
        // A null current language always counts as a change; with "en" stored and a device locale
        // of "zh", this returns true.
        return (language == null || !language.equals(locale));
    }

    public static void sendLanguageChange(Context mContext) {
        Intent intent = new Intent(INTENT_LANGUAGE_CHANGE);
        // Listeners learn of a switch only by registering for the INTENT_LANGUAGE_CHANGE action.
        mContext.sendBroadcast(intent);
    }

    /**
     * 获取本地语言设置
     */
    public String getLocaleLanguage(Context mContext) {
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    protected Map<String, Integer> getLanguageResMap() {
        if (languageResMap == null) {
            languageResMap = new HashMap<String, Integer>();
            String resStr = PreferencesWrapper.getInstanse(getContext()).getPreferenceStringValue("languageinfo");
            if (resStr != null) {
                String[] temp = resStr.split("#");
                // The saved string holds a single "flag#resId" pair, so element 0 is the key and
                // element 1 is the resource id.
                languageResMap.put(temp[0], Integer.valueOf(temp[1]));
            }
        }
        return languageResMap;
    }

    @Override
    public String getPreferenceStringValue(String key) {
        String result = null;
        // Lookup order is the suffixed key, the bare key, then the XML file or a string resource;
        // for key "title" with flag "_fr", the first read is "title_fr".
        if (languageFlag != null) {
            result = super.getPreferenceStringValue(key + languageFlag);
        } else {
            result = super.getPreferenceStringValue(key + "_en");
        }
        if (result == null) {
            result = super.getPreferenceStringValue(key);
        }
        if (result == null) {
            Map<String, Integer> lanuage = getLanguageResMap();
            // The XML map is looked up by the static language code, not by the flag.
            if (lanuage.containsKey(language)) {
                // This branch takes the XML value; a missing key gets the "" substitution at the
                // end.
                result = resovledLanguage(lanuage.get(language), key);
            } else {
                try {
                    // A string resource whose name equals the key is used; getIdentifier returns 0
                    // when none exists, which leaves result null.
                    int resId = mContext.getResources().getIdentifier(key, "string", defPackage);
                    if (resId > 0) {
                        result = mContext.getResources().getString(resId);
                    }
                } catch (Exception e) {
                    // Any failure while reading resources yields an empty string instead of
                    // propagating.
                    result = "";
                }

            }
        }
        // Callers never receive null; every miss becomes an empty string.
        return result == null ? "" : result;
    }

    /**
     * The cache is filled only while it is empty. A call with a different xml id drops the cached
     * entries and reads the new file. Each <string> is keyed by its first attribute, and backslashes are
     * removed from its text.
     */
    public String resovledLanguage(int xml, String key) {
        if (keyValue == null) {
            keyValue = new HashMap<String, String>();
        }
        if (xml != keyValueXml) {
            keyValue.clear();
            keyValueXml = xml;
        }
        if (keyValue.isEmpty()) {
            XmlResourceParser xmlResourceParser = mContext.getResources().getXml(xml);
            try {
                // The parser starts at START_DOCUMENT and advances one event per pass until
                // END_DOCUMENT.
                while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG) {
                        if (xmlResourceParser.getName().equals("string")) {
                            String keyTemp = xmlResourceParser.getAttributeValue(null, xmlResourceParser.getAttributeName(0));
                            // nextText reads the element text and leaves the parser on the
                            // matching END_TAG, which the following next() steps past.
                            String value = xmlResourceParser.nextText();
                            if (value.contains("\\")) {
                                value = value.replace("\\", "");
                            }
                            keyValue.put(keyTemp, value);
                        }
                    }
                    xmlResourceParser.next();
                }
            } catch (XmlPullParserException e) {
                // On a parse error the entries read so far stay cached, and because the map is
                // then non-empty, the same id is not parsed again.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                xmlResourceParser.close();
            }
        }
        // Returns null when the key is absent, which getPreferenceStringValue turns into an empty
        // string.
        return keyValue.get(key);
    }

    /**
     * reg1 matches a whole valid identifier, reg2 a single character that may not appear inside
     * one, and reg3 a single character that may not start one.
     */
    private static String reg1 = "^[a-zA-Z_$][a-zA-Z0-9_]*";
    private static String reg2 = "[^a-zA-Z_0-9]";
    private static String reg3 = "[^a-zA-Z_$]";

    /**
     * 检查　android json key
     */
    public static String checkKey(String key) {
        Pattern c1 = Pattern.compile(reg1);
        Pattern c2 = Pattern.compile(reg2);
        Pattern c3 = Pattern.compile(reg3);

        // Keys that already form a valid identifier are returned unchanged. For "1-ab c", the dash
        // becomes a space giving "1 ab c", the leading "1" and space are stripped to "ab c", and
        // the remaining spaces are removed to give "abc".
        if (!c1.matcher(key).matches()) {
            String tempKey = key;
            // Index 0 is skipped here, but String.replace swaps every occurrence of the character,
            // including one at the start.
            for (int i = 1; i < key.length(); i++) {
                String char1 = key.substring(i, i + 1);
                if (c2.matcher(char1).matches()) {
                    tempKey = tempKey.replace(char1, " ");
                }
            }
            // Characters that cannot start an identifier, including the spaces inserted above, are
            // dropped from the front.
            while (tempKey.length() > 0 && c3.matcher(tempKey.substring(0, 1)).matches()) {
                tempKey = tempKey.substring(1, tempKey.length());
            }
            if (tempKey.contains(" ")) {
                tempKey = tempKey.replace(" ", "");
            }
            key = tempKey;
        }
        return key;
    }

    public static String checkValue(String value, boolean format) {
        if (value.contains("%@'s #%@")) {
            int length = value.length();
        }

        if (value.contains("%@")) {
            // "%@" placeholders become Java "%s" format specifiers.
            value = value.replace("%@", "%s");
        }
        if (format && value.contains("\n")) {
            // With format set, real line breaks become the two-character escape used in resource
            // files.
            value = value.replace("\n", "\\n");
        }
        // Positional numbering is applied only when a %s or %d specifier is present.
        Pattern pattern = Pattern.compile(".*[%][sd].*");
        if (pattern.matcher(value).matches()) {
            int count = 0;

            for (int i = 0; i < value.length(); i++) {
                String tem = value.substring(i, i + 1);
                if (tem.equals("%")) {
                    count += 1;
                }
            }
            // With two or more '%' signs, each gets a position, e.g. "%s has %d items" becomes
            // "%1$s has %2$d items"; a single specifier is left as it is.
            if (count > 1) {
                // Existing '#' characters are parked as NUL characters so the temporary '#'
                // markers below only match former '%' signs.
                String replaceAll = value.replace("#", "\0");
                replaceAll = replaceAll.replace("%", "#");
                int num = 1;
                while (num <= count) {
                    // Each pass replaces the leftmost remaining marker; the escaped dollar sign
                    // yields a literal "$" in the replacement.
                    replaceAll = replaceAll.replaceFirst("[#]", "%" + num + "\\$");
                    num += 1;
                }
                replaceAll = replaceAll.replace("\0", "#");
                value = replaceAll;
            }
        }
        if (format && value.contains("'")) {
            // With format set, apostrophes are backslash-escaped as Android string resources
            // require.
            value = value.replace("'", "\\'");
        }
        return value;
    }

    /**
     * Cached after the first fill; later calls return the same sorted list.
     */
    private ArrayList<Country> mAllCountries;

    /**
     * The list is returned once pinyingName is filled and the list sorted by it.
     */
    public ArrayList<Country> getAllCountries(Context context) {
        if (mAllCountries == null) {
            mAllCountries = new ArrayList<Country>();
        }
        if (mAllCountries.isEmpty()) {

            String displayCountry;
            ArrayList<String> displayCountryList = new ArrayList<String>();
            Map<String, String> countryMap = new HashMap<String, String>();
            // Locales are deduplicated by display name, so the first locale seen for each name
            // supplies the country code.
            for (Locale locale : Locale.getAvailableLocales()) {
                displayCountry = locale.getDisplayCountry();
                if (displayCountry.length() > 0 && !displayCountryList.contains(displayCountry)) {
                    displayCountryList.add(displayCountry);
                    countryMap.put(locale.getCountry().trim(), locale.getDisplayCountry());
                }
            }
            displayCountryList.clear();
            String[] countryCode = context.getResources().getStringArray(R.array.CountryCodes);
            for (String camount : countryCode) {
                // The first comma-separated field is stored as phoneZip, and the trimmed second
                // field is matched against locale country codes; entries with no match are
                // dropped.
                String[] results = camount.split(",");
                String zip = results[1].trim();
                if (countryMap.containsKey(zip)) {
                    Country country = new Country();
                    country.phoneZip = results[0];
                    country.countryZip = zip;
                    country.countryName = countryMap.get(zip);
                    mAllCountries.add(country);
                }
            }
            countryMap.clear();
            // run() is called directly, so pinyin names are computed and the list is sorted on the
            // calling thread before it is returned.
            new Runnable() {
                @Override
                public void run() {
                    for (Country country : mAllCountries) {
                        country.pinyingName = BaseUtils.getPinYin(country.countryName);
                        country.firstChar = String.valueOf(country.pinyingName.charAt(0));
                    }
                    Collections.sort(mAllCountries, new Comparator<Country>() {
                        @Override
                        public int compare(Country country1, Country country2) {
                            return country1.pinyingName.compareTo(country2.pinyingName);
                        }
                    });
                }
            }.run();
        }
        return mAllCountries;
    }
}
