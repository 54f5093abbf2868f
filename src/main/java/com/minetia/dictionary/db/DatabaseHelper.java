/*
 * Opens dictionary.db at version 1 for DBManager, which attaches the other databases and runs all
 * SQL.
 */
package com.minetia.dictionary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库打开帮助类，获取可读可写
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dictionary.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates no tables, so the schema must come from elsewhere, such as a prepared file or SQL
     * run later.
     */
    public void onCreate(SQLiteDatabase db) {
        Log.v("Dictionary", "databaseHelper onCreate");
    }

    /**
     * Only logs, so a future version bump changes no schema.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("Dictionary", "databaseHelper onUpgrade");
    }
}
