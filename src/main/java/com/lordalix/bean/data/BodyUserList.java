/*
 * Gson response body: the inherited BaseInfo fields plus a "Data" JSON array read as a list of
 * EntityUser.
 */
package com.lordalix.bean.data;

import com.google.gson.annotations.SerializedName;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.EntityUser;

import java.util.List;

public class BodyUserList extends BaseInfo{
	
	@SerializedName("Data")
	public List<EntityUser> data;

}
