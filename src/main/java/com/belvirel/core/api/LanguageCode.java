/*
 * Names the supported language pairs; each constant's number picks its source language name, while
 * the target is English for every constant.
 */
package com.belvirel.core.api;

public enum LanguageCode {
	
	/** Chinese to English */
	CHtoEN(0),
	
	/** Japanese to English */
	JPtoEN(1),
	
	/** Korean to English */
	KRtoEN(2);
	
	private final int value;
	private LanguageCode(int value) {
		this.value = value;
	}
	
	public String getSourceLanguage() {
		switch (value) {
			case 0: return "Chinese";
			case 1: return "Japanese";
			case 2: return "Korean";
			default: return "Chinese";
		}
	}
	
	public String getTargetLanguage() {
		return "English";		
	}
}
