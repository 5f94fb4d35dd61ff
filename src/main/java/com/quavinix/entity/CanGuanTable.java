/*
 * Mutable Serializable bean with a getter and setter per field and no other logic, so values go in
 * and come out only through those accessors. One instance can hold both outcome fields (success,
 * message, result) and per-item string fields. It nests more instances of its own type through
 * resList and data, so one tree of these objects can carry a top-level reply plus a list of
 * entries.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

public class CanGuanTable implements Serializable {
	/**
	 * Starts false, and message starts null, so an instance nobody filled in reads as an
	 * unsuccessful result with no text; result starts at 0.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private String rsp;
	private String logo;
	private String is_focus;
	private String focus;
	private String rsName;
	private String openStatus;
	private String commentStar;
	private String orderMonNums;
	private String minSendFee;
	private String minSendTime;
	/**
	 * Both this list and data reuse this class, so each element carries the same full set of
	 * fields. The getters hand back the stored references themselves, not copies, so edits made
	 * through them change this object.
	 */
	private List<CanGuanTable> resList;
	private CanGuanTable data;
	/**
	 * Java serialization writes these nested objects too, so their runtime values must also be
	 * Serializable or writing this bean throws NotSerializableException.
	 */
	private List<AreaClassifies> areaClassifies;
	private List<Cats> cats;
	private GetNoFinishOrderTable noFinishOrder;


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
	public List<CanGuanTable> getResList() {
		return resList;
	}
	public void setResList(List<CanGuanTable> resList) {
		this.resList = resList;
	}
	public CanGuanTable getData() {
		return data;
	}
	public void setData(CanGuanTable data) {
		this.data = data;
	}
	public List<AreaClassifies> getAreaClassifies() {
		return areaClassifies;
	}
	public void setAreaClassifies(List<AreaClassifies> areaClassifies) {
		this.areaClassifies = areaClassifies;
	}
	public List<Cats> getCats() {
		return cats;
	}
	public void setCats(List<Cats> cats) {
		this.cats = cats;
	}
	public GetNoFinishOrderTable getNoFinishOrder() {
		return noFinishOrder;
	}
	public void setNoFinishOrder(GetNoFinishOrderTable noFinishOrder) {
		this.noFinishOrder = noFinishOrder;
	}



}
