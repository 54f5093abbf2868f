/*
 * Maps a tb_blog post between a database row and the object: getValues builds the ContentValues to
 * write, and setDataByCursor fills the fields from a query row. The Parcelable part carries the
 * post across activities. The two paths carry different fields. The database path keeps the post
 * fields plus the sync fields (update and create time, delete flag, last action, finish flag) but
 * never likeTime. The Parcel path keeps the post fields plus likeTime but none of the sync fields.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A blog post of tb_blog. The same shape comes from the message server's favourites, which add
 * likeTime (when the user marked it, in milliseconds). It goes to WebBrowserActivity as a
 * Parcelable.
 */
public class Blog extends DBObject implements Parcelable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private String url;
    private String photo;
    private String tag; // comma-separated
    private String content;
    private long likeTime;

    public Blog() {
        super();
        // Every other constructor runs this() first, so each Blog, whether new, read from a cursor
        // or rebuilt from a Parcel, gets this type before its fields are set.
        setType("tb_blog");
    }

    public Blog(Cursor cursor) {
        this();
        // The cursor must already be moved onto a row; nothing here moves it.
        setDataByCursor(cursor);
    }

    @Override
    public ContentValues getValues() {
        // likeTime is never put, so a favourite's like time is lost once the row is written and
        // read back.
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("title", getTitle());
        values.put("url", getUrl());
        values.put("photo", getPhoto());
        values.put("tag", getTag());
        values.put("content", getContent());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("is_delete", isDelete());
        values.put("last_action", getLastAction());
        values.put("is_finishsync", isFinishsync());
        return values;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // Columns are looked up by name, so the query may return them in any order, but each name
        // read here must be present.
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setUrl(cursor.getString(cursor.getColumnIndex("url")));
        setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        setTag(cursor.getString(cursor.getColumnIndex("tag")));
        setContent(cursor.getString(cursor.getColumnIndex("content")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        // The flag is read back as a count: any positive value means deleted, and 0 means not
        // deleted.
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Blog(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sync fields are not written, so Blog(Parcel) cannot restore them and the receiver
        // sees them as set by this().
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.photo);
        dest.writeString(this.tag);
        dest.writeString(this.content);
        dest.writeLong(this.likeTime);
    }

    protected Blog(Parcel in) {
        // Called first, for the type, before the reads below consume the Parcel in the same order
        // writeToParcel wrote it.
        this();
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.photo = in.readString();
        this.tag = in.readString();
        this.content = in.readString();
        this.likeTime = in.readLong();
    }

    public static final Parcelable.Creator<Blog> CREATOR = new Parcelable.Creator<Blog>() {
        @Override
        public Blog createFromParcel(Parcel source) {
            return new Blog(source);
        }

        @Override
        public Blog[] newArray(int size) {
            return new Blog[size];
        }
    };
}
