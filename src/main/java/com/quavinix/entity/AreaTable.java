/*
 * Carries the current-area reply. The outer object holds the success flag, message and result
 * code. Its data field holds another AreaTable whose area and latlng describe the area.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 当前区域
 */
public class AreaTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Same type as the envelope, so the area and latlng values are read from getData(), not from
	 * the outer object.
	 */
	private AreaTable data;
	private String area;
	private String latlng;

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

	public AreaTable getData() {
		return data;
	}

	public void setData(AreaTable data) {
		this.data = data;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLatlng() {
		return latlng;
	}

	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

}
