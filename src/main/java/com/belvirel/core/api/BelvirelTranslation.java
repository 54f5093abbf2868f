package com.belvirel.core.api;

import android.graphics.Rect;

/**
 * Represents the translation of a word(s) with recognized text and romanization
 * information associated to the word(s).
 * 
 * 
 */
public class BelvirelTranslation {

	// Text information
	/** The recognized text. */
	private String recognizedText;

	/** The translation. */
	private String translation;

	/** The romanization information corresponding to recognizedText. */
	private String romanization;

	/** The translation score. */
	private int translationScore;

	/** Flag indicating whether or not this is a good translation. */
	private boolean goodTranslation;

	// Geometry information
	/** The location of the recognized word in the image. */
	private Rect textLocation;

	// Color information
	/** The color of the text. */
	private int textColor;

	/** The color of the background for this recognized word. */
	private int textBackgroundColor;

	/**
	 * Test if translation is good.
	 * 
	 * @return True if it is a good translation otherwise false.
	 */
	public boolean isGoodTranslation() {
		// False until setGoodTranslation(true) is called.
		return goodTranslation;
	}

	/**
	 * Set as a good translation.
	 * 
	 * @param goodTranslation True if it's a good translation.
	 */
	public void setGoodTranslation(final boolean goodTranslation) {
		this.goodTranslation = goodTranslation;
	}

	/**
	 * Getter for recognizedText.
	 * 
	 * @return recognizedText
	 */
	public String getRecognizedText() {
		return recognizedText;
	}

	/**
	 * Setter for recognizedText.
	 * 
	 * @param recognizedText
	 *            the value to set
	 */
	public void setRecognizedText(final String recognizedText) {
		this.recognizedText = recognizedText;
	}

	/**
	 * Getter for translation.
	 * 
	 * @return translation
	 */
	public String getTranslation() {
		return translation;
	}

	/**
	 * Setter for translation.
	 * 
	 * @param translation
	 *            the value to set
	 */
	public void setTranslation(final String translation) {
		this.translation = translation;
	}

	/**
	 * Getter for romanization.
	 * 
	 * @return romanization
	 */
	public String getRomanization() {
		return romanization;
	}

	/**
	 * Setter for romanization.
	 * 
	 * @param romanization
	 *            the value to set
	 */
	public void setRomanization(final String romanization) {
		this.romanization = romanization;
	}

	/**
	 * Getter for translationScore.
	 * 
	 * @return translationScore
	 */
	public int getTranslationScore() {
		// Defaults to 0 when never set.
		return translationScore;
	}

	/**
	 * Setter for translationScore.
	 * 
	 * @param translationScore
	 *            - the value to set
	 */
	public void setTranslationScore(final int translationScore) {
		this.translationScore = translationScore;
	}

	/**
	 * Getter for textLocation.
	 * 
	 * @return the textLocation
	 */
	public Rect getTextLocation() {
		// Returns the stored Rect itself, so changes made through it affect this translation.
		return textLocation;
	}

	/**
	 * Setter for textLocation.
	 * 
	 * @param textLocation
	 *            the textLocation to set
	 */
	public void setTextLocation(Rect textLocation) {
		// Stores the given Rect by reference, not a copy.
		this.textLocation = textLocation;
	}

	/**
	 * Getter for textColor.
	 * 
	 * @return the textColor
	 */
	public int getTextColor() {
		// Colors are plain ints and default to 0 when never set.
		return textColor;
	}

	/**
	 * Setter for textColor.
	 * 
	 * @param textColor
	 *            the textColor to set
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Getter for textBackgroundColor.
	 * 
	 * @return the textBackgroundColor
	 */
	public int getTextBackgroundColor() {
		return textBackgroundColor;
	}

	/**
	 * Setter for textBackgroundColor.
	 * 
	 * @param textBackgroundColor
	 *            the textBackgroundColor to set
	 */
	public void setTextBackgroundColor(int textBackgroundColor) {
		this.textBackgroundColor = textBackgroundColor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null text fields print as "null".
		return "BelvirelTranslation{" + "recognizedText='" + recognizedText + '\'' + ", translation='" + translation + '\'' + ", romanization='"
				+ romanization + '\'' + ", translationScore=" + translationScore + ", goodTranslation=" + goodTranslation + ", textLocation="
				+ textLocation + ", textColor=" + textColor + ", textBackgroundColor=" + textBackgroundColor + '}';
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof BelvirelTranslation)) {
			return false;
		}
		final BelvirelTranslation wt = (BelvirelTranslation) other;
		// A null field on this object throws NullPointerException. A null field on the other
		// object makes the result false.
		if (!translation.equals(wt.getTranslation()) || !recognizedText.equals(wt.getRecognizedText()) || !romanization.equals(wt.getRomanization())) {
			return false;
		}
		return true;
	}
}
