/*
 * Provides static text helpers for search parsing. The counters each compile one character-class
 * regex and count find hits. removeRepeat collapses doubled separators, and the two replace
 * methods strip or substitute punctuation. The counting class in getPunctuation includes ?, * and
 * ＊, but both replace classes leave them out, so the wildcards survive punctuation replacement.
 */
package com.minetia.dictionary.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通配符合并处理、标点符号处理
 */
public class SearchUtil {

    /**
     * Counts characters in the CJK Unified Ideographs range from 4E00 to 9FA5. Other CJK blocks
     * and punctuation are not counted.
     */
    public static int getChineseNums(String keyString) {
        int nums = 0;
        /*获取汉字个数*/
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }

    /**
     * Counts ASCII letters only, so toned vowels such as ā are not counted.
     */
    public static int getLetterNums(String keyString) {
        int nums = 0;
        /*获取字母个数*/
        String regex = "[a-z]|[A-Z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }

    public static int getNumberNums(String keyString) {
        int nums = 0;
        /*获取数字个数*/
        String regex = "[0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }

    /**
     * Counts both the half-width and the full-width question mark.
     */
    public static int getInterrogationNums(String keyString) {
        int nums = 0;
        /*获取问号个数*/
        String regex = "[?？]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }

    /**
     * Repeats the replacement because one pass of String.replace works on non-overlapping pairs.
     * For example, three spaces become two after the first pass and one after the second.
     */
    public static String removeRepeat(String preString, String repeatString) {
        String reString = preString;
        while (reString.contains(repeatString+repeatString)) {
            reString = reString.replace(repeatString + repeatString, repeatString);
        }
        return reString;
    }

    /**
     * Counts both the half-width and the full-width asterisk.
     */
    public static int getStarNums(String keyString) {
        int nums = 0;
        /*获取星号个数*/
        String regex = "[*＊]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }

    public static int getPunctuation(String keyString) {
        int nums = 0;
        /*获取标点符号个数*/
        String regex = "[\\[\\]|.,`~!@#$%^\\&*()_+=\\-/?'\":;<>{}，。；：“”‘’…～！＠＃￥％＆＊（）——『』「」《》]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyString);
        while (matcher.find()) {
            nums++;
        }
        return nums;
    }


    public static boolean isHaveSpace(String key) {
        // Lowercasing has no effect on spaces; the result depends only on whether an ASCII space
        // is present.
        return key.toLowerCase().contains(" ");
    }

    public static String replacePunctuation(String preString) {
        String regEx = "[\\[\\]|.,`~!@#$%^\\&()_+=\\-/'\":;<>{}，。；：“”‘’…～！＠＃￥％＆（）——『』「」《》]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(preString);
        // Each punctuation mark becomes a space, and then runs of spaces are collapsed to one.
        String reString = matcher.replaceAll(" ");
        reString = removeRepeat(reString, " ");
        return reString;
    }

    // 除去标点符号，为后续拼接作准备
    public static String replacePunctuationByKey(String searchString,String key) {
        // Unlike replacePunctuation, runs are not collapsed afterwards, so passing "" deletes the
        // marks outright.
        String regEx = "[\\[\\]|.,`~!@#$%^\\&()_+=\\-/'\":;<>{}，。；：“”‘’…～！＠＃￥％＆（）——『』「」《》]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(searchString);
        searchString = matcher.replaceAll(key);
        return searchString;
    }

}
