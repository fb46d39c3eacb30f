/*
 * Brand codes that MobileSDK.Initialize matches; UUNKNOW's 0 matches no branch and yields
 * error_unsupport_factory.
 */
package com.pelneRa.common;

public enum SupportBrandsList {
	UUNKNOW(0),
	HUNT(1),
	AMTK(2);
	
	private final int value;
	
	private SupportBrandsList(int value) {
		this.value = value;
    }
	
	public int GetValue() {
        return value;
    }
}
