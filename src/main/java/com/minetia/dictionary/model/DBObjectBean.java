/*
 * Base class for table beans that converts between a bean, JSON text, a string map and an Android
 * Cursor row. toJson and toJsonNoRoot hand the bean to two JSON helpers, and toMap builds on
 * toJsonNoRoot. setDataByCursor goes the other way, turning the current cursor row into a subclass
 * instance.
 */
package com.minetia.dictionary.model;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.minetia.dictionary.util.JackSonJson2;
import com.minetia.dictionary.util.JackSonJson2NoRoot;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DBObjectBean  implements Serializable{
	@JsonIgnore
	private static final long serialVersionUID = 1L;
	private static final String COLUMN_CREATED_TIME = "created_time";
	private static final String COLUMN_UPDATED_TIME = "updated_time";
	private static final String COLUMN_IS_DELETE = "is_delete";
	private Long updated_time;
	
	private Long created_time;

	@JsonIgnore
	private Boolean is_delete;
	
	@JsonIgnore
	private Integer last_action;
	@JsonIgnore
	private Boolean is_finishsync;
	
	public String toJson(){
		return JackSonJson2.toJson(this);
	}
	public String toJsonNoRoot(){
		return JackSonJson2NoRoot.toJson(this);
	}
	public HashMap<String,String> toMap(){
		Map<String, Object> map=JackSonJson2NoRoot.fromJson(toJsonNoRoot(), new TypeReference<HashMap<String,Object>>(){});
		// An empty or null map gives null rather than an empty map; each value passes through
		// String.valueOf, so a null value becomes the text "null" and the number 5 becomes "5".
		if(map!=null&&map.size()>0){
			HashMap<String,String> stringMap=new HashMap<String,String>();
			for(Map.Entry<String, Object> entry:map.entrySet()){
				stringMap.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
			return stringMap;
		}else{
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	public static <T extends DBObjectBean> T setDataByCursor(Cursor cursor,Class<T> clazz){
		Map<String,String> clomnMap = new HashMap<String,String>();
		// Reads the row the cursor is currently on, so the caller must move it to a row first.
		for(int i = 0;i<cursor.getColumnCount();i++){
			// timestamps are read as longs below, not through JSON
			if(cursor.getColumnName(i).equals(COLUMN_CREATED_TIME) || cursor.getColumnName(i).equals(COLUMN_UPDATED_TIME))
				continue;
			clomnMap.put(cursor.getColumnName(i), cursor.getString(i));
		}
		
		T obj=JackSonJson2NoRoot.fromJson(JackSonJson2NoRoot.toJson(clomnMap), clazz);
		obj.setCreated_time(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_TIME)));
		obj.setUpdated_time(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATED_TIME)));
		// is_delete comes from the integer column: 1 gives true and 0 gives false.
		obj.setIs_delete(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETE))>0);
		return obj;
	}
	public Long getUpdated_time() {
		return updated_time;
	}
	public void setUpdated_time(Long updated_time) {
		this.updated_time = updated_time;
	}
	public Long getCreated_time() {
		return created_time;
	}
	public void setCreated_time(Long created_time) {
		this.created_time = created_time;
	}
	public Boolean getIs_delete() {
		return is_delete;
	}
	public void setIs_delete(Boolean is_delete) {
		this.is_delete = is_delete;
	}
	public Integer getLast_action() {
		return last_action;
	}
	public void setLast_action(Integer last_action) {
		this.last_action = last_action;
	}
	public Boolean getIs_finishsync() {
		return is_finishsync;
	}
	public void setIs_finishsync(Boolean is_finishsync) {
		this.is_finishsync = is_finishsync;
	}
}
