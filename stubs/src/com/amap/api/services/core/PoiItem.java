/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (not served by any Maven registry):
 * one place of the stand-in PoiSearch's data file.
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private final String cityCode;
	private final String adCode;

	public PoiItem(LatLonPoint point, String title, String snippet, String cityCode, String adCode) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** 地址 */
	public String getSnippet() {
		return snippet;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
