/*
 * Describes a user entry with a distance and a last login time. Gson fills each field from the key
 * named in its annotation. Because the class is Serializable, instances can be put into an Intent
 * or a Bundle.
 */
package com.lordalix.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityUser implements Serializable {

    /**
     * Fixed, so serialized instances stay readable after the class changes, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -6681348084970651993L;
    @SerializedName("UserInfo_UID")
    public int userInfo_UID;
    @SerializedName("HeadImg")
    public String headImg;
    @SerializedName("UName")
    public String uName;
    /**
     * The sample below sends numbers as quoted strings such as "0.0"; Gson's default number
     * adapters parse such strings into double and int.
     */
    @SerializedName("Distance")
    public double distance; // 距离
    @SerializedName("DateString")
    public String dateString;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("Sex")
    public int sex;
    @SerializedName("LoginTime")
    public String loginTime;// 最后登陆时间
    /*
    "UserInfo_UID": "14",
			"HeadImg": "upimg\/20160409233057202.png",
			"UName": "iOS",
			"Distance": "0.0",
			"DateString": "2016-04-09 23:28",
			"Remark": "",
			"Sex": "1"
     */
}
