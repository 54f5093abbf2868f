/*
 * Plain data holder for one calendar record, adding a long date time, an int event type, a remark
 * and a sync id to the timestamps and delete flag inherited from DBObjectBean.
 */
package com.minetia.dictionary.model;

public class CalendarRecordBean  extends DBObjectBean{
	
	long date_time;
	
	int event_type;
	
	String remark;
	
	
	private String sync_id;

	
	



	public long getDate_time() {
		return date_time;
	}



	public void setDate_time(long date_time) {
		this.date_time = date_time;
	}


	public int getEvent_type() {
		return event_type;
	}



	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}



	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getSync_id() {
		return sync_id;
	}



	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	

}
