/*
 * Wraps SpeedDBHelper to insert, update and read speed rows as SpeedItem objects. open must be
 * called before insertSpeedDB, updateWineRow or loadSpeeds, since the db field stays null until
 * then; close releases the helper's connection.
 */
package com.brinonix.homesys.view.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class SpeedDataSource {

	private SQLiteDatabase db;
	private Context context;
	private SpeedDBHelper helper;
	private String TAG = SpeedDataSource.class.getSimpleName();

	/**
	 * @param context
	 *            Context for retrieving the db
	 */

	public SpeedDataSource(Context context) {
		this.context = context;
		helper = new SpeedDBHelper(context);
	}

	public void open() throws SQLException {

		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Trims all three strings before storing them and returns the new row id narrowed to int;
	 * SQLiteDatabase.insert returns -1 on failure, and that value passes through unchanged.
	 */
	public int insertSpeedDB(SpeedItem speed) {

		// Create a new map of values, where column names are the keys

		ContentValues values = new ContentValues();
		values.put(SpeedDBHelper.SPEED_ACCOUNT, speed.getAccount().trim());
		values.put(SpeedDBHelper.SPEED_DATE, speed.getDate().trim());
		values.put(SpeedDBHelper.SPEED_SPEED, speed.getSpeed().trim());
		
		
		// Insert the new row, returning the primary key value of the new row
		long newLRowId = db.insert(SpeedDBHelper.TABLE_NAME, null, values);

		return safeLongToInt(newLRowId);

	}

	/**
	 * Applies the given column values to the row whose _id equals rowId and returns how many rows
	 * changed, which is 0 when no row matches.
	 */
	public int updateWineRow(int rowId, ContentValues values) {

		String selection = SpeedDBHelper._ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(rowId) };

		return db.update(SpeedDBHelper.TABLE_NAME, values, selection,
				selectionArgs);

	}

	public ArrayList<SpeedItem> loadSpeeds() {
		ArrayList<SpeedItem> wines = new ArrayList<SpeedItem>();

		String table = SpeedDBHelper.TABLE_NAME;
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		// Null columns, selection and orderBy select every column of every row, so the cursor's
		// column positions match the INDEX_ constants.
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);

		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String account = cursor.getString(SpeedDBHelper.INDEX_ACCOUNT);
				String date = cursor.getString(SpeedDBHelper.INDEX_DATE);
				String speed = cursor.getString(SpeedDBHelper.INDEX_SPEED);
				

				SpeedItem wine = new SpeedItem(context, account, date, speed);
				wine.setId(cursor.getInt(SpeedDBHelper.INDEX_ID));
				
				wines.add(wine);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			// keep the rows read so far
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reverses the order in which the rows came back; when that order is ascending _id, the
		// newest row comes first.
		Collections.reverse(wines);
		return wines;
	}

	/**
	 * Throws rather than truncating: 42 returns 42, while 3000000000 exceeds Integer.MAX_VALUE and
	 * throws IllegalArgumentException.
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(l
					+ " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}

}
