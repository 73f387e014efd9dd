/*
 * Gson response body: the inherited BaseInfo fields plus a "Data" JSON object read as one
 * EntityCenter.
 */
package com.lordalix.bean.data;

import com.google.gson.annotations.SerializedName;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.EntityCenter;

public class BodyUserCenter extends BaseInfo{
	
	@SerializedName("Data")
	public EntityCenter data;

}
