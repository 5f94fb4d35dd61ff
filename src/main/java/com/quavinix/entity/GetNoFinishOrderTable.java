/*
 * Carries the user's unfinished orders. The outer object holds success, message and result. Its
 * data list holds further GetNoFinishOrderTable entries, one per order, with a restaurant name,
 * order number, quick-order flag and text, restaurant phone numbers and the ordered foods.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 未完成订单
 */
public class GetNoFinishOrderTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Each order is an element of this list and reuses this class; the envelope fields on an
	 * element are unused.
	 */
	private List<GetNoFinishOrderTable> data;
	private String rsp;
	private String orderno;
	private String quickAble;
	private String quick_content;
	/**
	 * An array, since one restaurant can list several phone numbers.
	 */
	private String[] rsPhone;
	private List<OFoods> oFoods;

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

	public List<GetNoFinishOrderTable> getData() {
		return data;
	}

	public void setData(List<GetNoFinishOrderTable> data) {
		this.data = data;
	}

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getQuickAble() {
		return quickAble;
	}

	public void setQuickAble(String quickAble) {
		this.quickAble = quickAble;
	}

	public String getQuick_content() {
		return quick_content;
	}

	public void setQuick_content(String quick_content) {
		this.quick_content = quick_content;
	}

	public String[] getRsPhone() {
		return rsPhone;
	}

	public void setRsPhone(String[] rsPhone) {
		this.rsPhone = rsPhone;
	}

	/**
	 * The accessor names use a lowercase o after get/set, matching the field name oFoods.
	 */
	public List<OFoods> getoFoods() {
		return oFoods;
	}

	public void setoFoods(List<OFoods> oFoods) {
		this.oFoods = oFoods;
	}

	/**
	 * One ordered dish. Price and quantity are strings, so a line total needs both parsed first,
	 * for example "12.5" and "2" give 25.0.
	 */
	public static class OFoods implements Serializable {
		private String title;
		private String price;
		private String nums;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getNums() {
			return nums;
		}

		public void setNums(String nums) {
			this.nums = nums;
		}
	}

}
