/*
 * Chinese user-facing messages for network failure, timeout and generic exceptions.
 */
package com.quavinix.entity;

public class NetError {
	public static final String NONETWORK = "你的网络环境出现异常，请检查网络！";
	public static final String TIMEOUT = "网络连接超时！";
	public static final String EXCEPTION = "出现异常！";
}
