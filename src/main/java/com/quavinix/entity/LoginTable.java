/*
 * Carries the login reply. The outer object holds success, message and result. Its data field
 * holds another LoginTable with the user's access token, name, phone, money, points and focus
 * count. LoginActivity reads the token from getData() after a successful login and keeps the whole
 * object in MyGlobal.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 登录返回，data 为用户信息
 */
public class LoginTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Read through getData() for the user fields; LoginActivity calls getData().getAccess_token()
	 * on success, so a successful reply needs this set.
	 */
	private LoginTable data;
	private String access_token;
	private String username;
	private String phone;
	/**
	 * Money and points are strings, while focus below is an int.
	 */
	private String money;
	private String integral;
	private int focus;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public LoginTable getData() {
		return data;
	}

	public void setData(LoginTable data) {
		this.data = data;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

}
