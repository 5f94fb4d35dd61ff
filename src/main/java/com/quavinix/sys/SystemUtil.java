/*
 * Static helpers for the app's version name and for console output.
 */
package com.quavinix.sys;

import android.content.Context;

/**
 * 系统信息与调试输出
 */
public class SystemUtil {

	/**
	 * 取当前应用的版本名(versionName)，取不到返回""
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static void sysOut(String str) {
		System.out.println(str);
	}
}
