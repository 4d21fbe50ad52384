/*
 * Gson TypeAdapter for Boolean fields that picks how to read by peeking at the type of the next
 * token. Null passes through as JSON null in both directions.
 */
package de.tordenex.androidhd.misc;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads booleans sent as 1/0, "1"/"0", "true"/"false" or true/false; writes 1/0.
 */
public class BooleanAsIntAdapter extends TypeAdapter<Boolean> {

	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value ? 1 : 0);
		}
	}

	@Override
	public Boolean read(JsonReader in) throws IOException {
		JsonToken token = in.peek();
		switch (token) {
		case BOOLEAN:
			return in.nextBoolean();
		case NULL:
			in.nextNull();
			return null;
		case NUMBER:
			// Any nonzero integer reads as true, for example 2 gives true; nextInt throws for a
			// number that is not an int, such as 1.5.
			return in.nextInt() != 0;
		case STRING:
			String value = in.nextString();
			// Any other string, such as "yes" or "2", reads as false.
			return "1".equals(value) || "true".equalsIgnoreCase(value);
		default:
			// Arrays and objects end up here.
			throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + token);
		}
	}
}
