/*
 * Value object for one row of the network table: six text fields from the constructor plus an id
 * that the constructor does not take and setId supplies.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;

public class NetworkItem {
    /**
     * Stays 0 until setId; NetworkDBAdapter uses it as the item id and NetworkDBHelper.deleteData
     * as the row to delete.
     */
    private int _id;
    private String date;
	private String account;
	private String status;
	private String type;
	/**
	 * Parsed as a float for the rating bar in NetworkDBAdapter.
	 */
	private String strange;
	private String speed;
	Context context;
	
	public NetworkItem(Context context, String date, String account, String status, String type, String speed, String strange) {
		this.context=context;
		this.date=date;
		this.account = account;
		this.status= status;
		this.type = type;
		this.speed = speed;
		this.strange = strange;
	}
	public int getId(){return _id;}
	public void setId(int id){_id=id;}
	public String getDate(){
		return date;
	}
	
	public String getAccount(){
		return account;
	}
	
	public String getSpeed(){
		return speed;
	}
	
	public String getStrange(){
		return strange;
	}
	
	public String getStatus(){
		return status;
	}
	
	public String getType(){
		return type;
	}
}
