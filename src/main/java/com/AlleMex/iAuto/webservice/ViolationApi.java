/*
 * Posts a violation query, built as a JSON object from the given map, to the server's
 * Violation/Query URL and returns the parsed ViolationRecord. If the request fails, it returns a
 * record that carries only the server-abnormal error code.
 */
package com.AlleMex.iAuto.webservice;

import com.AlleMex.iAuto.bean.ViolationRecord;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 违章查询：查询条件原样以JSON对象提交到后台。
 */
public class ViolationApi {

	private static final String VIOLATION_QUERY_URL = WebIF.BASE_URL + "Violation/Query";

	/**
	 * Unreachable server or unreadable answer gives a record with ErrorCode -2.
	 */
	public static ViolationRecord queryViolation(HashMap<String, String> query) {
		// A one-element array, because the anonymous handler can only capture a final local; the
		// method returns whatever the handler stored there, which stays null if neither callback
		// ran.
		final ViolationRecord[] result = new ViolationRecord[1];
		HttpRequest.executePostRequest(VIOLATION_QUERY_URL, new JSONObject(query), new ResponseHandler() {
			@Override
			public void handleResponse(InputStream is) throws IOException {
				result[0] = JsonHelper.parseJson(is, ViolationRecord.class);
			}

			@Override
			public void handleException() {
				ViolationRecord record = new ViolationRecord();
				record.setErrorCode(WebIF.ERROR_CODE_SERVER_ABNORMAL);
				result[0] = record;
			}
		});
		return result[0];
	}
}
