/*
 * Stand-in for SQLCipher's database class (net.sqlcipher.database.SQLiteDatabase), a replacement
 * written for this build. Belvirel.initNativeResources only calls loadLibs(context) before it
 * loads the scan engine's own native libraries; the encrypted database and its native side are not
 * rebuilt, and nothing else of the class is used, so there is nothing for loadLibs to load. The
 * engine's libraries that Belvirel loads next are not available, and its licence check stays as
 * it is.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    private SQLiteDatabase() {
    }

    public static void loadLibs(Context context) {
    }
}
