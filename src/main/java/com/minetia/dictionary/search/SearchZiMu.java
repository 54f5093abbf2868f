/*
 * Runs every query through both a pinyin and an English searcher and lets only one of them publish
 * results automatically. Pinyin publishes by default. changeSearchType records the chosen type in
 * searchDataManager and swaps the auto-put flags between the two. Types other than 0 and 2 change
 * nothing.
 */
package com.minetia.dictionary.search;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.util.LogUtil;

/**
 * 拼音英文搜索
 */
public class SearchZiMu extends SearchAlgorithmImp {

    public SearchPinyin searchPinyin = new SearchPinyin();
    public SearchEnglish searchEnglish = new SearchEnglish();

    @Override
    public void searchNormal(String inputString, int curPage,boolean isAutoPutResult) {
        super.searchNormal(inputString, curPage,isAutoPutResult);
        // Pinyin is passed true and English false, so by default only pinyin results are published
        // automatically.
        searchPinyin.searchNormal(inputString, curPage,true);
        searchEnglish.searchNormal(inputString, curPage,false);
    }

    @Override
    public void searchWildCard(String inputString, int curPage, boolean isAutoPutResult) {
        super.searchWildCard(inputString, curPage, isAutoPutResult);
        searchPinyin.searchWildCard(inputString,curPage,true);
        searchEnglish.searchWildCard(inputString,curPage,false);
    }

    @Override
    public void changeSearchType(int type) {
        LogUtil.v("change to type:"+type);
        // Type 0 selects pinyin and type 2 selects English. The two flags are always set as
        // opposites.
        if (type == 0) {
            // 拼音
            DicApplication.searchDataManager.setSearchType(0);
            searchPinyin.setAutoPutResultFlag(true);
            searchEnglish.setAutoPutResultFlag(false);
        } else if (type == 2) {
            // 英文
            DicApplication.searchDataManager.setSearchType(2);
            searchPinyin.setAutoPutResultFlag(false);
            searchEnglish.setAutoPutResultFlag(true);
        }
    }
}
