/*
 * Holds one word and its pinyin reading as public strings.
 */
package com.minetia.dictionary.adapter;

public class SentenceWord{
	public String word; //中文
	public String wordPinyin; //中文拼音
}
