/*
 * Maps a web response holding an error code, a latest version number from VersionNum and a URL; it
 * is stored through LocalData and has no logic of its own.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;


public class SysDataCheck extends LocalData {

	private static final long serialVersionUID = 4840828738099583505L;
	/**
	 * Stays ERROR_CODE_NO_ERRFIELD until the response supplies ErrorCode.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	private int latestVersion;
	private String dbUrl;

	public int getErrorCode() {
		return errorCode;
	}

	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLatestVersion() {
		return latestVersion;
	}

	@JsonProperty("VersionNum")
	public void setLatestVersion(int latestVersion) {
		this.latestVersion = latestVersion;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	@JsonProperty("URL")
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

}
