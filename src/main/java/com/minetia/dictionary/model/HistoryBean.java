package com.minetia.dictionary.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Sync record for one search. Every field is a String and is stored exactly as given, with no
 * checks.
 */
public class HistoryBean extends DBObjectBean {

	
	@JsonIgnore
	private static final long serialVersionUID = 1L;
	private String sync_id;
	
	private String search_content;
	
	/**
	 * A String rather than a boolean, so whatever text is set is kept and returned unparsed.
	 */
	private String is_long_setence ;

	/**
	 * @return the sync_id
	 */
	public String getSync_id() {
		return sync_id;
	}

	/**
	 * @param sync_id the sync_id to set
	 */
	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	/**
	 * @return the search_content
	 */
	public String getSearch_content() {
		return search_content;
	}

	/**
	 * @param search_content the search_content to set
	 */
	public void setSearch_content(String search_content) {
		this.search_content = search_content;
	}

	/**
	 * @return the is_long_setence
	 */
	public String getIs_long_setence() {
		return is_long_setence;
	}

	/**
	 * @param is_long_setence the is_long_setence to set
	 */
	public void setIs_long_setence(String is_long_setence) {
		this.is_long_setence = is_long_setence;
	}

}
