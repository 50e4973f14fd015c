/*
 * Converts between JSON and beans through one shared Jackson mapper. parseJson reads a stream
 * straight into a bean, and toJson writes a bean to text and parses that text again as an org.json
 * JSONObject.
 */
package com.AlleMex.iAuto.webservice;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Jackson mapping between the server's JSON and the beans; fields the beans lack are ignored.
 */
public class JsonHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// Runs once at class load, before any call can use the mapper; without it, a server field
		// that the bean has no property for would make readValue throw.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T parseJson(InputStream is, Class<T> clz) throws IOException {
		return MAPPER.readValue(is, clz);
	}

	/**
	 * The bean's properties under their @JsonProperty names.
	 */
	public static JSONObject toJson(Object bean) throws IOException, JSONException {
		return new JSONObject(MAPPER.writeValueAsString(bean));
	}
}
