/*
 * Parses a JSON string into the requested response class with Gson, with the Date adapter
 * registered.
 */
package com.welravia.z.talklibrary.network.http.parse;

import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * gson响应实现
 */
public class GsonResponseParser implements ResponseParser {
	@Override
	public <T extends InterFaceResponse> T parse(String json, Class<T> responseClass) {
		// A new builder and Gson are made on every call, so no parser state is shared between
		// calls.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateDeserializer());
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		// Gson returns null for null or empty input and throws JsonSyntaxException on malformed
		// JSON.
		return builder.create().fromJson(json, responseClass);
	}

}
