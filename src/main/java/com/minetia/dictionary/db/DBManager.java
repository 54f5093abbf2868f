/*
 * Wraps one shared SQLiteDatabase, opened from dictionary.db through DatabaseHelper, and hands it
 * out through a single instance kept in DicApplication.dbManager. Building that instance opens the
 * database. It attaches sentence.sqlite as SentenceDB when the downloadingSentence preference is
 * 2, then attaches user_info.db as user_info, so SQL can name tables in those schemas. The query
 * helpers run raw SQL and map rows to ContentValues, to DBObject subclasses through
 * setDataByCursor, or to DBObjectBean types, turning most errors and empty results into null. The
 * transaction methods all forward to the same static handle, so begin, mark and end calls must
 * pair up on it.
 */
package com.minetia.dictionary.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.DBObjectBean;
import com.minetia.dictionary.model.table.DBObject;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Monitor that serializes creating the singleton in getInstance and tearing it down in
     * closeDatabase.
     */
    private static final Object lock = new Object();

    /**
     * Static, so every DBManager and every static attach or detach method works on the same
     * connection, and each new instance overwrites it.
     */
    private static SQLiteDatabase db;

    private static String TAG = "dbManager";

    /**
     * Opens the database, then attaches in order. Any exception is printed and stops the remaining
     * steps, so a failure before the user_info attach leaves the database open without that
     * schema.
     */
    public DBManager(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            db = dbHelper.getWritableDatabase();
            PreferencesWrapper preferences = PreferencesWrapper.getInstanse(context.getApplicationContext());
            Integer syncStatus = preferences.getPreferenceIntValue("downloadingSentence");
            // Only the value 2 attaches the sentence database here; other values leave SentenceDB
            // unavailable until attachSentectDB is called later.
            if(syncStatus == 2)
                attachSentectDB();
            attachUserInfoDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches <app data dir>/databases/sentence.sqlite under the alias SentenceDB. Errors such as
     * the alias already being in use are printed and swallowed, so callers cannot tell whether it
     * worked.
     */
    public static void attachSentectDB() {
        try {
            db.execSQL("ATTACH DATABASE '" + DicApplication.getContext().getFilesDir().getParent() + File.separator + "databases"
                    + File.separator + "sentence" + ".sqlite' AS SentenceDB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the user_info.db file before attaching it, because ATTACH needs the file to be in
     * the databases folder first.
     */
    public static void attachUserInfoDB(){
        try {
            Log.v(TAG, "关联Userinfo.db");
            Context context = DicApplication.getContext().getApplicationContext();
          /* 复制数据库文件，在databases文件下 */
            FileUtil.initUserInfoDatabaseFile(context);
            db.execSQL("ATTACH DATABASE '" + context.getFilesDir().getParent() + File.separator + "databases"
                    + File.separator + "user_info" + ".db' AS user_info");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void detachUserInfoDB(){
        // Call attachUserInfoDB afterwards to reconnect. It throws if
        // user_info is not attached.
        db.execSQL("DETACH DATABASE user_info");
    }

    /**
     * Closes the handle only while a singleton exists, then clears the singleton. The next
     * getInstance call therefore builds a new DBManager that reopens the database and attaches it
     * again.
     */
    public static void closeDatabase() {
        synchronized (lock) {
            if (DicApplication.dbManager != null)
                db.close();
            DicApplication.dbManager = null;
        }
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * check inside the lock stops two threads from both constructing it.
     */
    public static DBManager getInstance(Context context) {
        if (DicApplication.dbManager == null) {
            synchronized (lock) {
                if (DicApplication.dbManager == null) {
                    DicApplication.dbManager = new DBManager(context);
                }
            }
        }
        return DicApplication.dbManager;
    }

    /**
     * Same as the overload above, but uses the application context from DicApplication.
     */
    public static DBManager getInstance() {
        if (DicApplication.dbManager == null) {
            synchronized (lock) {
                if (DicApplication.dbManager == null) {
                    DicApplication.dbManager = new DBManager(DicApplication.getContext());
                }
            }
        }
        return DicApplication.dbManager;
    }

    /**
     * <p>Title: 把Cursor转为ContentValues</p>
     * <p>Description:把Cursor转为ContentValues</p>
     */
    public static ContentValues cursorToValues(Cursor cursor) {

        // Converts only the cursor's current row; the caller must position the cursor first.
        if (cursor == null) {
            throw new IllegalArgumentException("cursor不能为空");
        }

        // Cursors from rawQuery on this database are SQLiteCursor, which is a windowed cursor, so
        // this branch is taken for the helpers below. Any other cursor type yields null.
        if (!(cursor instanceof AbstractWindowedCursor)) {
            return null;
        } else {

            ContentValues values = new ContentValues();
            AbstractWindowedCursor awcsor = (AbstractWindowedCursor) cursor;
            String[] columns = awcsor.getColumnNames();

            for (int i = 0; i < columns.length; i++) {

                // Types are tested in the order blob, integer, float, text. A NULL column matches
                // none of them, so its key is left out of the result.
                if (awcsor.isBlob(i)) {
                    values.put(columns[i], awcsor.getBlob(i));
                } else if (awcsor.isLong(i)) {
                    values.put(columns[i], awcsor.getLong(i));
                } else if (awcsor.isFloat(i)) {
                    // The float column named maxdate is read with getLong so it is stored as an
                    // integral Long; for example, a stored 1500.0 is put as 1500L rather than as a
                    // Float.
                    if ("maxdate".equals(columns[i])) {
                        values.put(columns[i], awcsor.getLong(i));
                    } else {
                        values.put(columns[i], awcsor.getFloat(i));
                    }
                } else if (awcsor.isString(i)) {
                    values.put(columns[i], awcsor.getString(i));
                }
            }

            return values;
        }
    }

    /**
     * <p>Title: 开始事务</p>
     * <p>Description:开始事务</p>
     */
    public boolean beginTransaction() {
        // Always returns true; a failure to begin surfaces as an exception from the database
        // instead.
        db.beginTransaction();
        return true;
    }

    /**
     * <p>Title: 开始事务,添加非排他锁</p>
     * <p>Description:开始事务,添加非排他锁</p>
     */
    @SuppressLint("NewApi")
    public void beginTransactionNonExclusive() {

        // Write-ahead logging is requested on each call before the transaction starts, which lets
        // readers on other connections continue while this non-exclusive transaction writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }

        // Any failure to start the transaction is swallowed, so callers get no signal that none is
        // open.
        try {
            db.beginTransactionNonExclusive();
        } catch (Exception e) {
        }
    }

    /**
     * <p>Title: 结束事务</p>
     * <p>Description:结束事务</p>
     */
    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * <p>Title: 事务结束标志</p>
     * <p>Description:事务结束标志</p>
     */
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * <p>Title: 结束事务</p>
     * <p>Description:刚刚结束事务（根据执行情况决定是否提交）</p>
     *
     * @param issuccessful 执行是否成功
     */
    public boolean endTransaction(boolean issuccessful) {

        // Without the success mark, endTransaction rolls the transaction back, so passing false
        // discards every change made since it began.
        if (issuccessful) {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
        return true;
    }

    /**
     * <p>Title: 通过sql获取返回值的list集合</p>
     * <p>Description:通过sql获取返回值的list集合</p>
     */
    public List<ContentValues> getValuesList(String strSql) {

        LogUtil.v("getValuesList sql:" + strSql);

        Cursor cursor = null;

        try {
            // A SQL error leaves the cursor null and returns null. A query with no rows instead
            // returns an empty list, unlike getAll and getStrings, which return null.
            cursor = db.rawQuery(strSql, null);
        } catch (Exception e) {
        }

        if (cursor == null) {
            return null;
        } else {

            List<ContentValues> listValues = new ArrayList<ContentValues>();

            try {
                // Each row becomes one ContentValues through cursorToValues. The finally block
                // closes the cursor even if a conversion throws.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    ContentValues values = cursorToValues(cursor);
                    listValues.add(values);
                }
            } finally {
                cursor.close();
            }

            return listValues;
        }
    }

    /**
     * <p>Title: 通过sql查询返回一个对象</p>
     * <p>Description:通过sql查询返回一个对象</p>
     */
    public <T extends DBObject> T getOne(String strSql, Class<T> cls) {
        Cursor cursor = null;
        try {
            LogUtil.v(cls.getName() + " getOne" + " strSql:" + strSql);

            // Returns null on any exception, including a class without an accessible no-arg
            // constructor.
            cursor = db.rawQuery(strSql, null);

            if (cursor == null) {
                return null;
            } else {
                // The model is created before the row check, so an empty result still needs cls to
                // be instantiable. Only the first row is read; any further rows are ignored.
                T model = cls.newInstance();
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                } else {
                    model.setDataByCursor(cursor);
                    return model;
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private <T extends DBObject> T getOne2(String strSql, Class<T> cls) {

        Cursor cursor = null;

        try {

            // Blocks the calling thread for 500 ms before querying; apart from that pause it
            // behaves like getOne.
            SystemClock.sleep(500);

            LogUtil.v(cls.getName() + " getOne2" + " strSql:" + strSql);

            cursor = db.rawQuery(strSql, null);

            if (cursor == null) {
                return null;
            } else {
                T model = cls.newInstance();
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                } else {
                    model.setDataByCursor(cursor);
                    return model;
                }
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects column 0 of every row as a String. Returns null on a SQL error and also when there
     * are no rows, never an empty list.
     */
    public ArrayList<String> getStrings(String strSql) {

        Cursor cursor = null;

        try {

            try {
                cursor = db.rawQuery(strSql, null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (cursor == null) {

                if (cursor != null) {
                    cursor.close();
                }

                return null;
            } else {
                ArrayList<String> modelList = new ArrayList<String>();

                while (cursor.moveToNext()) {
                    String model = cursor.getString(0);

                    modelList.add(model);
                }

                if (modelList.size() > 0) {

                    if (cursor != null) {
                        cursor.close();
                    }

                    return modelList;
                } else {

                    if (cursor != null) {
                        cursor.close();
                    }

                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps every row to a new cls instance. Returns null both for zero rows and on any failure,
     * and a failure partway through discards the rows already mapped, so callers must null-check
     * rather than test for an empty list.
     */
    public <T extends DBObject> ArrayList<T> getAll(String strSql, Class<T> cls) {

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strSql, null);

            if (cursor == null) {
                return null;
            } else {
                ArrayList<T> modelList = new ArrayList<T>();

                while (cursor.moveToNext()) {
                    T model = cls.newInstance();
                    model.setDataByCursor(cursor);
                    modelList.add(model);
                }

                if (modelList.size() > 0) {
                    return modelList;
                } else {
                    return null;
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (cursor != null)
                cursor.close();
        }
    }

    private <T extends DBObject> ArrayList<T> getAll2(String strSql, Class<T> cls) {

        Cursor cursor = null;

        try {
            // Pauses 500 ms, then walks the rows with moveToFirst and isAfterLast, which gives the
            // same rows as the moveToNext loop in getAll.
            SystemClock.sleep(500);

            cursor = db.rawQuery(strSql, null);

            if (cursor == null) {
                return null;
            } else {
                ArrayList<T> modelList = new ArrayList<T>();

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    T model = cls.newInstance();
                    model.setDataByCursor(cursor);
                    modelList.add(model);

                    cursor.moveToNext();
                }

                if (modelList.size() > 0) {
                    return modelList;
                } else {
                    return null;
                }
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * <p>Title: 通过sql或者该条件下的所有数据</p>
     * <p>Description:通过条件获取该条件下的所有数据</p>
     */
    public <T extends DBObjectBean> List<T> getAllBean(String strSql, Class<T> cls) {

        Cursor cursor = null;

        // The query runs outside the try, so a SQL error propagates to the caller here, while
        // errors during row mapping are caught and return null.
        cursor = db.rawQuery(strSql, null);

        if (cursor == null) {
            return null;
        } else {
            List<T> list = null;

            try {
                list = new ArrayList<T>();

                while (cursor.moveToNext()) {
                    // Row mapping goes through the static DBObjectBean.setDataByCursor, so cls
                    // does not have to extend DBObject.
                    list.add(DBObjectBean.setDataByCursor(cursor, cls));
                }

                if (list.size() > 0) {
                    return list;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * <p>Title:通过sql删除条目 </p>
     * <p>Description: 通过sql删除条目</p>
     */
    public int delete(String tableName, String columnValue, String primaryKey) {
        // The column name is concatenated into the WHERE clause and the value is bound as an
        // argument. Returns the number of rows deleted, for example 0 when no row has that key.
        return db.delete(tableName, primaryKey + "=?",
                new String[]{columnValue});
    }

    /**
     * <p>Title: 通过同步Id为条件删除数据</p>
     * <p>Description:通过同步Id为条件删除数据</p>
     *
     * @return int
     */
    public int deleteBySyncID(String tableName, String columnValue,
                              String primaryKey) {
        // Same statement as delete; the key here is the sync ID column that the caller passes in.
        return db.delete(tableName, primaryKey + "=?",
                new String[]{columnValue});
    }

    /**
     * <p>Title: 执行sql语句</p>
     * <p>Description:执行sql语句</p>
     */
    public boolean execSQL(String sql) {
        // Turns any exception into false after logging its message, so the caller sees success or
        // failure but not the cause.
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception exception) {
            Log.v("DBManager execSQL", exception.getMessage());
            return false;
        }
    }

    /**
     * <p>Title: 执行sql</p>
     * <p>Description:执行sql</p>
     */
    public boolean execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
            return true;
        } catch (Exception exception) {
            Log.v("DBManager execSQL", exception.getMessage());

            return false;
        }
    }

    /**
     * <p>Title: 插入或者更新操作</p>
     * <p>Description:插入或者更新操作</p>
     */
    public long insertOrUpdate(String tableName, ContentValues values) {
        // Runs INSERT OR REPLACE: a row that conflicts on a unique or primary key is deleted and
        // the new row inserted. Returns the new row ID, or -1 on error.
        return db.replace(tableName, null, values);
    }

    /**
     * <p>Title: 执行插入操作</p>
     * <p>Description:执行插入操作</p>
     */
    public long insert(String tableName, ContentValues values) {
        // Returns the new row ID, or -1 if the insert fails.
        return db.insert(tableName, null, values);
    }

    /**
     * <p>Title: 执行更新操作</p>
     * <p>Description:执行更新操作</p>
     */
    public int update(String tableName, ContentValues values, String primaryKey) {
        // The key value is read from values as a Long. For example, values holding id=42 and
        // primaryKey "id" update WHERE id='42'. If the key is absent, the bound text is "null",
        // which matches no numeric key.
        return db.update(tableName, values, primaryKey + "=?",
                new String[]{String.valueOf(values.getAsLong(primaryKey))});
    }

    /**
     * <p>Title: 通过同步Id执行更新操作</p>
     * <p>Description:执行更新操作</p>
     *
     * @return int
     */
    public int updateBySyncID(String tableName, ContentValues values,
                              String primaryKey) {
        // Reads the key as a String, so text keys such as sync IDs are matched as they are stored.
        return db.update(tableName, values, primaryKey + "=?",
                new String[]{values.getAsString(primaryKey)});
    }

}
