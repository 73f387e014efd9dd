/*
 * Shared helpers: a network check that shows a toast when offline, one lazily created HttpUtils
 * for all callers, and a hex MD5 of the user code followed by the amount.
 */
package com.lordalix.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import java.security.MessageDigest;

public class Tools {
	private static HttpUtils httpUtils;

	/** 检查网络，不可用时提示用户 */
	public static boolean checkNetwork(Context context) {
		boolean connected = CheckConnectNet.isNetworkConnected(context);
		if (!connected) {
			Toast.makeText(context, "网络不可用，请检查网络设置！", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}

	/** 全局共用一个HttpUtils */
	public static synchronized HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 * 充值校验串：UCode + 金额 拼接后的MD5（小写十六进制），后台用它校验充值请求
	 */
	public static String getRecharge(String UCode, String money) {
		// Null parts count as empty, so ("u1", null) hashes just "u1".
		String src = (UCode == null ? "" : UCode) + (money == null ? "" : money);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 with %02x gives two lowercase digits per byte, 32 characters
				// for the 16-byte digest. Any failure returns an empty string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
