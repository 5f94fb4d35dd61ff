/*
 * Carries the user's delivery addresses. The outer object holds success, message and result. Its
 * data list holds further GetAddressTable entries, each describing one address with its id,
 * default flag, text, two phone numbers and building name.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表
 */
public class GetAddressTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Elements are the same type as the envelope; read the address fields from the elements, not
	 * from the outer object.
	 */
	private List<GetAddressTable> data;
	private String addressId;
	/**
	 * Kept as a string rather than a boolean, so callers compare it as text to find the default
	 * address.
	 */
	private String isDefault;
	private String address;
	private String phone;
	private String backupPhone;
	/**
	 * The field keeps this spelling, and its getter and setter match it.
	 */
	private String bulidName;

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

	public List<GetAddressTable> getData() {
		return data;
	}

	public void setData(List<GetAddressTable> data) {
		this.data = data;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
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

	public String getBulidName() {
		return bulidName;
	}

	public void setBulidName(String bulidName) {
		this.bulidName = bulidName;
	}

}
