/*
 * Looks up each word of a sentence in dictionary tables and returns the hits in input order.
 * searchSentence stores the text in the static inputString and segments it with a JcsegTest cached
 * on SearchInputManager. mergerWordList then rejoins the non-Chinese runs from the original text.
 * Any piece that is not wholly Chinese, or that no table matches, becomes an UndiscernWord
 * placeholder, so every piece yields at least one entry.
 */
package com.minetia.dictionary.activity.searchutil;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.jcseg.core.JcsegException;
import com.minetia.dictionary.util.jcseg.test.JcsegTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchSentence {
	/**
	 * mergerWordList reads this to slice the original text, so it must be set before that method
	 * runs.
	 */
	static String inputString;

	public static List<CharacterBaseInfo> searchSentence(String str) {
		inputString = str;
		List<CharacterBaseInfo> generalResult = new ArrayList<>();
		if (SearchInputManager.jcsegTest == null) {
			try {
				SearchInputManager.jcsegTest = new JcsegTest(DicApplication.getContext());
			} catch (JcsegException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		List<String> segmentList = null;
		try {
			segmentList = SearchInputManager.jcsegTest.segment(inputString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<String> words = mergerWordList(segmentList);
		for (String word : words) {
			int length = word.length();
			boolean isOtherLanguage = false;
			// Counts with the SearchUtil of the search package, not the same-named class in this
			// package.
			int cnNum = com.minetia.dictionary.search.SearchUtil.getChineseNums(word);

			if (cnNum < length) { // lett num isn't purely chinese
				isOtherLanguage = true;
			}
			if (isOtherLanguage) { // if isn't chinese, add it as undiscerned
				generalResult.add(addUndiscern(word));
				continue;
			}

			boolean isSingleSearch = false;
			boolean isDoubleSearch = false;
			boolean isGeneralSearch = false;

			// Not Single And double character or SC will search mdbg table
			// SQL select words from mdbgTable that sc/tc equal with input
			// words
			List<SingleCharacters> arrSingles = null;
			// One- and two-character words first try exact sc or tc matches in their own table.
			if (length == 1) {
				String sql = String.format(
						"SELECT * FROM %s WHERE sc='%s' OR tc='%s'", "tb_single_characters",
						word, word);
				arrSingles = DBManager.getInstance().getAll(sql, SingleCharacters.class);
				if (arrSingles != null && arrSingles.size() != 0) {
					generalResult.addAll(arrSingles);
					isSingleSearch = true;
				}
			}

			List<DoubleCharacters> arrDouble = null;
			if (length == 2) {
				String sql = String.format(
						"SELECT * FROM %s WHERE sc='%s' OR tc='%s'", "tb_double_characters", word,
						word);
				arrDouble = DBManager.getInstance().getAll(sql, DoubleCharacters.class);
				if (arrDouble != null && arrDouble.size() != 0) {
					generalResult.addAll(arrDouble);
					isDoubleSearch = true;
				}
			}

			// tb_mdbg is tried for any word over two characters. One- or two-character words reach
			// it only when their own table found nothing; 中华人民 goes straight here.
			if (length > 2 || (length == 1 && !isSingleSearch)
					|| (length == 2 && !isDoubleSearch)) {
				String sql = String.format(
						"SELECT * FROM %s WHERE sc='%s' OR tc='%s'", "tb_mdbg", word, word);
				List<MdbgCharacters> arrGenreral = DicApplication.getDbManager().getAll(sql,
						MdbgCharacters.class);
				if (arrGenreral != null && arrGenreral.size() != 0) {
					generalResult.addAll(arrGenreral);
					isGeneralSearch = true;
				}
			}

			if ((!isSingleSearch && !isDoubleSearch && !isGeneralSearch)) {
				generalResult.add(addUndiscern(word));
			}
		}
		return generalResult;
	}

	/**
	 * Segments that are not wholly Chinese are skipped, and the original text from the end of the
	 * last Chinese segment up to the next one is emitted as one piece. That piece keeps any spaces
	 * or symbols in between. With 我爱abc 123你 segmented as 我, 爱, abc, 123, 你, startPos is 2 after 爱
	 * and 你 is found at 9, giving 我, 爱, abc 123, 你.
	 */
	public static List<String> mergerWordList(List<String> list) {
		List<String> words = new ArrayList<String>();
		int startPos = 0;
		boolean isNotAllChinese = false;
		for (int i = 0; i < list.size(); i++) {
			String word = list.get(i);
			int length = word.length();
			int cnNum = com.minetia.dictionary.search.SearchUtil.getChineseNums(word);
			if (cnNum < length) { // lett num isn't purely chinese
				isNotAllChinese = true;
				continue;
			}
			if (isNotAllChinese) {
				words.add(inputString.substring(startPos, (inputString.indexOf(word, startPos))));
				isNotAllChinese = false;
			}
			words.add(word);
			// Searching from startPos makes a repeated word match its next occurrence rather than
			// its first.
			startPos = inputString.indexOf(word, startPos) + word.length();
		}
		// A non-Chinese tail after the last Chinese segment runs to the end of the text.
		if (isNotAllChinese) {
			words.add(inputString.substring(startPos));
		}
		return words;
	}

	/**
	 * Both the sc and tc fields hold the raw word, and pinyin and definition are empty strings.
	 */
	public static UndiscernWord addUndiscern(String word) {
		UndiscernWord undiscernIndex = new UndiscernWord();
		undiscernIndex.setSc(word);
		undiscernIndex.setTc(word);
		undiscernIndex.setPinyinNum("");
		undiscernIndex.setPinyinTone("");
		undiscernIndex.setDefinition("");
		return undiscernIndex;

	}
}
