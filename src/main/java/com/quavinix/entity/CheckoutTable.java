/*
 * Serializable bean holding a reply's outcome (success, message, result, errStatus) alongside
 * order and trade text fields, each exposed through a plain getter and setter with no checks. The
 * data field nests another CheckoutTable, so the same field set can appear both at the outer level
 * and inside it.
 */
package com.quavinix.entity;

import java.io.Serializable;

public class CheckoutTable implements Serializable {
	/**
	 * These defaults mean an unfilled instance reports failure, with a null message and result 0.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private String errStatus;
	private String orderno;
	/**
	 * Amounts and identifiers here are all kept as strings; nothing in this class parses or
	 * validates them, so callers must convert them before doing arithmetic.
	 */
	private String totle_fee;
	private String account_money;
	private String trade_id;
	private String trade_content;
	private String callback;
	private CheckoutTable data;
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
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getTotle_fee() {
		return totle_fee;
	}
	public void setTotle_fee(String totle_fee) {
		this.totle_fee = totle_fee;
	}
	public String getAccount_money() {
		return account_money;
	}
	public void setAccount_money(String account_money) {
		this.account_money = account_money;
	}
	public String getTrade_id() {
		return trade_id;
	}
	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
	}
	public String getTrade_content() {
		return trade_content;
	}
	public void setTrade_content(String trade_content) {
		this.trade_content = trade_content;
	}
	public String getCallback() {
		return callback;
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public CheckoutTable getData() {
		return data;
	}
	public void setData(CheckoutTable data) {
		this.data = data;
	}
}
