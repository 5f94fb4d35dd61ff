/*
 * Reads and writes string values in one private SharedPreferences file. Typed getters for the
 * access token, client id, location and city code pass each stored value through
 * DisplayUtil.chgParamsValue before returning it.
 */
package com.quavinix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShared {

	/**
	 * 读数据
	 * 
	 * @param activity
	 *            用于读取SharedPreferences的上下文
	 * @param variable
	 *            待读变量的名字
	 */
	public static String getData(android.content.Context activity,
			String variable) {// 读取
		SharedPreferences remember = activity.getSharedPreferences("123wmw", Context.MODE_PRIVATE);
		String val = remember.getString(variable, null);
		// A missing key comes back as an empty string rather than null, so callers never see null.
		if (val == null)
			val = "";
		return val;
	}

	// 写数据
	public static void setData(android.content.Context activity, String key,
			String value) {
		SharedPreferences remember = activity.getSharedPreferences("123wmw", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = remember.edit();
		e.putString(key, value);
		// commit writes synchronously, so the value is saved before setData returns.
		e.commit();
	}
	public static String getAccessToken(android.content.Context mContext) {
		return DisplayUtil.chgParamsValue(getData(mContext, "access_token"));
	}

	public static String getClientId(android.content.Context mContext) {
		return DisplayUtil.chgParamsValue(getData(mContext, "clientId"));
	}
	public static String getLatLng(android.content.Context mContext) {
		return DisplayUtil.chgParamsValue(getData(mContext, "latlng"));
	}

	public static String getCityCode(android.content.Context mContext) {
		return DisplayUtil.chgParamsValue(getData(mContext, "cityCode"));
	}
}
