/*
 * Creates and manages the speed.db SQLite file, which holds one table, speed, whose rows store a
 * date, an account and a speed as text under an autoincrement _id. The INDEX_ constants give the
 * column positions in the create statement, and SpeedDataSource relies on them when reading
 * cursors; deleteData and dropTable each open and close their own writable handle.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SpeedDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "speed";
	public static final String _ID = "_id";

	/**
	 * These positions must stay in step with the column order in DATABASE_CREATE: _id 0, date 1,
	 * account 2, speed 3.
	 */
	public static final int INDEX_ID = 0;
	public static final int INDEX_DATE = 1;
	public static final int INDEX_ACCOUNT = 2;
	public static final int INDEX_SPEED = 3;
	

	public static final String SPEED_DATE = "date";
	public static final String SPEED_ACCOUNT = "account";
	public static final String SPEED_SPEED = "speed";
	
	
	
	private static final String DATABASE_NAME = "speed.db";
	private static String TAG = SpeedDBHelper.class.getSimpleName();

	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "( " + _ID
			+ " integer primary key autoincrement, date text, account text, speed text);";
	
	
	

	public void deleteData(SpeedItem item) {
		SQLiteDatabase db = getWritableDatabase();
		String selection = SpeedDBHelper._ID + " = ?";
		String where_fields[] = { Integer.toString(item.getId()) };

		db.delete(SpeedDBHelper.TABLE_NAME, selection, where_fields);
		db.close();

	}
	
	
	public void dropTable(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
		db.close();
	}

	public SpeedDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Raising DATABASE_VERSION triggers this on the next open, and it discards every stored row by
	 * dropping and recreating the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
