/*
 * Holds one user profile, such as the UIModel part of EntityCenter. Gson fills each field from the
 * key named in its annotation. UID, Money, Sex and Age are parsed as numbers rather than kept as
 * strings.
 */
package com.lordalix.bean;

import com.google.gson.annotations.SerializedName;

public class EntityUserModel {
    @SerializedName("UID")
    public int uID;
    @SerializedName("UName")
    public String uName;
    @SerializedName("HeadImg")
    public String headImg;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("Money")
    public double money;
    @SerializedName("ULoginID")
    public String uLoginID;
    @SerializedName("Office")
    public String office;
    @SerializedName("Sex")
    public int sex;
    @SerializedName("City_CID")
    public String city_CID;
    @SerializedName("Age")
    public int age;
    @SerializedName("OpenID")
    public String openID;
    /**
     * ImgList stays one raw string, and nothing here splits it into separate image paths.
     */
    @SerializedName("ImgList")
    public String imgList;
}
