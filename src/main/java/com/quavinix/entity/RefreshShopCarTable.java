/*
 * Holds a shopping-cart fee refresh reply as a plain serializable bean. The outer object carries
 * the status fields and a nested instance of the same class in data. That nested instance holds
 * the fee strings and the activInfo list, and each activInfo entry is again this class, read
 * through name, nums and price.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 刷新购物车费用
 */
public class RefreshShopCarTable implements Serializable {

	/**
	 * Stays false until set, so a default-built object reads as failed.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Same type as the outer object, so one class describes both the envelope and its payload; it
	 * is null until set.
	 */
	private RefreshShopCarTable data;
	private List<RefreshShopCarTable> activInfo;
	/**
	 * Fees are kept as text exactly as set; no numeric parsing happens here.
	 */
	private String packFee;
	private String sendAddFee;
	private String totleFee;
	private String name;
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

	public RefreshShopCarTable getData() {
		return data;
	}

	public void setData(RefreshShopCarTable data) {
		this.data = data;
	}

	public List<RefreshShopCarTable> getActivInfo() {
		return activInfo;
	}

	public void setActivInfo(List<RefreshShopCarTable> activInfo) {
		this.activInfo = activInfo;
	}

	public String getPackFee() {
		return packFee;
	}

	public void setPackFee(String packFee) {
		this.packFee = packFee;
	}

	public String getSendAddFee() {
		return sendAddFee;
	}

	public void setSendAddFee(String sendAddFee) {
		this.sendAddFee = sendAddFee;
	}

	public String getTotleFee() {
		return totleFee;
	}

	public void setTotleFee(String totleFee) {
		this.totleFee = totleFee;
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
