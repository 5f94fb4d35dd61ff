/*
 * Carries the pre-order reply in two levels. The outer object holds success, message and result.
 * Its data field holds another PreorderTable with the suggested delivery address, its phone
 * numbers, the send-now and pay-online options, and the list of selectable delivery times.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 预下单返回
 */
public class PreorderTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * The order details sit one level down, so callers read getData() before using address, phone
	 * or time fields.
	 */
	private PreorderTable data;
	private String addressId;
	private String address;
	private String phone;
	private String backupPhone;
	/**
	 * sendNow and payOnline are strings, not booleans, so they are compared as text.
	 */
	private String sendNow;
	private String payOnline;
	private List<PreOrderTime> preOrderTime;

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

	public PreorderTable getData() {
		return data;
	}

	public void setData(PreorderTable data) {
		this.data = data;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBackupPhone() {
		return backupPhone;
	}

	public void setBackupPhone(String backupPhone) {
		this.backupPhone = backupPhone;
	}

	public String getSendNow() {
		return sendNow;
	}

	public void setSendNow(String sendNow) {
		this.sendNow = sendNow;
	}

	public String getPayOnline() {
		return payOnline;
	}

	public void setPayOnline(String payOnline) {
		this.payOnline = payOnline;
	}

	public List<PreOrderTime> getPreOrderTime() {
		return preOrderTime;
	}

	public void setPreOrderTime(List<PreOrderTime> preOrderTime) {
		this.preOrderTime = preOrderTime;
	}

	/**
	 * One choosable delivery slot: z_time is the value shown, and key is the value kept alongside
	 * it for that slot.
	 */
	public static class PreOrderTime implements Serializable {
		private String z_time;
		private String key;

		public String getZ_time() {
			return z_time;
		}

		public void setZ_time(String z_time) {
			this.z_time = z_time;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

}
