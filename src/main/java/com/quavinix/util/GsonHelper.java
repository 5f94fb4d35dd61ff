/*
 * Parses a JSON string into an instance of the given class, using a new Gson on each call.
 */
package com.quavinix.util;

import com.google.gson.Gson;

/**
 * json转实体类
 */
public class GsonHelper<T> {

	public T fromJsonToEntity(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
