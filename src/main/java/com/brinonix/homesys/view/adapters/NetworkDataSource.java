package com.brinonix.homesys.view.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and writes the network-change records of network.db. open() must be called before
 * insertErrorDB or loadNetWorks, because db stays null until then.
 */
public class NetworkDataSource {

	private SQLiteDatabase db;
	private Context context;
	private NetworkDBHelper helper;

	public NetworkDataSource(Context context) {
		this.context = context;
		helper = new NetworkDBHelper(context);
	}

	public void open() throws SQLException {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores one network record; null values are stored as NULL. Returns the new row id, or -1 if
	 * the insert failed.
	 */
	public int insertErrorDB(NetworkItem item) {
		ContentValues values = new ContentValues();
		values.put(NetworkDBHelper.NETWORK_DATE, item.getDate());
		values.put(NetworkDBHelper.NETWORK_ACCOUNT, item.getAccount());
		values.put(NetworkDBHelper.NETWORK_STATUS, item.getStatus());
		values.put(NetworkDBHelper.NETWORK_TYPE, item.getType());
		values.put(NetworkDBHelper.NETWORK_SPEED, item.getSpeed());
		values.put(NetworkDBHelper.NETWORK_STRANGE, item.getStrange());
		return SpeedDataSource.safeLongToInt(db.insert(NetworkDBHelper.TABLE_NAME, null, values));
	}

	/**
	 * All rows, the row read last first.
	 */
	public ArrayList<NetworkItem> loadNetWorks() {
		ArrayList<NetworkItem> items = new ArrayList<NetworkItem>();
		Cursor cursor = db.query(NetworkDBHelper.TABLE_NAME, null, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NetworkItem item = new NetworkItem(context,
						cursor.getString(NetworkDBHelper.INDEX_DATE),
						cursor.getString(NetworkDBHelper.INDEX_ACCOUNT),
						cursor.getString(NetworkDBHelper.INDEX_STATUS),
						cursor.getString(NetworkDBHelper.INDEX_TYPE),
						cursor.getString(NetworkDBHelper.INDEX_SPEED),
						cursor.getString(NetworkDBHelper.INDEX_STRANGE));
				item.setId(cursor.getInt(NetworkDBHelper.INDEX_ID));
				items.add(item);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		Collections.reverse(items);
		return items;
	}
}
