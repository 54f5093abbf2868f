/*
 * Groups a result flag, address, rating and version name as private fields.
 */
package com.minetia.dictionary.model.json;

public class UpdateAppStruck {
	private boolean result;
	private String updateAddr;
	private int updateRating;
	private String versionName;
}
