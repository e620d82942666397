/*
 * Stores string key/value pairs for a game in SQLite, with one database file per game under the
 * app's files directory and one table per user inside it. init builds a DBOpenHelper whose wrapped
 * context sends the database file to store/<gameId>/jsb.sqlite, then keeps the writable handle in
 * mDatabase, which every read and write method shares. Opening the database creates the current
 * user's table if it is missing. Each operation catches its own exceptions and prints them, so
 * callers get null, 0 or no effect instead of an error. destroy closes the shared handle.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class LocalStorage {
    private static final int       DATABASE_VERSION  = 1;
    private static       String    DATABASE_NAME     = "jsb.sqlite";
    private static       String    TABLE_NAME        = "data";
    private static final String    TAG               = "LittleLocalStorage";

    private DBOpenHelper       mDatabaseOpenHelper = null;
    private SQLiteDatabase     mDatabase           = null;
    private Context            mContext            = null;

    private String userid;
    private String gameId;

    public LocalStorage(Context mContext, String gameId, String userid) {
        this.mContext = mContext;
        this.userid = userid;
        this.gameId = gameId;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The user id is appended as-is, so userid "42" gives table "data_42", and a null userid gives
     * "data_null".
     */
    private String getTableName () {
        return TABLE_NAME + "_" + this.userid;
    }

    /**
     * For gameId "g1" this is <filesDir>/store/g1, the directory the database file is placed in.
     */
    private String getDBPath () {
        return this.mContext.getFilesDir().getPath() + "/store/" + this.gameId;
    }



    /**
     * Returns false when there is no context or when opening throws. getWritableDatabase runs
     * onCreate or onOpen, so the user's table exists once this returns true.
     */
    public boolean init() {
        if(mContext != null) {
            try {
                mDatabaseOpenHelper = new DBOpenHelper(mContext);
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
                return true;
            } catch (Exception e){
                return false;
            }
        }else{
            return false;
        }
    }

    public void destroy() {
        if(mDatabase != null) {
            mDatabase.close();
        }
    }

    public void setItem(String key, String value) {
        try {
            // Because key is the primary key, "replace" deletes any existing row for the key and
            // inserts a new one, so a rewritten key gets a new rowid and moves to the end of
            // getKey's order.
            String sql = "replace into "+ getTableName() +"(key,value)values(?,?)";
            // Only setItem opens the database lazily; the other methods use mDatabase as it is.
            if (mDatabase == null) {
                init();
            }
            mDatabase.execSQL(sql, new Object[]{key, value});
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getItem(String key) {
        String result = null;

        try {
            String sql = "select value from "+ getTableName() +" where key=?";
            Cursor cursor = mDatabase.rawQuery(sql, new String[]{key});
            while (cursor.moveToNext()) {
                // The primary key allows one row per key, so a second row is only logged and the
                // first value is kept.
                if (result != null) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Null means either that the key is missing, that the stored value is null, or that the
        // query failed.
        return result;
    }

    public void removeItem(String key) {
        try {
            String sql = "delete from "+ getTableName() +" where key=?";
            mDatabase.execSQL(sql, new Object[]{key});
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            String sql = "delete from "+ getTableName();
            mDatabase.execSQL(sql);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are counted in rowid (insertion) order by walking the cursor, e.g. after setting "a",
     * "b", "c", getKey(1) returns "b" and getKey(3) returns null.
     */
    public String getKey(int index) {
        String result = null;

        try {
            String sql = "select key from "+ getTableName() +" order by rowid asc";
            Cursor cursor = mDatabase.rawQuery(sql, null);
            // Out-of-range indexes, including any index on an empty table, return null before the
            // walk.
            if (index < 0 || index >= cursor.getCount()) {
                cursor.close();
                return null;
            }

            int i = 0;
            while (cursor.moveToNext()) {
                if (i == index) {
                    result = cursor.getString(cursor.getColumnIndex("key"));
                    break;
                }
                i++;
            }

            cursor.close();

        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getLength() {
        int len = 0;

        try {
            // The count is aliased to "nums" so it can be read by column name; an error leaves the
            // result at 0.
            String sql = "select count(*) as nums from "+ getTableName();
            Cursor cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                len = cursor.getInt(cursor.getColumnIndex("nums"));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return len;
    }

    private class DBOpenHelper extends SQLiteOpenHelper{
        // Stores the database under the game's own directory instead of the default location
        DBOpenHelper(Context context){
            super(new CustomPathDatabaseContext(context, getDBPath()), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each user gets its own table in the game's shared file, with key as primary key.
            String sql = "CREATE TABLE IF NOT EXISTS "+ getTableName() +"(key TEXT PRIMARY KEY,value TEXT);";
            db.execSQL(sql);
        }

        // The game's database may have been made for another user: this user's table is made on
        // every open.
        @Override
        public void onOpen(SQLiteDatabase db) {
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }

    /**
     * SQLiteOpenHelper opens its file through this context, so overriding the path lookups here is
     * what moves the database into the game directory.
     */
    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;
        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            mDirPath = dirPath;
        }
        @Override
        public File getDatabasePath(String name) {
            File f = new File(mDirPath + File.separator + name);
            // The store/<gameId> directory does not exist on a first open, so it is created before
            // SQLite tries to make the file.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            return f;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // Both overloads ignore mode and resolve the name through getDatabasePath.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),   factory, errorHandler);
        }
    }

}
