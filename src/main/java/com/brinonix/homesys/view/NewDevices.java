package com.brinonix.homesys.view;

import java.util.ArrayList;

public class NewDevices {
	/**
	 * The list is held and returned by reference, so callers share it.
	 */
	public ArrayList<AddDevices> addDevicesArray;

	public NewDevices(ArrayList<AddDevices> addDevicesArray) {
		this.addDevicesArray = addDevicesArray;
	}

	public ArrayList<AddDevices> getDeviceArray() {
		return addDevicesArray;
	}
}
