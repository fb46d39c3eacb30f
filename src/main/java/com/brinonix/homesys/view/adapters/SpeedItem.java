/*
 * Plain value holder for one speed record: the constructor fixes account, date and speed, and the
 * database row id is set afterwards through setId, as loadSpeeds does after reading each row.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;

public class SpeedItem {

	// Private Bean Property
	private int _id;
	private String date;
	private String account;
	private String speed;
	

	Context context;

	public SpeedItem(Context context, String account, String date, String speed) {
		this.context = context;

		this.account = account;
		this.date = date;
		this.speed = speed;
		
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	public String getSpeed() {
		return speed;
	}

	
	public String getAccount() {
		return account;
	}

}
