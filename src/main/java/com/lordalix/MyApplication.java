/*
 * Adds a location client to the chat application and keeps the latest non-null fix in mLocation.
 * getInstance returns the object stored in onCreate, so it is null before the application is
 * created. startLocation starts the client only if it is not already running.
 */
package com.lordalix;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chatuidemo.DemoApplication;

/**
 * 应用入口：在聊天的DemoApplication之上加上定位
 */
public class MyApplication extends DemoApplication {
	private static MyApplication instance;
	/** 最近一次定位结果，未定位时为null */
	public BDLocation mLocation;
	private LocationClient mLocationClient;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					mLocation = location;
				}
			}
		});
	}

	/**
	 * 启动定位
	 */
	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
}
