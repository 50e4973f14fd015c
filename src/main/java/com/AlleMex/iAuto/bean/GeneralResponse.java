/*
 * Jackson fills both fields through the capitalised names on the setters; callers compare
 * getErrorCode() with the codes in WebIF.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Server reply that carries only a result code and, for a new booking, its Guid.
 */
public class GeneralResponse {

	/**
	 * When the reply has no ErrorCode key, the default NO_ERRFIELD remains, which tells a
	 * malformed reply apart from any code the server sent.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;

	private String guid;

	public int getErrorCode() {
		return errorCode;
	}

	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getGuid() {
		return guid;
	}

	@JsonProperty("Guid")
	public void setGuid(String guid) {
		this.guid = guid;
	}
}
