/*
 * Describes a user's activity gift packages. The outer instance holds the status fields and a data
 * list whose entries are instances of the same class, filled through name, sendName, the start and
 * end times and status.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户活动礼包，status 为 0 表示未使用
 */
public class UserActPackageTable implements Serializable {

	/**
	 * Defaults to false, with message null, until set.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private List<UserActPackageTable> data;
	private String name;
	private String sendName;
	/**
	 * Times are kept as strings as given; no parsing or range check happens here.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Held as a String, so the unused value from the class comment is the text "0", not an int.
	 */
	private String status;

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

	public List<UserActPackageTable> getData() {
		return data;
	}

	public void setData(List<UserActPackageTable> data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
