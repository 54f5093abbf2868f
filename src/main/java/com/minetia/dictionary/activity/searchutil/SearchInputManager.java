/*
 * Picks a numeric search type and a wildcard flag from the mix of Chinese characters, letters,
 * digits and ? or * wildcards in the input. search stores the trimmed text in the static
 * inputString before prepare runs, and startSearch reads that field. A direct call to prepare
 * therefore searches whatever text was stored last.
 */
package com.minetia.dictionary.activity.searchutil;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.search.SearchDataManager;
import com.minetia.dictionary.search.SearchInputInfos;
import com.minetia.dictionary.util.JniClass;
import com.minetia.dictionary.util.jcseg.test.JcsegTest;

import java.util.List;

public class SearchInputManager {
	/**
	 * 要搜索的中文字串
	 */
	static String inputString;

	/**
	 * 搜索资料管理
	 */
	static SearchDataManager searchDataManager;
	/**
	 * 搜索耗时计算起始时间
	 */
	static long time11;

	/**
	 * 单字
	 */
	private List<SingleCharacters> arrSingle;
	/**
	 * 双字
	 */
	private List<DoubleCharacters> arrDouble;

	/**
	 * other
	 */
	private List<CharacterBaseInfo> arrOtherResult;

	/**
	 * jcseg
	 */
	public static JcsegTest jcsegTest;

	/**
	 * 外界调用搜索功能的入口
	 */
	public static List<CharacterBaseInfo> search(String inputStr) {
		time11 = System.currentTimeMillis();
		inputString = inputStr.trim();
		SearchInputInfos searchInputInfos = new SearchInputInfos(inputString);
		return prepare(searchInputInfos);
	}

	/**
	 * 搜索入口 封装搜索信息，返回搜索结果
	 */
	public static List<CharacterBaseInfo> prepare(SearchInputInfos searchInfos) {
		if (searchDataManager == null) {
			searchDataManager = new SearchDataManager(DicApplication.getContext());
		}
		// With no Chinese and no letters, digits give type 1, flagged when a wildcard is present;
		// otherwise the type is -1.
		if (searchInfos.getChCharacterNums() == 0 && searchInfos.getLetterNums() == 0) {
			if (searchInfos.getNumberNums() > 0) {
				if (searchInfos.getInterrogationWildcard() + searchInfos.getStarWildcard() > 0) {
					return startSearch(1, true);
				}
				return startSearch(1, false);
			}
			return startSearch(-1, false);
		} else if (searchInfos.isHaveChinese()) {
			int chinessNums = searchInfos.getChCharacterNums();
			// All-Chinese input under five characters, such as 你好, is type 3. The next test also
			// accepts input whose Chinese and wildcard counts add up to its length, and marks it
			// as a wildcard search.
			if (chinessNums == searchInfos.length() && chinessNums < 5) {
				return startSearch(3, false);

			} else if (chinessNums + searchInfos.getInterrogationWildcard() + searchInfos.getStarWildcard() == searchInfos
					.length() && chinessNums < 5) {
				return startSearch(3, true);
			} else {
				// Five or more Chinese characters, or Chinese mixed with other characters, goes to
				// sentence search.
				return startSearch(-2, false);
			}
		} else if (searchInfos.getInterrogationWildcard() + searchInfos.getStarWildcard() > 0) {
			// isNotPinyin chooses type -1 over 2 here, and 1 over 0 in the branch below.
			if (JniClass.isNotPinyin(searchInfos.getInputString())) {
				return startSearch(-1, true);
			} else {
				return startSearch(2, true);
			}
		} else {
			if (JniClass.isNotPinyin(searchInfos.getInputString())) {
				return startSearch(1, false);
			} else {
				return startSearch(0, false);
			}
		}
	}

	/**
	 * 根据搜索类型启动搜索
	 */
	public static List<CharacterBaseInfo> startSearch(int searchType, boolean isWildcard) {
		// Only -2 produces a list; -1 and every other code fall to the default and return null.
		switch (searchType) {

		case -2:// sentence search
			return SearchSentence.searchSentence(inputString);

		case -1:// number logic

		default:
			return null;
		}

	}

}
