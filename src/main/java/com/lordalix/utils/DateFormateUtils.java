/*
 * Turns dates into digit-only timestamps and second counts into clock-style strings.
 */
package com.lordalix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormateUtils {
	public static String dateFormate(Date date){
		 // This gives a 17-digit stamp down to milliseconds, and a null date falls back to the
		 // current time.
		 SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		 String time = df.format(date != null ? date : new Date());
		 return time;
	}
	// Formats a duration in seconds as mm:ss
	public static String intToString(int duration) {
		String time;
		 int tempM = duration/60;
		 int tempS = duration%60;
		 // Each part below 10 gets a leading zero, so 125 splits into 2 and 5 and gives "02:05";
		 // minutes are not capped, so 3600 gives "60:00".
		 if (tempM>9) {
		  if (tempS>9) {
		    time = tempM+":"+tempS;
		  }else {
		    time = tempM+":0"+tempS;
		  }
		 }else {
		  if (tempS>9) {
		    time = "0"+tempM+":"+tempS;
		  }else {
		    time = "0"+tempM+":0"+tempS;
		  }
		 }
		 return time;
		}
}
