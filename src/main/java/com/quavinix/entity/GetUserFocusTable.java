/*
 * Serializable bean with getter/setter pairs that store and return fields unchanged. The outer
 * instance carries success, message and result. Its data field holds a list of further
 * GetUserFocusTable objects, each reusing the same fields for one entry's rsp, rsName, status,
 * star, fee, time and thumbLogo strings.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

public class GetUserFocusTable implements Serializable{
	/**
	 * An unset instance reads as failure, with a null message and result 0.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private String rsp;
	private String focus;
	private String rsName;
	private String openStatus;
	private String commentStar;
	private String orderMonNums;
	private String minSendFee;
	/**
	 * Numeric-looking values such as minSendFee and orderMonNums are stored as strings and never
	 * parsed here.
	 */
	private String minSendTime;
	private String thumbLogo;
	/**
	 * Starts null rather than empty, so a reply without entries leaves getData() returning null
	 * and callers should check before iterating. The getter returns the stored list itself.
	 */
	private List<GetUserFocusTable> data;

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
	public String getThumbLogo() {
		return thumbLogo;
	}
	public void setThumbLogo(String thumbLogo) {
		this.thumbLogo = thumbLogo;
	}
	public List<GetUserFocusTable> getData() {
		return data;
	}
	public void setData(List<GetUserFocusTable> data) {
		this.data = data;
	}


}
