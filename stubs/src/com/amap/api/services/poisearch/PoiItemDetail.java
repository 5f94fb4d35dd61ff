/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiItemDetail (not served by any Maven
 * registry): the detail of one place; the stand-in PoiSearch never searches details.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

	public PoiItemDetail(LatLonPoint point, String title, String snippet, String cityCode, String adCode) {
		super(point, title, snippet, cityCode, adCode);
	}
}
