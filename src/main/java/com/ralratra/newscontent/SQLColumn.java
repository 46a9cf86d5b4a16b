/*
 * SQLite helper for a "column" table of news sections; each row stores a section id, a name and
 * three text flags (hidden, ispic, takepart). On first creation the table is seeded with six
 * sections, and a version upgrade drops and reseeds it. open() must be called first, because every
 * query and write method goes through the mSqLiteDatabase it assigns. Lookups match by section id,
 * by name or by the _id key, always with bound "=?" arguments.
 */
package com.ralratra.newscontent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SQLColumn extends SQLiteOpenHelper {

	/**
	 * "_id", declared INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves
	 * it out.
	 */
	public static final String KEY_ID = BaseColumns._ID;// 内容提供者需要的唯一标识
	public static final String KEY_VISIBIITY = "visibity";
	public static final String KEY_ColumnID = "columnid";// 栏目id
	public static final String KEY_ColumnName = "columnname";// 栏目名称
	public static final String KEY_Hidden = "hidden";// 判断是否应该出现
	public static final String KEY_IsPic = "ispic";// 判断栏目是不是图片
	public static final String KEY_TakePart = "takepart";// 判断栏目是否编辑过

	/**
	 * Raising this runs onUpgrade, which discards every edited or added row.
	 */
	private static final int DB_VERSION = 1; // 数据库版本
	private static final String DB_NAME = "sql_column.db";// 数据库名字
	private static final String DB_TABLE = "column"; // 数据库表格

	/**
	 * All flags are TEXT, so callers store and compare strings such as '1' and '0', not integers.
	 */
	private static final String CREATE_DB = " CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ColumnID
			+ " TEXT," + KEY_ColumnName + " TEXT," + KEY_Hidden + " TEXT,"
			+ KEY_IsPic + " TEXT," + KEY_TakePart + " TEXT)";

	// 初始化数据库
	private static final String TEST_INSERT1 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+ KEY_TakePart + ")" + " VALUES" + "('1','辽媒头条', '1', '1','0')";
	
	private static final String TEST_INSERT2 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+KEY_TakePart + ")" + " VALUES" + "('19','新闻', '1', '1','0')";
	private static final String TEST_INSERT3 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+KEY_TakePart + ")" + " VALUES" + "('12','正能量', '1', '1','0')";
	private static final String TEST_INSERT4 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+KEY_TakePart + ")" + " VALUES" + "('11','时评', '1', '0','0')";
	private static final String TEST_INSERT5 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+KEY_TakePart + ")" + " VALUES" + "('4','文体', '1', '1','0')";
	private static final String TEST_INSERT6 = " INSERT INTO " + DB_TABLE
			+ "(" + KEY_ColumnID + "," + KEY_ColumnName + "," + KEY_Hidden + ","
			+ KEY_IsPic + ","+KEY_TakePart + ")" + " VALUES" + "('20','图片', '1', '1','0')";

	private SQLiteDatabase mSqLiteDatabase;

	public SQLColumn(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DB);
		db.execSQL(TEST_INSERT1);
		db.execSQL(TEST_INSERT2);
		db.execSQL(TEST_INSERT3);
		db.execSQL(TEST_INSERT4);
		db.execSQL(TEST_INSERT5);
		db.execSQL(TEST_INSERT6);
	}

	/**
	 * Drops the column table, so onCreate makes it again with the six seed rows only.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
	}

	public void open() {
		mSqLiteDatabase = getWritableDatabase();
	}

	/**
	 * data needs five entries in order columnid, name, hidden, ispic, takepart; fewer throws
	 * ArrayIndexOutOfBoundsException. Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insertData(String[] data) {
		ContentValues insertValues = new ContentValues();
		insertValues.put(KEY_ColumnID, data[0]);
		insertValues.put(KEY_ColumnName, data[1]);
		insertValues.put(KEY_Hidden, data[2]);
		insertValues.put(KEY_IsPic, data[3]);
		insertValues.put(KEY_TakePart, data[4]);

		return mSqLiteDatabase.insert(DB_TABLE, KEY_ID, insertValues);
	}

	/**
	 * Removes every row with that section id and returns true when at least one was deleted.
	 */
	public boolean deletecolumn(String Columnid) {
		return mSqLiteDatabase.delete(DB_TABLE, KEY_ColumnID + "=?",
				new String[] { String.valueOf(Columnid) }) > 0;
	}

	/**
	 * Overwrites all five fields of rows matching Columnid, so data[0] may also change the section
	 * id itself.
	 */
	public boolean updatecolumn(String Columnid, String[] data) {
		this.getWritableDatabase();
		ContentValues updataValues = new ContentValues();
		updataValues.put(KEY_ColumnID, data[0]);
		updataValues.put(KEY_ColumnName, data[1]);
		updataValues.put(KEY_Hidden, data[2]);
		updataValues.put(KEY_IsPic, data[3]);
		updataValues.put(KEY_TakePart, data[4]);
		return mSqLiteDatabase.update(DB_TABLE, updataValues, KEY_ColumnID
				+ "=?", new String[] { String.valueOf(Columnid) }) > 0;
	}
	
	/**
	 * Matches on the section name rather than its id, and changes only the hidden flag.
	 */
	public boolean updatecolumnvisibility(String ColumnName, String hidden) {
		this.getWritableDatabase();
		ContentValues updataValues = new ContentValues();
		updataValues.put(KEY_Hidden, hidden);
		return mSqLiteDatabase.update(DB_TABLE, updataValues, KEY_ColumnName
				+ "=?", new String[] { String.valueOf(ColumnName) }) > 0;
	}

	/**
	 * Changes a row's primary key from _id to num; returns true only when a row with _id was
	 * found.
	 */
	public boolean update_id(String _id, String num) {
		this.getWritableDatabase();
		ContentValues updataValues = new ContentValues();
		updataValues.put(KEY_ID, num);
		return mSqLiteDatabase.update(DB_TABLE, updataValues, KEY_ID + "=?",
				new String[] { String.valueOf(_id) }) > 0;
	}

	/**
	 * Every column of every row, with no ORDER BY, so SQL guarantees no particular order; the
	 * caller must close the cursor.
	 */
	public Cursor fetchAllData() {
		return mSqLiteDatabase.query(DB_TABLE, null, null, null, null, null,
				null);
	}

	public Cursor fetchDataByColumnId(String ColumnID) {
		return mSqLiteDatabase.query(DB_TABLE, null,
				KEY_ColumnID + "=?", new String[] { String.valueOf(ColumnID) },
				null, null, null);

	}
}
