/*
 * Holds an input string together with counts and flags derived from it through SearchUtil: Chinese
 * characters, letters, digits, punctuation, question-mark and star wildcards, and spaces. These
 * values are computed once by init, which the string constructor and setInputString both call, and
 * the getters only read the cached results.
 */
package com.minetia.dictionary.search;

public class SearchInputInfos {

	private String inputString;
	private boolean haveChinese;
	private boolean haveLetter;
	private boolean havePunctuation;
	private boolean haveSpace;
	private int chCharacterNums;
	private int letterNums;
	private int numberNums;
	private int interrogationWildcard;
	private int starWildcard;

	public SearchInputInfos(String inputString) {
		this.inputString = inputString;
		init();
	}

	/**
	 * Leaves inputString null and every count and flag at zero or false until setInputString runs
	 * init.
	 */
	public SearchInputInfos() {

	}

	public int length() {
		return inputString.length();
	}

	/**
	 * Each flag is derived from its count, so a string with 3 letters gives letterNums 3 and
	 * haveLetter true; call this again whenever inputString changes.
	 */
	public void init() {
		chCharacterNums = SearchUtil.getChineseNums(inputString);
		haveChinese = (chCharacterNums > 0 ? true : false);
		letterNums = SearchUtil.getLetterNums(inputString);
		haveLetter = (letterNums > 0 ? true : false);
		havePunctuation = (SearchUtil.getPunctuation(inputString) > 0 ? true
				: false);
		interrogationWildcard = SearchUtil.getInterrogationNums(inputString);
		starWildcard = SearchUtil.getStarNums(inputString);
		// Only the ASCII space counts here, not tabs or other whitespace.
		haveSpace = (inputString.contains(" "));
		numberNums = SearchUtil.getNumberNums(inputString);
	}

	public String getInputString() {
		return inputString;
	}

	public void setInputString(String inputString) {
		this.inputString = inputString;
		init();
	}

	public boolean isHaveChinese() {
		return haveChinese;
	}

	public boolean isHaveLetter() {
		return haveLetter;
	}

	public boolean isHavePunctuation() {
		return havePunctuation;
	}

	public boolean isHaveSpace() {
		return haveSpace;
	}

	public int getChCharacterNums() {
		return chCharacterNums;
	}

	public int getLetterNums() {
		return letterNums;
	}

	public int getInterrogationWildcard() {
		return interrogationWildcard;
	}

	public int getStarWildcard() {
		return starWildcard;
	}

	public int getNumberNums() {
		return numberNums;
	}
}
