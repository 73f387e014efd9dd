/*
 * Reads and writes boolean flags and strings in one private SharedPreferences file. Every call
 * reopens the file by name through the given Context, and commit saves each write synchronously.
 */
package com.lordalix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreUtils {
	public static final String sharePreName="preferences_liantongxiaowei";
	public static SharedPreferences getSharedPre(Context context){
		return context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
	}
	public static boolean getBoolean(Context context,String name){
		// A missing key reads as false.
		return getSharedPre(context).getBoolean(name, false);
	}
	public static void setBoolean(Context context,String pname,boolean pvalue){
		Editor edit = getSharedPre(context).edit();
		edit.putBoolean(pname, pvalue);
		edit.commit();
	}
	public static void setInfo(Context context,String pname,String pvalue){
		Editor edit = getSharedPre(context).edit();
		edit.putString(pname, pvalue);
		edit.commit();
	}
	public static String getInfo(Context context,String pname){
		// A missing key reads as an empty string, which GetUserInfoObject receives when nothing
		// was saved.
		return getSharedPre(context).getString(pname, "");
	}
}
