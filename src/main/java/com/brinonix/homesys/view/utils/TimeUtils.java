/*
 * Splits a duration in seconds into its hour, minute and second parts and returns each as a
 * string; for example, 7384 gives "2", "3" and "4".
 */
package com.brinonix.homesys.view.utils;

public class TimeUtils {
	
	public static String getHours(long seconds) {
		long hours = 0;
		if (seconds >= 3600) {
			// Counts whole hours; any duration under 3600 gives 0.
			hours = seconds/3600; 
		}
		return hours+"";
	}
	
	public static String getMins(long seconds) {
		long mins = 0;
		if (seconds >= 3600) {
			// Gives the minutes left after the whole hours: 7384 % 3600 = 184, and 184 / 60 = 3.
			mins = (seconds % 3600) / 60;
		} else {
			mins = seconds/60;
		}
		return mins+"";
	}
	
	public static String getSeconds(long seconds) {
		long ret = 0;
		// Exactly 3600 takes the else branch, where 3600 % 60 = 0.
		long remainder = seconds%3600;
		if(seconds > 3600) { // >1hr
			if(remainder ==0){
				ret = 0;
			}
			else if(remainder >= 60) {
				ret = remainder % 60;
				ret = (ret == 0)?(0):(ret);
			}
			else {
				ret = remainder;
			}
		} else { // <1 hr
			ret = seconds % 60;
			ret = (ret == 0)?(0):(ret);
		}
		return ret+"";
	}

}
