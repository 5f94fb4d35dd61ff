/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.SuggestionCity (not served by any Maven
 * registry): another city where the keyword has matches.
 */
package com.amap.api.services.core;

public class SuggestionCity {

	private final String cityName;
	private final String cityCode;

	public SuggestionCity(String cityName, String cityCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}
}
