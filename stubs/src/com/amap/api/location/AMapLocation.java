/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (not served by any Maven registry):
 * a copy of a framework Location whose extras carry what AMap adds ("citycode", "desc", "district").
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** 城市编码, 来自extras的"citycode" */
	public String getCityCode() {
		return extra("citycode");
	}

	/** 区(县)名称, 来自extras的"district" */
	public String getDistrict() {
		return extra("district");
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		String value = extras == null ? null : extras.getString(key);
		return value == null ? "" : value;
	}
}
