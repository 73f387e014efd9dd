/*
 * Phone-number helpers: one checks the format, the other masks the middle four digits.
 */
package com.mibelix.frame.utils;

import android.text.TextUtils;

public class RegularUtils {
	/**
	 * Exactly eleven digits starting with 1. "13800000000" matches; ten or twelve digits do not.
	 */
	private static final String mfPhoneRegular = "^(1)\\d{10}$";

	/**
	 * 验证手机号是否有效
	 */
	public static boolean regPhone(String phone) {
		if (phone != null && !"".equals(phone)) {
			if (phone.matches(mfPhoneRegular))
				return true;
		}
		return false;
	}
	
	/**
	    * 用指定规则替换手机号的中间四位,注意括号必须是英文括号  
	    * @param phone 要替换的手机号码  
	    * @return String 替换后的结果 
	    */  
	   public static String replacePhone(String phone) {  
	       if(TextUtils.isEmpty(phone)){
	    	   return "";
	       }
	       // Keeps the first 3 of 7 captured digits and the last 4 of the next group:
	       // "13812345678" becomes "138****5678". A string with no run of 11 digits comes back
	       // unchanged.
	       String tempPhoneNum = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");  
	       return tempPhoneNum;  
	   }  

}
