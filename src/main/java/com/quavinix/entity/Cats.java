/*
 * Pairs a restaurant category id with its name, both stored as strings behind plain getters and
 * setters.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 餐厅分类
 */
public class Cats implements Serializable {

	private String catId;
	private String catName;

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

}
