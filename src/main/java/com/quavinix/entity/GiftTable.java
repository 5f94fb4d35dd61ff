/*
 * Carries the list of redeemable gifts. The outer object holds success, message and result. Its
 * data list holds further GiftTable entries, each with an id, title, description, points cost, and
 * full and thumbnail image values.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 礼品列表，grade 为兑换所需积分
 */
public class GiftTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Elements reuse this class; only the gift fields are meaningful on them.
	 */
	private List<GiftTable> data;
	private String goods_id;
	private String title;
	private String desc;
	/**
	 * Stored as a string, so comparing it with a user's points, such as the integral in
	 * LoginTable, needs a numeric parse first.
	 */
	private String grade;
	private String img;
	private String thumbImg;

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

	public List<GiftTable> getData() {
		return data;
	}

	public void setData(List<GiftTable> data) {
		this.data = data;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

}
