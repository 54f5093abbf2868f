package com.minetia.core.util;

/**
 * One entry of the country list: phone prefix, ISO code, display name, and the pinyin of the
 * name with its first letter for sorting and indexing.
 */
public class Country {
    public String phoneZip;
    public String countryZip;
    public String countryName;
    public String pinyingName;
    public String firstChar;
}
