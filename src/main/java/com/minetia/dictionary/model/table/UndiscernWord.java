/*
 * A CharacterBaseInfo of type "undiscern" with no database mapping: getValues returns null, and
 * loading from a cursor does nothing.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 不可再识别的字表
 */
public class UndiscernWord extends CharacterBaseInfo {

	public UndiscernWord() {
		super();
		setType("undiscern");
	}

	@Override
	public ContentValues getValues() {
		return null;
	}

	@Override
	public void setDataByCursor(Cursor c) {

	}
}
