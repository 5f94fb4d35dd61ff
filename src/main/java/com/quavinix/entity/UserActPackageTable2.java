/*
 * Lists the gift packages usable when placing an order. An outer instance carries the status
 * fields and a data list, whose entries are the same class carrying pac_id, name, nums and price.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 下单可用礼包
 */
public class UserActPackageTable2 implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	private List<UserActPackageTable2> data;
	/**
	 * Identifier kept as text exactly as given.
	 */
	private String pac_id;
	private String name;
	/**
	 * Count and price are strings as well, so any arithmetic on them needs parsing first.
	 */
	private String nums;
	private String price;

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

	public List<UserActPackageTable2> getData() {
		return data;
	}

	public void setData(List<UserActPackageTable2> data) {
		this.data = data;
	}

	public String getPac_id() {
		return pac_id;
	}

	public void setPac_id(String pac_id) {
		this.pac_id = pac_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
