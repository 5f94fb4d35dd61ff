/*
 * Login type codes held as the strings "0", "1" and "2", plus one constant whose value is its own
 * name.
 */
package com.quavinix.finals;

public class FinalLoginType {
	// 普通账号登录
	public static final String Account = "0";
	// QQ登录
	public static final String QQ = "1";
	// 微博登录
	public static final String WeiBo = "2";
	public static final String LoginType = "LoginType";
}
