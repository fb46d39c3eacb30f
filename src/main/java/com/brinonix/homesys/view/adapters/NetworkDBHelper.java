/*
 * Owns the SQLite database network.db with one table, network, whose seven columns are an
 * autoincrement id and six text fields. The INDEX_ constants give each column's position in the
 * create statement for reading cursors by index. Upgrading drops and recreates the table, losing
 * all rows; dropTable does the same on demand, and deleteData removes one row by id. Both helpers
 * open the writable database and close it when done.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NetworkDBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "network";
	
	public static final String _ID = "_id";
	public static final String NETWORK_DATE = "date";
	public static final String NETWORK_ACCOUNT = "account";
	public static final String NETWORK_STATUS = "status";
	public static final String NETWORK_TYPE = "type";
	public static final String NETWORK_SPEED = "speed";
	public static final String NETWORK_STRANGE = "strange";
	
	private static final String DATABASE_NAME = "network.db";
	/**
	 * Raising this makes onUpgrade run, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "( " +
			_ID + " integer primary key autoincrement, " + NETWORK_DATE + " text, " +
			NETWORK_ACCOUNT + " text, "+ NETWORK_STATUS + " text, "+ NETWORK_TYPE + " text, "+ NETWORK_SPEED + " text, "+ NETWORK_STRANGE + " text);";

	/**
	 * Positions follow the column order in DATABASE_CREATE, _id at 0 through strange at 6;
	 * reordering the columns requires changing these.
	 */
	public static final int INDEX_ID = 0;
	public static final int INDEX_DATE = INDEX_ID + 1;
	public static final int INDEX_ACCOUNT = INDEX_ID + 2;
	public static final int INDEX_STATUS = INDEX_ID + 3;
	public static final int INDEX_TYPE = INDEX_ID + 4;
	public static final int INDEX_SPEED = INDEX_ID + 5;
	public static final int INDEX_STRANGE = INDEX_ID + 6;
	
	private static String TAG = NetworkDBHelper.class.getSimpleName();

	public NetworkDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// IF EXISTS lets this run even when the table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		public void dropTable() {
			SQLiteDatabase db=getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			onCreate(db);
			// Closes the helper's connection; the next getWritableDatabase call opens it again.
			db.close();
		}
		public void deleteData(NetworkItem item){
			SQLiteDatabase db=getWritableDatabase();
			// Matches the item's _id through a bound parameter; an item whose id was never set has
			// 0, which SQLite autoincrement never assigns, so nothing is deleted.
			db.delete(TABLE_NAME, "_id = ?", new String[] { Integer.toString(item.getId())});
			db.close();
		}
}
