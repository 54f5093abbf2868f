/*
 * Contract for the search engines PrepareThread picks: normal or wildcard search, search type and
 * result count.
 */
package com.minetia.dictionary.search;

public interface ISearchAlgorithm {
	public void searchNormal(String inputString, int taskId, boolean isInit);
	public void searchWildCard(String str, int taskId, boolean isWord);
	public void changeSearchType(int searchType);
	public void setSearchNums(int nums);
}
