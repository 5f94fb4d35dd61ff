/*
 * Serializable restaurant record that also acts as its own response envelope: the outer instance
 * carries success, message and result, while data holds a nested instance with the restaurant
 * fields. ShopScanActivity reads success and message from the outer object and every displayed
 * field from getData(). Every restaurant field, fees and times included, is a String, so values
 * arrive and are shown as text.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 *  餐厅表实体
 */
public class RestaurantTable2 implements Serializable {

	/**
	 * Defaults to false, so an envelope whose success is never set is treated as a failure.
	 */
	private boolean success = false;
	private String message = null;

	private int result; // 结果值
	/**
	 * Nested instance of the same type holding the restaurant fields; showDetail checks it for
	 * null before reading it.
	 */
	private RestaurantTable2 data;

	private String rsName ; //餐厅名称
	private String intro ;  //简介
	private String address ;  //地址
	private String focus ;  //关注度
	private String goodsNums ;  //商品种类数
	private String rsp ; //餐厅编号
	private String isFocus ; //是否关注,0为未关注，选值：1或0
	private String minSendFee ; //最低起送价格
	private String avgSendTime ; //平均花费时间 
	private String openTime ; //营业时间
	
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

	public RestaurantTable2 getData() {
		return data;
	}

	public void setData(RestaurantTable2 data) {
		this.data = data;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getGoodsNums() {
		return goodsNums;
	}

	public void setGoodsNums(String goodsNums) {
		this.goodsNums = goodsNums;
	}

	public String getRsName() {
		return rsName;
	}

	public void setRsName(String rsName) {
		this.rsName = rsName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getIsFocus() {
		return isFocus;
	}

	/**
	 * ShopScanActivity calls this after a successful follow request to keep the local flag in step
	 * with the server.
	 */
	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getMinSendFee() {
		return minSendFee;
	}

	public void setMinSendFee(String minSendFee) {
		this.minSendFee = minSendFee;
	}

	public String getAvgSendTime() {
		return avgSendTime;
	}

	public void setAvgSendTime(String avgSendTime) {
		this.avgSendTime = avgSendTime;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}


	
	

}
