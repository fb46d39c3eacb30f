/*
 * Holds a name and two part-arm mode strings, set once in the constructor and read through
 * getters, with no setters.
 */
package com.brinonix.homesys.view;

public class Settings {
	
	//Setting variables
	private String name;
	private String partarm1_mode;
	private String partarm2_mode;
	
	//Class constructor
	public Settings(String name, String partarm1_mode, String partarm2_mode){
		this.name = name;
		this.partarm1_mode = partarm1_mode;
		this.partarm2_mode = partarm2_mode;
	}
	
	public String getName() {
		return name;
	}

	public String getPartarm1_mode() {
		return partarm1_mode;
	}

	public String getPartarm2_mode() {
		return partarm2_mode;
	}

}
