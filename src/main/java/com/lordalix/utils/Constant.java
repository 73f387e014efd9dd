/*
 * Compile-time constants shared across the app: the server base address, endpoint URLs built by
 * appending a method name to it, intent extra keys, a success result code and a gender enum.
 */
package com.lordalix.utils;

public class Constant{
	/**
	 * Every endpoint below is this prefix plus a method name, so it must keep its trailing slash.
	 */
	public static final String BaseUrl = "http://203.0.113.10:89/WebServer/WebServerApi.ashx/";
	public interface IntentResult {
		public static final String STRING = "String";
		public static final String RESULT = "result";
		public static final String OBJ = "object";
		public static final String ID = "id";
	}
	public interface RESULT_CODE{
		public static final String OK = "2002";
	}
	public interface User{
		public static final String UpdateImgList = BaseUrl+"UpdateImgList";
		public static final String GetUserInfo = BaseUrl+"GetUserInfo";
		public static final String GetUserList = BaseUrl+"GetUserList";
		
	}
	public interface Find{
		public static final String NearbyPeo = BaseUrl+"NearbyPeo";
		public static final String Shake = BaseUrl+"Shake";
	}
	public enum Gender{
		/**
		 * Each constant pairs a numeric type code (0, 1 or 2) with its display label, read through
		 * getType and getDisplayName.
		 */
		ALL(0,"全部"),MAN(1,"男"),WOMEN(2,"女");
		private int type;
		private String name;
		private Gender(int type,String name){
			this.type = type;
			this.name = name;
		}
		public int getType(){
			return type;
		}
		public String getDisplayName(){
			return name;
		}
	}
}
