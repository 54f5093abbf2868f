/*
 * Bundles the fields a client sends in one data package as a Jackson-mapped bean: identity fields,
 * timing, device and app details, an action type with its ActionBody, and a list of
 * DataBaseCodeBean entries. A caller fills it either through the full constructor or field by
 * field through setters, and Jackson reads and writes it through the getter and setter pairs. When
 * the mapper wraps root values, the wrapper key is the name given in @JsonRootName, not the class
 * name.
 */
package com.minetia.dictionary.model;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("ClientDatapackageBean")
public class ClientDataPackageBean {
    private String registerName;
    private int transmission;
    /**
     * The times are boxed Long, so they can be null, and with Jackson's defaults a null is written
     * out as a JSON null; the int fields default to 0 instead.
     */
    private Long currentTime;
    private String timeZone;
    private String version;
    private String client;
    private String deviceType;
    private String deviceToken;
    private int syncMode;
    private String uuid;
    private String userName;
    private String appName;
    private Long currentGMTTimeLong;
    private Long lastSyncGMTTimeLong;
    private String actionType;
    /**
     * The ActionBody is held by reference, so changes made to it after setting show up when this
     * bean is serialized.
     */
    private ActionBody actionBody;
    private String gigatalkId;
    
	public int getSyncMode() {
		return syncMode;
	}
	public void setSyncMode(int syncMode) {
		this.syncMode = syncMode;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Long getCurrentGMTTimeLong() {
		return currentGMTTimeLong;
	}
	public void setCurrentGMTTimeLong(Long currentGMTTimeLong) {
		this.currentGMTTimeLong = currentGMTTimeLong;
	}
	public List<DataBaseCodeBean> getDatabase() {
		return database;
	}
	public void setDatabase(List<DataBaseCodeBean> database) {
		this.database = database;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public Long getLastSyncGMTTimeLong() {
		return lastSyncGMTTimeLong;
	}
	public void setLastSyncGMTTimeLong(Long lastSyncGMTTimeLong) {
		this.lastSyncGMTTimeLong = lastSyncGMTTimeLong;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public ActionBody getActionBody() {
		return actionBody;
	}
	public void setActionBody(ActionBody actionBody) {
		this.actionBody = actionBody;
	}
	public String getGigatalkId() {
		return gigatalkId;
	}
	public void setGigatalkId(String gigatalkId) {
		this.gigatalkId = gigatalkId;
	}
	
	/**
	 * Declared after the accessors above, which makes no difference to Java; the getter and setter
	 * hand back and store the caller's list reference rather than a copy.
	 */
	private List<DataBaseCodeBean> database;
    /**
     * The no-argument constructor lets Jackson build an instance before it fills the fields
     * through setters during deserialization.
     */
    public ClientDataPackageBean(){}
	/**
	 * Assigns every field from its argument; the parameters follow the field order except that
	 * database comes just before gigatalkId, so check the order when adding arguments.
	 */
	public ClientDataPackageBean(String registerName, int transmission,
			Long currentTime, String timeZone, String version, String client,
			String deviceType, String deviceToken, 
			int syncMode, String uuid, String userName, String appName,
			Long currentGMTTimeLong, Long lastSyncGMTTimeLong,
			String actionType, ActionBody actionBody,List<DataBaseCodeBean> database,String gigatalkId ) {

		this.registerName = registerName;
		this.transmission = transmission;
		this.currentTime = currentTime;
		this.timeZone = timeZone;
		this.version = version;
		this.client = client;
		this.deviceType = deviceType;
		this.deviceToken = deviceToken;

		this.syncMode = syncMode;
		this.uuid = uuid;
		this.userName = userName;
		this.appName = appName;
		this.currentGMTTimeLong = currentGMTTimeLong;
		this.lastSyncGMTTimeLong = lastSyncGMTTimeLong;
		this.actionType = actionType;
		this.actionBody = actionBody;
		this.database = database;
		this.gigatalkId = gigatalkId;

	}
	public String getRegisterName() {
		return registerName;
	}
	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}
	public int getTransmission() {
		return transmission;
	}
	public void setTransmission(int transmission) {
		this.transmission = transmission;
	}
	public Long getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(Long currentTime) {
		this.currentTime = currentTime;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
}
