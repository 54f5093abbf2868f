/*
 * Holds two public arrays of file names, database files and training binaries; the class itself
 * loads nothing.
 */
package com.belvirel.core.api;

public class ResourceLoader {
	public static final String[] DB_ARRAY = { "zh-traditional-simplified.enc.sqlite",
		"zh-characters-pinyin.enc.sqlite",
		"zh-en.enc.sqlite" };
	public static final String[] TRAINING_ARRAY = { "ft.bin", "gsfCH.bin", "lmnCH.bin", "lmpCH.bin", "prtCH.bin", "test.bin",
		"testMapping.bin", "testMean.bin" };
}
