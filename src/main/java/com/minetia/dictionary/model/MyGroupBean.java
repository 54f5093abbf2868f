/*
 * Carries one group record on top of DBObjectBean: string fields for the ids, title and
 * description plus a boxed Integer type code. Each field is read and written through a plain
 * getter and setter.
 */
package com.minetia.dictionary.model;

public class MyGroupBean extends DBObjectBean{
	
	private static final long serialVersionUID = 1L;
	private String sync_id;
	private String title;
	private String des;
	/**
	 * This is boxed, so an unset type reads as null rather than 0.
	 */
	private Integer mygroup_type;
	private String parent_id;
	public String getSync_id() {
		return sync_id;
	}
	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public Integer getMygroup_type() {
		return mygroup_type;
	}
	public void setMygroup_type(Integer mygroup_type) {
		this.mygroup_type = mygroup_type;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
}
