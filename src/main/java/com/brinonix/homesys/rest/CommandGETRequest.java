/*
 * Sends a GET asking a gateway to play a stored command key on one of its subdevices, and returns
 * the reply parsed as GenericResponse.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class CommandGETRequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private int gatewayId;
	private int subdevice_id;
	private int key;

	public CommandGETRequest(int gatewayId,int subdevice_id,int key){
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.subdevice_id  = subdevice_id;
		this.key = key;

	}


	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		// Example: gateway 3, subdevice 12 and key 5 give baseUri/gateway/3/irrtcmd/12/play/5; %s
		// accepts the int arguments once they are boxed.
		return getRestTemplate().getForObject(
				String.format(HomeSysApplication.baseUri +"/gateway/%s/irrtcmd/%s/play/%s", gatewayId,subdevice_id, key),
				GenericResponse.class);
	}

	public String createCacheKey() {
		return null;
	}

}
