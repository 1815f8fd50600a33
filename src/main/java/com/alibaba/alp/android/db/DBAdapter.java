/*
 * Defines the SQLite schema for saved traces and their steps, and owns the helper that creates it
 * and hands out a reused writable database. Callers get the handle from open or getOpenedDB, pass
 * it to data-access code such as TraceDao, and call close when done. The trace table allows one
 * row per carrier code and mail number. The column-name and index constants in the nested classes
 * are shared with the queries and cursor reads.
 */
package com.alibaba.alp.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBAdapter {

    private static final String TAG = DBAdapter.class.getSimpleName();

    // 数据库信息
    private final static int DATABASE_VERSION = 1;
    public final static String DATABASE_NAME = "AliLogistics.db";

    // 数据库表名称
    public final static String TB_NAME_TRACE = "TRACE";
    public final static String TB_NAME_TRACE_STEP = "TRACE_STEP";

    // 公用部分建表语句
    public final static String CREATE_TB_TRACE = "create table " + TB_NAME_TRACE + " ("
            + TraceCols._ID + " integer primary key autoincrement, " // 0
            + TraceCols.CORP_CODE + " text not null, " // 1
            + TraceCols.MAIL_NO + " text not null, " // 2
            + TraceCols.REMARK + " text, " // 3
            + TraceCols.LAST_UPDATE_TIME + " long not null, " // 4
            + "unique(" + TraceCols.CORP_CODE + ", " + TraceCols.MAIL_NO + ")" + ");";

    /**
     * TRACE_ID is a plain integer with no foreign key, so deleting a trace leaves its steps unless
     * they are deleted explicitly, as TraceDao does.
     */
    public final static String CREATE_TB_TRACE_STEP = "create table " + TB_NAME_TRACE_STEP + " ("
            + TraceStepCols._ID + " integer primary key autoincrement, " // 0
            + TraceStepCols.TRACE_ID + " integer not null, " // 1
            + TraceStepCols.STEP_INFO + " text, " // 2
            + TraceStepCols.STEP_TIME + " text);"; // 3

    // 物流主记录
    public final class TraceCols implements BaseColumns {
        public final static String CORP_CODE = "CORP_CODE";
        public final static String MAIL_NO = "MAIL_NO";
        public final static String REMARK = "REMARK";
        public final static String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

        // 字段index
        public final static int I_ID = 0;
        /**
         * These indexes are cursor positions for a projection that lists columns in table order,
         * as TraceDao's TRACE_COLS does.
         */
        public final static int I_CORP_CODE = 1;
        public final static int I_MAIL_NO = 2;
        public final static int I_REMARK = 3;
        public final static int I_LAST_UPDATE_TIME = 4;
    }
    
    // 轨迹详情
    public final class TraceStepCols implements BaseColumns{
    	public final static String TRACE_ID = "TRACE_ID";
    	public final static String STEP_INFO = "STEP_INFO";
    	public final static String STEP_TIME = "STEP_TIME";
    	
    	// 字段index
        public final static int I_ID = 0;
        public final static int I_TRACE_ID = 1;
        public final static int I_STEP_INFO = 2;
        public final static int I_STEP_TIME = 3;
    }

    private SQLiteDatabase db;

    private DBOpenHelper dbOpenHelper;

    public DBAdapter(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * @return 返回Database
     */
    public SQLiteDatabase open() {
        // A new handle is fetched only when none exists or the previous one was closed, so
        // repeated calls return the same object.
        if (db == null || !db.isOpen()) {
            db = dbOpenHelper.getWritableDatabase();
        }
        return db;
    }
    
    public void close() {
        // Closing the helper closes the database returned by open; the next open call then gets a
        // new handle.
        dbOpenHelper.close();
    }
    
    public SQLiteDatabase getOpenedDB() {
        return open();
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper run onCreate on first open and
            // onUpgrade when the stored version is lower.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, creating both tables.
            db.execSQL(CREATE_TB_TRACE);
            db.execSQL(CREATE_TB_TRACE_STEP);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; the tables are left as they were for any version change.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        }
    }

}
