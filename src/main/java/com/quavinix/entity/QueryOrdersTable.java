/*
 * Serializable bean for query results: the outer instance carries success, message and result, and
 * data lists further QueryOrdersTable objects. Each of those holds order-related string fields,
 * from orderno, phones and address to status, payment, timing, comment and store fields. Each
 * entry can also carry a list of OFoods items, a second OFoods list in orderOtherInfos, and
 * OrderTrackings records. Every accessor simply stores or returns its field with no validation or
 * copying, so the only call order needed is to set values before reading them.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

public class QueryOrdersTable implements Serializable {
	/**
	 * These defaults make an unfilled instance read as failed, with a null message and result 0;
	 * all other fields start null.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private String orderno;
	private String phone;
	private String backUpPhone;
	private String address;
	/**
	 * Fees, flags and times such as totleFee, payOnline, received, orderStatus, send_fee and the
	 * star fields are kept as raw strings, so any comparison or arithmetic must parse them outside
	 * this class.
	 */
	private String totleFee;
	private String info;
	private String orderStatus;
	private String payOnline;
	private String received;
	private String commentType;
	/**
	 * The accessors for this field are named getsTime and setsTime, keeping the field's own
	 * lower-case first letter after get/set.
	 */
	private String sTime;
	private String logo;
	private String tradeId;
	private String callback;
	private String preOrderTime;
	private String orderTime;
	private String desc_info;
	private String send_fee;
	private String rsName;
	private String rsp;
	private String fwStar;
	private String content;
	private String commentTime;
	/**
	 * This is an array, not a list; getRsPhone returns the same array object, so writing into it
	 * changes this bean's contents.
	 */
	private String[] rsPhone;
	private String quickAble;
	/**
	 * Entries reuse this whole class, so each nested item has the same accessors as the outer
	 * reply; the field stays null until setData is called.
	 */
	private List<QueryOrdersTable> data;
	private List<OFoods> oFoods;
	/**
	 * Typed with the same OFoods element as oFoods, so both lists share one shape of item.
	 */
	private List<OFoods> orderOtherInfos;
	/**
	 * The nested objects here are written along with this bean during serialization, so their
	 * runtime types must be Serializable too.
	 */
	private List<OrderTrackings> orderTrackings;
	private String quick_content;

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

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBackUpPhone() {
		return backUpPhone;
	}

	public void setBackUpPhone(String backUpPhone) {
		this.backUpPhone = backUpPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTotleFee() {
		return totleFee;
	}

	public void setTotleFee(String totleFee) {
		this.totleFee = totleFee;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPayOnline() {
		return payOnline;
	}

	public void setPayOnline(String payOnline) {
		this.payOnline = payOnline;
	}

	public String getReceived() {
		return received;
	}

	public void setReceived(String received) {
		this.received = received;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getPreOrderTime() {
		return preOrderTime;
	}

	public void setPreOrderTime(String preOrderTime) {
		this.preOrderTime = preOrderTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getDesc_info() {
		return desc_info;
	}

	public void setDesc_info(String desc_info) {
		this.desc_info = desc_info;
	}

	public String getSend_fee() {
		return send_fee;
	}

	public void setSend_fee(String send_fee) {
		this.send_fee = send_fee;
	}

	public String getRsName() {
		return rsName;
	}

	public void setRsName(String rsName) {
		this.rsName = rsName;
	}

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getFwStar() {
		return fwStar;
	}

	public void setFwStar(String fwStar) {
		this.fwStar = fwStar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String[] getRsPhone() {
		return rsPhone;
	}

	public void setRsPhone(String[] rsPhone) {
		this.rsPhone = rsPhone;
	}

	public String getQuickAble() {
		return quickAble;
	}

	public void setQuickAble(String quickAble) {
		this.quickAble = quickAble;
	}

	public List<QueryOrdersTable> getData() {
		return data;
	}

	public void setData(List<QueryOrdersTable> data) {
		this.data = data;
	}

	/**
	 * The accessors for oFoods keep its lower-case o after get/set, giving getoFoods and
	 * setoFoods.
	 */
	public List<OFoods> getoFoods() {
		return oFoods;
	}

	public void setoFoods(List<OFoods> oFoods) {
		this.oFoods = oFoods;
	}

	public List<OFoods> getOrderOtherInfos() {
		return orderOtherInfos;
	}

	public void setOrderOtherInfos(List<OFoods> orderOtherInfos) {
		this.orderOtherInfos = orderOtherInfos;
	}

	public List<OrderTrackings> getOrderTrackings() {
		return orderTrackings;
	}

	public void setOrderTrackings(List<OrderTrackings> orderTrackings) {
		this.orderTrackings = orderTrackings;
	}

	public String getQuick_content() {
		return quick_content;
	}

	public void setQuick_content(String quick_content) {
		this.quick_content = quick_content;
	}

	/**
	 * Non-static inner class: each OFoods is tied to an enclosing QueryOrdersTable. Code outside
	 * must create one as outerInstance.new OFoods(), and serializing an OFoods also writes that
	 * enclosing object.
	 */
	public class OFoods implements Serializable {
		/**
		 * All item values, including price and nums, are strings; any total must be computed
		 * elsewhere after parsing them.
		 */
		private String foodId;
		private String title;
		private String price;
		private String nums;
		/**
		 * These per-item comment fields are independent of the outer bean's content and
		 * commentTime fields, which share two of their names; setting one does not touch the
		 * other.
		 */
		private String has_comment;
		private String content;
		private String kwStar;
		private String commentTime;

		public String getFoodId() {
			return foodId;
		}

		public void setFoodId(String foodId) {
			this.foodId = foodId;
		}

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

		public String getHas_comment() {
			return has_comment;
		}

		public void setHas_comment(String has_comment) {
			this.has_comment = has_comment;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getKwStar() {
			return kwStar;
		}

		public void setKwStar(String kwStar) {
			this.kwStar = kwStar;
		}

		public String getCommentTime() {
			return commentTime;
		}

		public void setCommentTime(String commentTime) {
			this.commentTime = commentTime;
		}

	}

}
