/*
 * Holds the result of a version check returned by the web service and keeps it locally through
 * FileManager. The setter annotations map the response keys VersionNum, Version, Summary, FilePath
 * and ErrorCode onto the fields, and isNeedNotify combines the server result, a local flag and the
 * user's update-notify setting from iAutoSetup.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;

public class VersionCheck extends LocalData {

    private static final long serialVersionUID = 6832198621665336395L;
	
	/**
	 * Starts true; setNeedNotify(false) silences this stored result without touching the global
	 * setting in iAutoSetup.
	 */
	private boolean needNotify = true;
	
	private int versionCode;	// app version code
	private String versionName; // app version name
    private String versionSummary; // update summary
    private String apkPath;		// apk complete path
    private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD; // server ret code
	
    public static VersionCheck load(){
		return FileManager.loadData(MyApplication.instance(), VersionCheck.class);
	}
    
    public static void clear(){
    	FileManager.clearData(MyApplication.instance(), VersionCheck.class);
    }
    
    /**
     * A result whose response lacked ErrorCode keeps ERROR_CODE_NO_ERRFIELD and so counts as
     * invalid.
     */
    public boolean isValid(){
    	return errorCode == WebIF.ERROR_CODE_NOERR;
    }
    
    public boolean isNeedNotify(){
    	// All three must hold. The last term calls iAutoSetup.load, which creates and saves a
    	// default setup on first use, so this check can write to storage.
    	return isValid() && needNotify && iAutoSetup.load().isUpdateNotifyEnable();
    }
    
    public void setNeedNotify(boolean value){
    	needNotify = value;
    }
    
    public int getErrorCode() {
		return errorCode;
	}

    @JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	@JsonProperty("VersionNum")
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	@JsonProperty("Version")
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionSummary() {
		return versionSummary;
	}

	@JsonProperty("Summary")
	public void setVersionSummary(String versionSummary) {
		this.versionSummary = versionSummary;
	}

	public String getApkPath() {
		return apkPath;
	}

	@JsonProperty("FilePath")
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
}
