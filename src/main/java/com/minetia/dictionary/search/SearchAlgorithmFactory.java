/*
 * Creates a new search engine on each call for flags 0 to 3, the values PrepareThread sends; any
 * other flag returns null.
 */
package com.minetia.dictionary.search;

public class SearchAlgorithmFactory {
	public static ISearchAlgorithm getSearchAlgorithmImp(int flag) {
		ISearchAlgorithm searchAlgorithm = null;
		switch (flag) {
		case 0:
			// 搜索拼音
			searchAlgorithm = new SearchZiMu();
			break;
		case 1:
			// 搜索英文
			searchAlgorithm = new SearchEnglish();
			break;
		case 2:
			// 拼音
			searchAlgorithm = new SearchPinyin();
			break;
		case 3:
			// 中文
			searchAlgorithm = new SearchChinese();
			break;
		}
		return searchAlgorithm;
	}
}
