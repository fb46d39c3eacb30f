/*
 * Holds one crash or diagnostics report as twelve strings plus a numeric id, and turns the strings
 * into a one-element JSON array string through getJsonArray. The constructor fills every string
 * field; the id is set separately through setId and is not written to the JSON.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SendData {

	// Private Bean Property
	private int _id;
	private String AppName;
	private String Domain;
	private String UserID;
	private String RegistrationId;
	private String Network;
	private String Speed;
	private String Other;
	private String CrashErrorLog;
	private String Brands;
	private String CrashTime;
	private String Ver;
	private String SDK;
	

	Context context;

	public SendData(String AppName, String Domain, String UserID,
			String RegistrationId, String Network, String Speed, String Other,
			String CrashErrorLog, String Brands, String CrashTime, String Ver,
			String SDK) {
	

		this.AppName = AppName;
		this.Domain = Domain;
		this.UserID = UserID;
		this.RegistrationId = RegistrationId;
		this.Network = Network;
		this.Speed = Speed;
		this.Other = Other;
		this.CrashErrorLog = CrashErrorLog;
		this.Brands = Brands;
		this.CrashTime = CrashTime;
		this.Ver = Ver;
		this.SDK = SDK;
		
	}


	
	/**
	 * Builds a JSON object and wraps its text in brackets, e.g. [{"AppName":...,"SDK":...}].
	 * RegistrationId is written under the key DeviceToken. With org.json, putting a null value
	 * removes the key, so a null field is left out of the output rather than written as null.
	 */
	public String getJsonArray(){
		JSONObject object = new JSONObject();
		try {
			 object.put("AppName", AppName);
	            object.put("Domain", Domain);
	            object.put("UserID", UserID);
	            object.put("DeviceToken", RegistrationId);
	            object.put("Network", Network);
	            object.put("Speed", Speed);
	            object.put("Other", Other);
	            object.put("CrashErrorLog", CrashErrorLog);
	            object.put("Brands", Brands);
	            object.put("CrashTime", CrashTime);
	            object.put("Ver", Ver);
	            object.put("SDK", SDK);
	         
		} catch (Exception e) {
			Log.d("Taylor", e.toString());
		}

		return "["+object.toString()+"]";
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	

}
