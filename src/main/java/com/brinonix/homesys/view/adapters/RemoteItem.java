/*
 * Value object for a remote temperature reading: temperature value and unit as strings, humidity
 * as an int and the device type, with an id set through setId; RemoteTempAdapter shows it as one
 * row.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;

public class RemoteItem {
	
	private int _id;
    private String temp_value;
	/**
	 * Whole-number humidity; RemoteTempAdapter appends " %" when displaying it.
	 */
	private int hum_value;
	private String temp_unit;
	private String device_type;
	Context context;
	
	public RemoteItem( String temp_value, String temp_unit, int hum_value,  String device_type) {
		
		this.temp_value= temp_value;
		this.hum_value = hum_value;
		this.temp_unit = temp_unit;
		this.device_type = device_type;
	}
	public int getId(){return _id;}
	public void setId(int id){_id=id;}
	public String getTemp_value(){
		return temp_value;
	}
	
	public int getHum_value(){
		return hum_value;
	}
	
	public String getTemp_unit(){
		return temp_unit;
	}
	
	public String getDevice_type(){
		return device_type;
	}

}
