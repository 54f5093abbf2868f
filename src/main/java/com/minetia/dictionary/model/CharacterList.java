/*
 * Serializable wrapper around one ArrayList of CharacterBaseInfo; the list is null until set, and
 * the setter stores the caller's list itself rather than a copy.
 */
package com.minetia.dictionary.model;

import com.minetia.dictionary.model.table.CharacterBaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CharacterList implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<CharacterBaseInfo> characterInfoList;

	public ArrayList<CharacterBaseInfo> getCharacterInfoList() {
		return characterInfoList;
	}

	public void setCharacterInfoList(
			ArrayList<CharacterBaseInfo> characterInfoList) {
		this.characterInfoList = characterInfoList;
	}

}
