/*
 * Opens the SQLite database behind the users provider and creates its single users table.
 */
package com.syvanex.busforpassengers.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBSQLite extends SQLiteOpenHelper {
	private static final String TAG = "===DBSQLite===";

	/**
	 * The database name and version always come from UsersMetaData.
	 */
	public DBSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, UsersMetaData.DATABASE_NAME, null, UsersMetaData.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("DatabaseHelper", "create table: " + UsersMetaData.UserTableMetaData.SQL_CREATE_TABLE);
		db.execSQL(UsersMetaData.UserTableMetaData.SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the users table and recreates it empty, so stored rows are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS " + UsersMetaData.UserTableMetaData.TABLE_NAME);
		onCreate(db);
		Log.i(TAG, "oldVersion=" + oldVersion + ":newVersion=" + newVersion);
	}
}
