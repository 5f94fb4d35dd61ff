/*
 * Carries the recharge reply in two levels. The outer object holds success, message, result and
 * errStatus. Its data field holds another RechargeTable with the trade id and callback values.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 充值返回，errStatus 为 1 表示需要绑定手机
 */
public class RechargeTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Sits on the outer object next to result rather than inside data, and is a string, so "1" is
	 * compared as text.
	 */
	private String errStatus;
	/**
	 * trade_id and callback are read from getData(); the outer object's copies of those fields
	 * stay unset.
	 */
	private RechargeTable data;
	private String trade_id;
	private String callback;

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

	public String getErrStatus() {
		return errStatus;
	}

	public void setErrStatus(String errStatus) {
		this.errStatus = errStatus;
	}

	public RechargeTable getData() {
		return data;
	}

	public void setData(RechargeTable data) {
		this.data = data;
	}

	public String getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

}
