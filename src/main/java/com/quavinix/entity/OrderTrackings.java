/*
 * One tracking step of an order: its status and update time, both strings behind plain getters and
 * setters.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 订单跟踪记录
 */
public class OrderTrackings implements Serializable {

	private String orderStatus;
	private String updateTime;

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
