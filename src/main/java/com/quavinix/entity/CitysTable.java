/*
 * Carries a list of cities. The outer object holds success, message and result. Its data list
 * holds further CitysTable entries, each with a cityCode and cityName.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表
 */
public class CitysTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Elements reuse this class, so a city entry also has envelope fields; only cityCode and
	 * cityName describe the city.
	 */
	private List<CitysTable> data;
	private String cityCode;
	private String cityName;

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

	public List<CitysTable> getData() {
		return data;
	}

	public void setData(List<CitysTable> data) {
		this.data = data;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
