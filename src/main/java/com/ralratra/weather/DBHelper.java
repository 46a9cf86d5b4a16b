/*
 * Opens the city database at DBManager's path read-only and reuses the connection until close; it
 * creates no tables.
 */
package com.ralratra.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the city database that DBManager copies; it creates nothing. */
public class DBHelper {
	private SQLiteDatabase db;

	public DBHelper(Context context) {
	}

	public SQLiteDatabase getReadableDatabase() {
		// Reopens the database when it was never opened or was closed elsewhere, so callers may
		// close it and ask again.
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME,
					null, SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}

	public void close() {
		if (db != null) {
			db.close();
			// Cleared so that the next getReadableDatabase opens the database afresh.
			db = null;
		}
	}
}
