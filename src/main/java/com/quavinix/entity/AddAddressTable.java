/*
 * Holds the reply to an add-address request: a success flag that starts false, an optional message
 * and an integer result code, each with a plain getter and setter.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 添加地址返回
 */
public class AddAddressTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;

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

}
