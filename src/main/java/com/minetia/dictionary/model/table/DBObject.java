/*
 * Base of the synced table rows: construction stamps create and update times, the delete and sync
 * flags and a fresh sync ID, while cursor loading, ContentValues building and the row id are left
 * to subclasses. Subclasses set type to their table name, and generateInfo is an empty hook they
 * may override.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.UUID;

public abstract class DBObject implements Serializable {
    private static final long serialVersionUID = 1L;
    protected long update_time; // 更新时间（毫秒）
    protected long create_time; // 创建时间（毫秒）
    protected boolean is_delete; // 是否被删除了
    protected int last_action; // 最后一次的操作
    protected int is_finishsync; // 0：未结束同步 1：结束同步 默认为0
    protected String sync_id; // 指定同步ID
    protected String type; // 表名

    public DBObject() {
        super();
        // init is called from this constructor, so an override runs before the subclass's own
        // field initializers and constructor body.
        init();
    }

    /**
     * create_time and update_time start equal, in milliseconds from System.currentTimeMillis; the
     * cursor readers in DoubleCharacters and Folderforcard replace both with stored values.
     */
    protected void init() {
        create_time = System.currentTimeMillis();
        update_time = create_time;
        is_delete = false;
        last_action = 2;
        is_finishsync = 0;
        sync_id = DBObject.generateUUID();
    }

    /**
     * 生成同步ID
     */
    public static String generateUUID() {
        // Each call gives a new ID, "Android_" followed by the 36-char string form of a random
        // UUID.
        StringBuilder sb = new StringBuilder();
        sb.append("Android_").append(UUID.randomUUID().toString());
        return sb.toString();
    }

    public String getSyncID() {
        return sync_id;
    }

    public void setSyncID(String id) {
        sync_id = id;
    }

    public abstract long getId();

    public abstract void setDataByCursor(Cursor cursor);

    public abstract ContentValues getValues();

    public String getIdColumnName() {
        return "id";
    }
    
    public String getSyncColumnName() {
        return "sync_id";
    }
    
    /**
     * Only logs the Gson JSON of this object, prefixed with type, under the Dictionary tag;
     * nothing is returned.
     */
    public void toJson(){
    	Gson gson=new Gson();
    	String log=gson.toJson(this);
    	Log.v("Dictionary", "toJson"+type+log);
    }


    // ---------------------------------------------------- 基本属性的get与set --------------------------------------------------
    public long getUpdateTime() {
        return update_time;
    }

    public void setUpdateTime(long update_time) {
        this.update_time = update_time;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    public boolean isDelete() {
        return is_delete;
    }

    public void setDelete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public int getLastAction() {
        return last_action;
    }

    public void setLastAction(int last_action) {
        this.last_action = last_action;
    }

    public int isFinishsync() {
        return is_finishsync;
    }

    public void setFinishsync(int is_finishsync) {
        this.is_finishsync = is_finishsync;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void generateInfo() {
    }
}
