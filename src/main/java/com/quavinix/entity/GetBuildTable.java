/*
 * Carries a list of buildings. The outer object holds success, message and result. Its data list
 * holds further GetBuildTable entries, each with a bulidId and bulidName.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 楼宇列表
 */
public class GetBuildTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Elements reuse this class; only their id and name fields describe a building.
	 */
	private List<GetBuildTable> data;
	private String bulidId;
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

	public List<GetBuildTable> getData() {
		return data;
	}

	public void setData(List<GetBuildTable> data) {
		this.data = data;
	}

	public String getBulidId() {
		return bulidId;
	}

	public void setBulidId(String bulidId) {
		this.bulidId = bulidId;
	}

	public String getBulidName() {
		return bulidName;
	}

	public void setBulidName(String bulidName) {
		this.bulidName = bulidName;
	}

}
