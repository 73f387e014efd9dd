/*
 * Gson response body: the inherited BaseInfo fields plus a "Data" JSON array read as a list of
 * EntityContact.
 */
package com.lordalix.bean.data;

import com.google.gson.annotations.SerializedName;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.EntityContact;

import java.util.List;

public class BodyContactList extends BaseInfo {
	
	@SerializedName("Data")
	public List<EntityContact> data;

}
