/*
 * Int identifiers 0 to 9 for the pull-to-refresh screens named in the class comment. Each value is
 * distinct and they run in order, so a switch on one maps it to a single screen.
 */
package com.quavinix.finals;

/**
 * 下拉刷新页面的标识
 */
public class FinalPullRefresh {
	public static final int CityListActivity = 0;
	public static final int UserAddressListActivity = 1;
	public static final int MainContent = 2;
	public static final int RestaurantSearchActivity = 3;
	public static final int OrderActivity = 4;
	public static final int OrderActivity2 = 5;
	public static final int UserActPackage = 6;
	public static final int GiftActivity = 7;
	public static final int UserActPackageActivity2 = 8;
	public static final int MessageMainActivity = 9;
}
