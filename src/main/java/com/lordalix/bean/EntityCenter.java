/*
 * Gson fills the user model from the UIModel key and the course list from the CList key.
 */
package com.lordalix.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityCenter {
    @SerializedName("UIModel")
    public EntityUserModel uModel;
    @SerializedName("CList")
    public List<ClassInfo> cLists;
}
