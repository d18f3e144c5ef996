/*
 * Turns a JSON number into a java.util.Date by reading it as milliseconds since the epoch;
 * deserialize only hands off to parseDate.
 */
package com.welravia.z.talklibrary.network.http.parse;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
	@Override
	public Date deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) {
		return parseDate(element, type,
				context);
	}

	public Date parseDate(JsonElement element, Type type,
			JsonDeserializationContext context) {
		// A value that is not a primitive, such as an object or array, throws here, and a
		// non-numeric string throws NumberFormatException. For example, 1000 gives one second
		// after the epoch.
		return new Date(element.getAsJsonPrimitive().getAsLong());
	}
}
