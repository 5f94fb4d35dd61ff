/*
 * Builds query and body strings from a parameter map, URL-encoding values but not keys.
 */
package com.quavinix.util;

import java.util.Map;

/**
 * 由参数表拼接请求参数
 */
public class ParamsValue {

	/**
	 * GET/DELETE用："?k=v&k2=v2"，无参数返回""
	 */
	public String addParamsValue(Map<String, String> params) {
		String str = addPostParamsValue(params);
		// Adds the question mark only when at least one pair exists.
		return str.equals("") ? "" : "?" + str;
	}

	/**
	 * PUT用的请求体："k=v&k2=v2"
	 */
	public String addPostParamsValue(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs follow the map's iteration order. For example, a map of a to "1" and b to "x
			// y" gives a=1&b=x+y.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null or empty value becomes empty, giving "k=".
				sb.append(e.getKey()).append('=').append(DisplayUtil.chgParamsValue(e.getValue()));
			}
		}
		return sb.toString();
	}
}
