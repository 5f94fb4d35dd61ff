/*
 * Public-field record keyed by index; the one-argument constructor leaves isTop false, catName
 * empty, selCount 0 and foods null.
 */
package com.quavinix.entity;

import java.io.Serializable;

public class MyData implements Serializable {
	public int index = 0;
	public String catName = "";
	public boolean isTop;
	public int selCount = 0;
	public QueryFoodTable.FoodCats.Foods foods;

	public MyData(int index) {
		this.index = index;
	}

	public MyData(boolean isTop, String catName, int index) {
		this.isTop = isTop;
		this.catName = catName;
		this.index = index;
	}

}
