/*
 * Pairs an activity-area id with its display name, both kept as strings behind plain getters and
 * setters.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 活动区域分类
 */
public class AreaClassifies implements Serializable {

	private String actAreaId;
	private String name;

	public String getActAreaId() {
		return actAreaId;
	}

	public void setActAreaId(String actAreaId) {
		this.actAreaId = actAreaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
