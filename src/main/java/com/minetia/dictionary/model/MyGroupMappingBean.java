/*
 * Holds one mapping record on top of DBObjectBean. It has a group id string, a table type and word
 * id, a Double ordering value and a study status with its studymodified_time. All of them are set
 * and read through plain accessors.
 */
package com.minetia.dictionary.model;

public class MyGroupMappingBean extends DBObjectBean{


	private static final long serialVersionUID = 1L;
	private String sync_id; 
	private String group_id;     
	private Integer table_type;
	private Integer table_word_id;    
	/**
	 * This is a boxed Double, so it can hold fractional values such as 1.5, and it reads as null
	 * when unset.
	 */
	private Double order_num;    
	private Integer study_status;      
	/**
	 * This is a primitive long, so it reads as 0 until set, while the boxed study_status beside it
	 * reads as null.
	 */
	private long studymodified_time;  

	public String getSync_id() {
		return sync_id;
	}
	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public Integer getTable_type() {
		return table_type;
	}
	public void setTable_type(Integer table_type) {
		this.table_type = table_type;
	}
	public Integer getTable_word_id() {
		return table_word_id;
	}
	public void setTable_word_id(Integer table_word_id) {
		this.table_word_id = table_word_id;
	}
	public Double getOrder_num() {
		return order_num;
	}
	public void setOrder_num(Double order_num) {
		this.order_num = order_num;
	}
	public Integer getStudy_status() {
		return study_status;
	}
	public void setStudy_status(Integer study_status) {
		this.study_status = study_status;
	}
	public long getStudymodified_time() {
		return studymodified_time;
	}
	public void setStudymodified_time(long studymodified_time) {
		this.studymodified_time = studymodified_time;
	}

}
