package com.minetia.dictionary.model;

/**
 * Holder for one user's display settings. Unlike the sync records, it does not extend
 * DBObjectBean.
 */
public class SettingInfoBean  {

	private String userId;
	/**
	 * The five int settings are primitives, so an unset option reads as 0. Code reading them
	 * cannot tell an unset option from an explicit 0.
	 */
	private int characterSet;
	private int toneDisplay;
	private int advancedCharacter;
	private int toneColor;
	private int fontSize;
	/**
	 * The three details settings are Strings and stay null until set, so callers must handle null.
	 */
	private  String detailsDisplayDefinition;
	private  String detailsDisplayWriting;
	private  String detailsDisplayMore;
	

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * @return the characterSet
	 */
	public int getCharacterSet() {
		return characterSet;
	}

	/**
	 * @param characterSet
	 *            the characterSet to set
	 */
	public void setCharacterSet(int characterSet) {
		this.characterSet = characterSet;
	}

	/**
	 * @return the toneDisplay
	 */
	public int getToneDisplay() {
		return toneDisplay;
	}

	/**
	 * @param toneDisplay
	 *            the toneDisplay to set
	 */
	public void setToneDisplay(int toneDisplay) {
		this.toneDisplay = toneDisplay;
	}

	/**
	 * @return the advancedCharacter
	 */
	public int getAdvancedCharacter() {
		return advancedCharacter;
	}

	/**
	 * @param advancedCharacter
	 *            the advancedCharacter to set
	 */
	public void setAdvancedCharacter(int advancedCharacter) {
		this.advancedCharacter = advancedCharacter;
	}

	/**
	 * @return the toneColor
	 */
	public int getToneColor() {
		return toneColor;
	}

	/**
	 * @param toneColor
	 *            the toneColor to set
	 */
	public void setToneColor(int toneColor) {
		this.toneColor = toneColor;
	}

	/**
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the detailsDisplayDefinition
	 */
	public String getDetailsDisplayDefinition() {
		return detailsDisplayDefinition;
	}

	/**
	 * @param detailsDisplayDefinition
	 *            the detailsDisplayDefinition to set
	 */
	public void setDetailsDisplayDefinition(String detailsDisplayDefinition) {
		this.detailsDisplayDefinition = detailsDisplayDefinition;
	}

	/**
	 * @return the detailsDisplayWriting
	 */
	public String getDetailsDisplayWriting() {
		return detailsDisplayWriting;
	}

	/**
	 * @param detailsDisplayWriting
	 *            the detailsDisplayWriting to set
	 */
	public void setDetailsDisplayWriting(String detailsDisplayWriting) {
		this.detailsDisplayWriting = detailsDisplayWriting;
	}

	/**
	 * @return the detailsDisplayMore
	 */
	public String getDetailsDisplayMore() {
		return detailsDisplayMore;
	}

	/**
	 * @param detailsDisplayMore
	 *            the detailsDisplayMore to set
	 */
	public void setDetailsDisplayMore(String detailsDisplayMore) {
		this.detailsDisplayMore = detailsDisplayMore;
	}
	

	
}
