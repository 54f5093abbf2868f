/*
 * Holds one learn-target record on top of DBObjectBean as plain fields, each with a getter and
 * setter. Nothing here checks or derives a value, so whatever a caller or mapper sets is returned
 * unchanged.
 */
package com.minetia.dictionary.model;

public class LearntargetBean extends DBObjectBean{

	private String sync_id;
	/**
	 * This is a primitive long, so an unset start time reads as 0 rather than null, unlike the
	 * Integer fields below.
	 */
	private long started_time;
	/**
	 * This is a boxed Integer, so an unset flag reads as null, and unboxing that into an int
	 * throws NullPointerException.
	 */
	private Integer is_current;
	private String card_id;
	/**
	 * Also a primitive long, so it reads as 0 until it is set.
	 */
	private long duretime;
	private Integer op_displayquestion;
	private Integer op_showpinyin;
	private Integer op_order;
	private Integer learnable_count;
	private Integer word_count;

	public String getSync_id() {
		return sync_id;
	}
	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	public long getStarted_time() {
		return started_time;
	}
	public void setStarted_time(long started_time) {
		this.started_time = started_time;
	}
	public Integer getIs_current() {
		return is_current;
	}
	public void setIs_current(Integer is_current) {
		this.is_current = is_current;
	}
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public long getDuretime() {
		return duretime;
	}
	public void setDuretime(long duretime) {
		this.duretime = duretime;
	}
	public Integer getOp_displayquestion() {
		return op_displayquestion;
	}
	public void setOp_displayquestion(Integer op_displayquestion) {
		this.op_displayquestion = op_displayquestion;
	}
	public Integer getOp_showpinyin() {
		return op_showpinyin;
	}
	public void setOp_showpinyin(Integer op_showpinyin) {
		this.op_showpinyin = op_showpinyin;
	}
	public Integer getOp_order() {
		return op_order;
	}
	public void setOp_order(Integer op_order) {
		this.op_order = op_order;
	}
	public Integer getLearnable_count() {
		return learnable_count;
	}
	public void setLearnable_count(Integer learnable_count) {
		this.learnable_count = learnable_count;
	}
	public Integer getWord_count() {
		return word_count;
	}
	public void setWord_count(Integer word_count) {
		this.word_count = word_count;
	}


	
}
