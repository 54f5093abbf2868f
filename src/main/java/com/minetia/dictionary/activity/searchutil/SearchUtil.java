/*
 * Regex helpers for search input. Each counter compiles its pattern on every call and counts
 * find() matches, one per matching character. The replace methods turn punctuation into spaces or
 * into a given key.
 */
package com.minetia.dictionary.activity.searchutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtil {

	/**
	 * 匹配中文
	 */
	public static int getChineseNums(String str) {
		// Counts characters in U+4E00 to U+9FA5, so 中a文 gives 2.
		String patternStr = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	/**
	 * 匹配字母
	 */
	public static int getLetterNums(String str) {
		// Counts ASCII letters only; accented or full-width letters are not counted.
		String patternStr = "[a-z]|[A-Z]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	/**
	 * 匹配数字
	 */
	public static int getNumberNums(String str) {
		String patternStr = "[0-9]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	/**
	 * 匹配问号
	 */
	public static int getInterrogationNums(String str) {
		// ASCII and full-width question marks both count.
		String patternStr = "[?\uff1f]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	/**
	 * Loops because one replace pass is not enough: with character " ", four spaces become two,
	 * then one.
	 */
	public static String removeRepeat(String def, String character) {
		String doubleC = character + character;
		while (def.contains(doubleC)) {
			def = def.replace(doubleC, character);
		}
		return def;
	}

	/**
	 * 匹配 * 号
	 */
	public static int getStarNums(String str) {
		// ASCII and full-width asterisks both count.
		String patternStr = "[*\uff0a]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher m = pattern.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	/**
	 * The set includes ASCII ? and *, so wildcards count as punctuation here.
	 */
	public static int getPunctuation(String str) {
		String pStr = "[\\[\\]|.,`~!@#$%^\\&*()_+=\\-/?'\":;<>{}\uff0c\u3002\uff1b\uff1a\u201c\u201d\u2018\u2019\u2026\uff5e\uff01\uff20\uff03\uffe5\uff05\uff06\uff0a\uff08\uff09\u2014\u2014"
				+ "\u300e\u300f\u300c\u300d\u300a\u300b]";
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(str);
		int num = 0;
		while (m.find()) {
			num++;
		}
		return num;
	}

	public static boolean isHaveSpace(String str) {
		// Only the ASCII space is detected, not tabs or other space characters.
		return str.toLowerCase().contains(" ");
	}

	public static String replacePunctuation(String str) {
		// Unlike getPunctuation, this set leaves ASCII ? and * and the full-width asterisk in
		// place, so wildcards survive. For example, a,,b becomes a  b, then a b after collapsing.
		String pStr = "[\\[\\]|.,`~!@#$%^\\&()_+=\\-/'\":;<>{}\uff0c\u3002\uff1b\uff1a\u201c\u201d\u2018\u2019\u2026\uff5e\uff01\uff20\uff03\uffe5\uff05\uff06\uff08\uff09\u2014\u2014"
				+ "\u300e\u300f\u300c\u300d\u300a\u300b]";
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(str);
		return removeRepeat(m.replaceAll(" "), " ");
	}

	/**
	 * Uses the same set as replacePunctuation but does not collapse, so a,,b with key - gives
	 * a--b.
	 */
	public static String replacePunctuationByKey(String str, String key) {
		String pStr = "[\\[\\]|.,`~!@#$%^\\&()_+=\\-/'\":;<>{}\uff0c\u3002\uff1b\uff1a\u201c\u201d\u2018\u2019\u2026\uff5e\uff01\uff20\uff03\uffe5\uff05\uff06\uff08\uff09\u2014\u2014"
				+ "\u300e\u300f\u300c\u300d\u300a\u300b]";
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(str);
		return m.replaceAll(key);
	}

}
