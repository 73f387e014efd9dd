/*
 * Rebuilds the stored user info by reading the JSON saved under "userinfo" through SharedPreUtils
 * and parsing it with Gson.
 */
package com.lordalix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lordalix.bean.UserInfo;
import com.lordalix.bean.UserInfoTotal;

public class GetUserInfoObject {
	public static UserInfo getObject(Context mContext){
		String json = SharedPreUtils.getInfo(mContext, "userinfo");
		Gson g = new Gson();
		UserInfoTotal uit = g.fromJson(json, UserInfoTotal.class);
		// A missing key reads as an empty string, which Gson parses to null, so an empty UserInfo
		// is returned in that case.
		return uit == null ? new UserInfo() : uit.Data;
	}
}
