/*
 * Carries a restaurant's menu and details in two levels. The outer object holds success, message
 * and result. Its data field holds another QueryFoodTable with the restaurant information and the
 * menu. The menu is a tree: foodCats lists FoodCats, each with a category name and its Foods, and
 * each Foods holds one dish with id, title, prices, monthly orders and star rating.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 餐厅菜单，openStatus：1营业 2预订 3关闭 4繁忙 5休假
 */
public class QueryFoodTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * Restaurant and menu fields are read from getData(), not from the outer object.
	 */
	private QueryFoodTable data;
	private List<FoodCats> foodCats;
	/**
	 * Held as a string, so the status values listed above are compared as text, for example "1",
	 * not 1.
	 */
	private String openStatus;
	/**
	 * isFocus and focus are separate strings; the names suggest a per-user flag and a count, so
	 * check their use before swapping them.
	 */
	private String isFocus;
	private String commentStar;
	/**
	 * Fees and delivery time are strings; arithmetic such as checking an order total against
	 * minSendFee needs them parsed first.
	 */
	private String addFee;
	private String minSendFee;
	private String avgSendTime;
	private String focus;
	private String openTime;
	private String announcement;
	private String intro;
	private String address;
	private String rsName;
	/**
	 * An array, since a restaurant can have more than one phone number.
	 */
	private String[] phone;
	private String thumbLogo;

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

	public QueryFoodTable getData() {
		return data;
	}

	public void setData(QueryFoodTable data) {
		this.data = data;
	}

	public List<FoodCats> getFoodCats() {
		return foodCats;
	}

	public void setFoodCats(List<FoodCats> foodCats) {
		this.foodCats = foodCats;
	}

	public String getOpenStatus() {
		return openStatus;
	}

	public void setOpenStatus(String openStatus) {
		this.openStatus = openStatus;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getCommentStar() {
		return commentStar;
	}

	public void setCommentStar(String commentStar) {
		this.commentStar = commentStar;
	}

	public String getAddFee() {
		return addFee;
	}

	public void setAddFee(String addFee) {
		this.addFee = addFee;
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

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRsName() {
		return rsName;
	}

	public void setRsName(String rsName) {
		this.rsName = rsName;
	}

	public String[] getPhone() {
		return phone;
	}

	public void setPhone(String[] phone) {
		this.phone = phone;
	}

	public String getThumbLogo() {
		return thumbLogo;
	}

	public void setThumbLogo(String thumbLogo) {
		this.thumbLogo = thumbLogo;
	}

	/**
	 * One menu category; its foods list keeps the order in which it was set.
	 */
	public static class FoodCats implements Serializable {
		private String catName;
		private List<Foods> foods;

		public String getCatName() {
			return catName;
		}

		public void setCatName(String catName) {
			this.catName = catName;
		}

		public List<Foods> getFoods() {
			return foods;
		}

		public void setFoods(List<Foods> foods) {
			this.foods = foods;
		}

		/**
		 * One dish. price and promotePrice are both strings, so choosing which to show or charge
		 * means checking whether promotePrice is set and parsing it.
		 */
		public static class Foods implements Serializable {
			private String fId;
			private String title;
			private String price;
			private String promotePrice;
			private String monOrders;
			private String commentStar;

			/**
			 * The accessor names use a lowercase f after get/set, matching the field name fId.
			 */
			public String getfId() {
				return fId;
			}

			public void setfId(String fId) {
				this.fId = fId;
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

			public String getPromotePrice() {
				return promotePrice;
			}

			public void setPromotePrice(String promotePrice) {
				this.promotePrice = promotePrice;
			}

			public String getMonOrders() {
				return monOrders;
			}

			public void setMonOrders(String monOrders) {
				this.monOrders = monOrders;
			}

			public String getCommentStar() {
				return commentStar;
			}

			public void setCommentStar(String commentStar) {
				this.commentStar = commentStar;
			}
		}
	}

}
