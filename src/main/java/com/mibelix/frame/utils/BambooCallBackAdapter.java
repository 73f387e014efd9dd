/*
 * RequestCallBack base class whose onFailure does nothing, so subclasses only have to implement
 * onSuccess.
 */
package com.mibelix.frame.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class BambooCallBackAdapter extends RequestCallBack<String>{

	@Override
	public void onFailure(HttpException error, String msg) {

	}
	

}
