/*
 * Gson maps the JSON keys UID, ULoginID, UName and HeadImg onto these Java-style fields, and reads
 * UID as an int.
 */
package com.lordalix.bean;

import com.google.gson.annotations.SerializedName;

public class EntityContact {
    @SerializedName("UID")
    public int uid;
    @SerializedName("ULoginID")
    public String uLoginId;
    @SerializedName("UName")
    public String uName;
    @SerializedName("HeadImg")
    public String headImg;
}
