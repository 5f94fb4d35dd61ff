/*
 * Two public string fields, both null until assigned; not Serializable.
 */
package com.quavinix.entity;

public class ShopCarFoods {
	public String foodId;
	public String fnums;
}
