package com.AlleMex.iAuto.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Server reply that carries only a result code and, for a new booking, its Guid.
 */
public class GeneralResponse {

	private int errorCode = -1;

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
