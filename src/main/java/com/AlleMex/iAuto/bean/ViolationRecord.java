/*
 * Holds a traffic-violation query result from the web service, kept locally through FileManager:
 * the annual check date, a list of Record entries decoded from DetailInfo, and the server's result
 * code. isServerError and getErrString both branch on errorCode. The first decides whether the
 * result is a failure, the second picks the text to show, so a new code has to be added to both.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ViolationRecord extends LocalData {

	private static final long serialVersionUID = 6435102951589977639L;

	private String annualCheckDate;

	private List<Record> recordList;
	private String extraInfo;
	
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;

	public static ViolationRecord load(){
		return FileManager.loadData(MyApplication.instance(), ViolationRecord.class);
	}
	
	public static void clear(){
		FileManager.clearData(MyApplication.instance(), ViolationRecord.class);
	}	
	
    /**
     * Only NOERR, NO_VIOLATION and VIOLATION_QUERY_ERR count as non-errors, so a rejected query is
     * reported through its message rather than as a server fault. Every other code returns true,
     * including the ERROR_CODE_NO_ERRFIELD default left when ErrorCode is absent.
     */
    public boolean isServerError(){
    	boolean isErr = true;
    	if(errorCode == WebIF.ERROR_CODE_NOERR){
    		isErr = false;
    	}else if(WebIF.ERROR_CODE_NO_VIOLATION == errorCode){
    		isErr = false;
    	}else if(WebIF.ERROR_CODE_VIOLATION_QUERY_ERR == errorCode){
    		isErr = false;
    	}else if(WebIF.ERROR_CODE_VIOLATION_UNAVAILABLE == errorCode){
    		isErr = true;
    	}else if(WebIF.ERROR_CODE_SERVER_ABNORMAL == errorCode){
    		isErr = true;
    	}else{
    		isErr = true;
    	}
    	return isErr;
    }
    
    /**
     * Returns null for NOERR and for any code not listed, including the no-field default, so
     * callers must check for null. The two unavailable codes share one message: the traffic office
     * site is down, a background retry will follow, and the user will be notified. A bad query
     * asks the user to check the input.
     */
    public String getErrString(){
    	String errStr = null;
    	if(errorCode == WebIF.ERROR_CODE_NOERR){
    	}else if(WebIF.ERROR_CODE_NO_VIOLATION == errorCode){
    		errStr = "无违章记录";
    	}else if(WebIF.ERROR_CODE_VIOLATION_QUERY_ERR == errorCode){
    		errStr = "查询条件错误，请检查您的输入是否正确";
    	}else if(WebIF.ERROR_CODE_VIOLATION_UNAVAILABLE == errorCode){
    		errStr = "交管所网站暂时不可用，稍后程序将在后台再次查询，一旦有查询结果，您将会收到程序的提醒。";
    	}else if(WebIF.ERROR_CODE_SERVER_ABNORMAL == errorCode){
    		errStr = "交管所网站暂时不可用，稍后程序将在后台再次查询，一旦有查询结果，您将会收到程序的提醒。";
    	}
    	return errStr;
    }

    public int getErrorCode() {
		return errorCode;
	}

    @JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
    public String getAnnualCheckDate() {
    	return annualCheckDate;
    }
    
    @JsonProperty("YearlyCheckDate")
    public void setAnnualCheckDate(String annualCheckDate){
    	this.annualCheckDate = annualCheckDate;
    }
	
    public List<Record> getRecordList() {
    	return recordList;
    }
    
    @JsonProperty("DetailInfo")
    public void setRecordList(List<Record> recordList){
    	this.recordList = recordList;
    }
    
    /**
     * Has no JSON key, so only app code sets it; a server response leaves it null.
     */
    public String getExtraInfo() {
    	return extraInfo;
    }
    
    public void setExtraInfo(String extraInfo){
    	this.extraInfo = extraInfo;
    }
       
	
	 /**
	  * One violation entry. It implements Serializable itself so the list can be stored with the
	  * outer object. Its setters map OffenceDate, OffenceLocation, OffenceConduct, Amount and
	  * Points, and amount and points stay as text.
	  */
	 public static class Record implements Serializable {

		private static final long serialVersionUID = -4794660861203252224L;
		
		private String violationDate;
		private String violationLocation;
		private String violationConduct;

		private String amount;
		private String point;
		
		public String getViolationDate() {
			return violationDate;
		}

		@JsonProperty("OffenceDate")
		public void setViolationDate(String violationDate) {
			this.violationDate = violationDate;
		}
		
		public String getViolationLocation() {
			return violationLocation;
		}

		@JsonProperty("OffenceLocation")
		public void setViolationLocation(String violationLocation) {
			this.violationLocation = violationLocation;
		}	

		public String getViolationConduct() {
			return violationConduct;
		}
		
		@JsonProperty("OffenceConduct")
		public void setViolationConduct(String violationConduct) {
			this.violationConduct = violationConduct;
		}
		
		public String getAmount() {
			return amount;
		}
		
		@JsonProperty("Amount")
		public void setAmount(String amount) {
			this.amount = amount;
		}
		
		public String getPoint() {
			return point;
		}

		@JsonProperty("Points")
		public void setPoint(String point) {
			this.point = point;
		}		
	}

}
