/*
 * Holds one notice from the personal-centre feed, filled by Jackson from ErrorCode, NoticeType,
 * Title, LastTime and Content, and kept in local storage through load and clear. isValid requires
 * the error code WebIF.ERROR_CODE_NOERR, and isNeedNotify also requires the local needNotify flag,
 * which has no JSON binding, starts true and changes only through setNeedNotify.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 个人中心公告bean
 */
public class CommonNotify extends LocalData {
	private static final long serialVersionUID = -1643669487100354833L;
	
	/**
	 * Stays WebIF.ERROR_CODE_NO_ERRFIELD unless the JSON supplies ErrorCode.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	private int noticeType;
	private String title;
	private String lastTime;
	private String content;
	
	private boolean needNotify = true;
	
	public static int NOTIFY_TYPE_TRAFFIC_INFO = 1;
	
	public static CommonNotify load() {
		return FileManager
				.loadData(MyApplication.instance(), CommonNotify.class);
	}

	public static void clear() {
		FileManager.clearData(MyApplication.instance(), CommonNotify.class);
	}
	
	public boolean isValid(){
		return errorCode == WebIF.ERROR_CODE_NOERR;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getNoticeType() {
		return noticeType;
	}
	
	@JsonProperty("NoticeType")
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	
	public String getTitle() {
		return title;
	}
	
	@JsonProperty("Title")
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLastTime() {
		return lastTime;
	}
	
	@JsonProperty("LastTime")
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
	public String getContent() {
		return content;
	}
	
	@JsonProperty("Content")
	public void setContent(String content) {
		this.content = content;
	}
	
	public boolean isNeedNotify(){
		// An invalid notice never needs notifying, whatever the flag says.
		return isValid() && needNotify;
	}
	
	public void setNeedNotify(boolean needNotify){
		this.needNotify = needNotify; 
	}
}
