/*
 * Keeps string key/value pairs in SQLite, in two tables of identical shape: localStorage and
 * sessionStorage. Each table has its own set, get and remove methods. A set runs a count query for
 * the key, then updates or inserts; a get returns an empty string for a missing key; a remove
 * deletes by key. Instances come only from get(Context), which builds a new helper on each call
 * using the database name and version from Config.
 */
package com.soltafen.benefit.ygex.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltafen.benefit.ygex.app.Config;
import com.soltafen.benefit.ygex.app.util.LogHelper;

public class DataStorageDB extends SQLiteOpenHelper {

    /**
     * Each call returns a new helper; helpers with the same name open the same database file.
     */
    public static DataStorageDB get(Context context) {
        return new DataStorageDB(context, Config.DB_NAME, Config.DB_VERSION);
    }

    private DataStorageDB(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key keeps at most one row per key. SQLite does not enforce varchar lengths,
        // so longer strings are stored whole.
        db.execSQL("create table if not exists localStorage(`key` varchar(200) primary key, `value` varchar(4096))");
        db.execSQL("create table if not exists sessionStorage(`key` varchar(200) primary key, `value` varchar(4096))");
    }

    /**
     * Raising Config.DB_VERSION runs this empty method and leaves the tables unchanged. onCreate
     * runs only when the file is first created, so schema changes for existing installs must be
     * made here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    // ============================================================================================
    // local storage
    // ============================================================================================

    public void setLocalStorageItem(String key, String value) {
        LogHelper.i("setLocalStorage:key=" + key + ", value=" + value);
        SQLiteDatabase database = getReadableDatabase();

        // The count decides between update and insert. If the key "a" already has a row, the count
        // is 1 and its value is overwritten; otherwise a new row is added, which avoids a
        // primary-key conflict on insert.
        Cursor cursor = database.rawQuery("select count(1) from localStorage where `key`=?", new String[]{key});
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            database.execSQL("update localStorage set `value`=? where `key`=?", new String[]{value, key});
        } else {
            database.execSQL("insert into localStorage(`key`, `value`) values(?, ?)", new String[]{key, value});
        }
        cursor.close();
    }

    public String getLocalStorageItem(String key) {
        // A missing key returns "", so it reads the same as a stored empty value.
        String value = "";
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery("select `key`, `value` from localStorage where `key`=?", new String[]{key});
        if (cursor.moveToFirst()) {
            // Index 1 is the value column, because the query selects key and then value.
            value = cursor.getString(1);
        }
        cursor.close();

        LogHelper.i("getLocalStorage:key=" + key + ", value=" + value);
        return value;
    }

    public void removeLocalStorageItem(String key) {
        SQLiteDatabase database = getReadableDatabase();
        // Deleting a key that has no row changes nothing and raises no error.
        database.execSQL("delete from localStorage where `key`=?", new String[]{key});

        LogHelper.i("removeLocalStorageItem:key=" + key);
    }


    // ============================================================================================
    // session storage
    // ============================================================================================

    public void setSessionStorageItem(String key, String value) {
        LogHelper.i("setSessionStorage:key=" + key + ", value=" + value);
        SQLiteDatabase database = getReadableDatabase();

        // Uses the same count-then-update-or-insert step as setLocalStorageItem, but against
        // sessionStorage.
        Cursor cursor = database.rawQuery("select count(1) from sessionStorage where `key`=?", new String[]{key});
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            database.execSQL("update sessionStorage set `value`=? where `key`=?", new String[]{value, key});
        } else {
            database.execSQL("insert into sessionStorage(`key`, `value`) values(?, ?)", new String[]{key, value});
        }
        cursor.close();
    }

    public String getSessionStorageItem(String key) {
        // As in the local table, a missing key yields "".
        String value = "";
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.rawQuery("select `key`, `value` from sessionStorage where `key`=?", new String[]{key});
        if (cursor.moveToFirst()) {
            value = cursor.getString(1);
        }
        cursor.close();

        LogHelper.i("getSessionStorage:key=" + key + ", value=" + value);
        return value;
    }

    public void removeSessionStorageItem(String key) {
        SQLiteDatabase database = getReadableDatabase();
        // Deleting an absent key is a no-op here too.
        database.execSQL("delete from sessionStorage where `key`=?", new String[]{key});

        LogHelper.i("removeSessionStorageItem:key=" + key);
    }

}
