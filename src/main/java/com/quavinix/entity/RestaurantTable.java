/*
 * Serializable bean with the same outcome fields (success, message, result) and the same
 * store-style string fields as the entry part of CanGuanTable, but without its extra nested lists.
 * The data field holds a list of RestaurantTable entries that each reuse these fields. All
 * accessors store and return values unchanged.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

public class RestaurantTable implements Serializable{
	/**
	 * An unset instance reads as failure, with a null message and result 0.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private String rsp;
	private String logo;
	/**
	 * is_focus and focus are two separate string fields with separate accessors; nothing here
	 * keeps them in step.
	 */
	private String is_focus;
	private String focus;
	private String rsName;
	private String openStatus;
	private String commentStar;
	/**
	 * Counts, fees and times are held as strings and never parsed in this class.
	 */
	private String orderMonNums;
	private String minSendFee;
	private String minSendTime;

	/**
	 * Null until set, so callers must handle a missing list; getData returns the stored list
	 * itself rather than a copy.
	 */
	private List<RestaurantTable> data;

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

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIs_focus() {
		return is_focus;
	}

	public void setIs_focus(String is_focus) {
		this.is_focus = is_focus;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getRsName() {
		return rsName;
	}

	public void setRsName(String rsName) {
		this.rsName = rsName;
	}

	public String getOpenStatus() {
		return openStatus;
	}

	public void setOpenStatus(String openStatus) {
		this.openStatus = openStatus;
	}

	public String getCommentStar() {
		return commentStar;
	}

	public void setCommentStar(String commentStar) {
		this.commentStar = commentStar;
	}

	public String getOrderMonNums() {
		return orderMonNums;
	}

	public void setOrderMonNums(String orderMonNums) {
		this.orderMonNums = orderMonNums;
	}

	public String getMinSendFee() {
		return minSendFee;
	}

	public void setMinSendFee(String minSendFee) {
		this.minSendFee = minSendFee;
	}

	public String getMinSendTime() {
		return minSendTime;
	}

	public void setMinSendTime(String minSendTime) {
		this.minSendTime = minSendTime;
	}

	public List<RestaurantTable> getData() {
		return data;
	}

	public void setData(List<RestaurantTable> data) {
		this.data = data;
	}
	


}
