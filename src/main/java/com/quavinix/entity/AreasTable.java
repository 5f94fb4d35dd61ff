/*
 * Carries a list of areas. The outer object holds success, message and result. Its data list holds
 * further AreasTable entries, each using only area_name and latlng.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 区域列表
 */
public class AreasTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Each element reuses this class; in an element, the envelope fields keep their defaults
	 * unless set.
	 */
	private List<AreasTable> data;
	private String latlng;
	private String area_name;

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

	public List<AreasTable> getData() {
		return data;
	}

	public void setData(List<AreasTable> data) {
		this.data = data;
	}

	public String getLatlng() {
		return latlng;
	}

	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

}
