/*
 * Keeps collected news items in one SQLite table and offers insert, delete and query helpers over
 * it. The constructor only names the database, so callers must call open() before any data method,
 * because each one uses the writable handle that open() stores; close() from the base class
 * releases it afterwards. Each row holds a news id, a title, a date string and a type code, all
 * stored as text, plus an integer _id that SQLite assigns.
 */
package com.ralratra.newscontent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于新闻收藏
 * 
 */
public class SQLOpenHelper extends SQLiteOpenHelper {
	
	    private static final String DB_NAME = "sql_Newscollect.db";
	    private static final String DB_TABLE = "news";
	    private static final int DB_VERSION = 1;

	    /**
	     * CursorAdapter needs a column named _id, and declaring it INTEGER PRIMARY KEY makes it
	     * the rowid, so SQLite fills it on every insert.
	     */
	    public static final String KEY_ID = "_id";
	    public static final String KEY_NewsID = "newsid";//新闻ID
	    public static final String KEY_Title = "newstitle";//新闻标题
	    public static final String KEY_Time = "newstime";//新闻时间
	    public static final String KEY_Type = "newstype"; //新闻类型，文字，专题，图片，视频
  

	    private SQLiteDatabase mSqLiteDatabase;
	    private static final String CREATE_DB = " CREATE TABLE IF NOT EXISTS "
	            + DB_TABLE
	            + " (" 
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_NewsID + " TEXT,"
	            + KEY_Title + " TEXT," 
	            + KEY_Time + " TEXT," 
	            + KEY_Type + " TEXT" + ")";


	    public SQLOpenHelper(Context context) {
	        super(context, DB_NAME, null, DB_VERSION);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(CREATE_DB);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Runs only when DB_VERSION is raised above the version stored in the database file.
	        db.execSQL("DROP TABLE IF EXISTS notes");
	        onCreate(db);
	    }
	    
	    public void open() {
	    	mSqLiteDatabase = getWritableDatabase();
	    }
	    
	    /**
	     * data needs at least four entries, in the order news id, title, date and type; a shorter
	     * array throws ArrayIndexOutOfBoundsException. insert returns the new _id, or -1 if the
	     * row could not be added.
	     */
	    public long insertData(String[] data) {
	        ContentValues insertValues = new ContentValues();
	        insertValues.put(KEY_NewsID, data[0]);
	        insertValues.put(KEY_Title, data[1]);
	        insertValues.put(KEY_Time, data[2]);
	        insertValues.put(KEY_Type, data[3]);


	        return mSqLiteDatabase.insert(DB_TABLE, KEY_ID, insertValues);
	    }
	    
	    public boolean deleteData(long _id) {
	        // _id is a long joined into the clause, so the clause is always numeric. The method
	        // returns true when at least one row was removed.
	        return mSqLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + _id, null) > 0;
	    }
	    public boolean deletenews(String newsid) {
	        // newsid is bound as a parameter, and every row with that news id is deleted, so
	        // duplicate entries go in one call.
	        return mSqLiteDatabase.delete(DB_TABLE, KEY_NewsID + "=?", new String[] { String.valueOf(newsid) }) > 0;
	    }

	    public Cursor fetchAllData() {
	        // Returns every column of every row with no ORDER BY, so rows come in SQLite's own
	        // order; the caller owns the cursor.
	        return mSqLiteDatabase.query(DB_TABLE, null, null, null, null, null,
	                null);
	    }
	    
	    public Cursor fetchDataById(long _id) {
	        return mSqLiteDatabase.query(DB_TABLE, null, KEY_ID + "=" + _id,
	                null, null, null, null);
	    }
	    /**
	     * Can match several rows if the same news id was inserted more than once. Title_menu only
	     * checks whether the count is zero.
	     */
	    public Cursor fetchDataByNewsId(String newsid) {
	        return mSqLiteDatabase.query(DB_TABLE, null, KEY_NewsID + "=?",
	                new String[] { String.valueOf(newsid) }, null, null, null);
	    }
	    
	    
}
