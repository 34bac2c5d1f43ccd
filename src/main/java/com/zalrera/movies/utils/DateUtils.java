/*
 * Formats the current date, in the default time zone, as an eight-digit year-month-day string such
 * as "20240115", and logs it at error level.
 */
package com.zalrera.movies.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	public static String getDate(){
		String date = ""; 
		Date currDate = Calendar.getInstance().getTime();
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyyMMdd");
        date = formatter.format(currDate);
        
		Log.e("DateUtils", "date = " + formatter.format(currDate));
        
        return date;
	}

}
