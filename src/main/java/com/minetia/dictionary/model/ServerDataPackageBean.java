/*
 * Models a server reply: an error code, a result string, a Long sync time and a list of
 * DataBaseCodeBean entries. ServerDataPackageBeanRoot parses it from the response string through
 * JackSonJson2 and judges success from its result and errorCode.
 */
package com.minetia.dictionary.model;

import java.util.List;

public class ServerDataPackageBean {
	
	private String errorCode;
	private String result;
	/**
	 * This is a boxed Long, so it stays null when never set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Long lastSyncGMTTimeLong;
	private List<DataBaseCodeBean> database;
	
	/**
	 * Leaves every field null, a state that ServerDataPackageBeanRoot.isSuccess treats as success.
	 */
	public ServerDataPackageBean() {
		
	}
	public ServerDataPackageBean(String errorCode, String result, Long lastSyncGMTTimeLong,
			List<DataBaseCodeBean> database) {
		super();
		this.errorCode = errorCode;
		this.result = result;
		this.lastSyncGMTTimeLong = lastSyncGMTTimeLong;
		this.database = database;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public Long getLastSyncGMTTimeLong() {
		return lastSyncGMTTimeLong;
	}
	public void setLastSyncGMTTimeLong(Long lastSyncGMTTimeLong) {
		this.lastSyncGMTTimeLong = lastSyncGMTTimeLong;
	}
	/**
	 * @return the database
	 */
	public List<DataBaseCodeBean> getDatabase() {
		return database;
	}
	/**
	 * @param database the database to set
	 */
	public void setDatabase(List<DataBaseCodeBean> database) {
		this.database = database;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}

	
}
