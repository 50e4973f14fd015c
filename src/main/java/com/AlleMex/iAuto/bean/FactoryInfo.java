/*
 * Holds the user's dealer record as the server returns it. Jackson fills the fields through the
 * capitalised JSON names on the setters, and FileManager stores and clears the record by its
 * class. iAutoUtil.userChange fetches the record after a user change and saves it only when
 * isValid() holds. iAutoUtil.loadLogo decodes the Base64 logo from the saved copy, and
 * notifyEnable records whether the discount text has already been shown.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 用户所属4S店信息，保存在本地。
 */
public class FactoryInfo extends LocalData {

	private static final long serialVersionUID = 3021559724175513468L;

	/**
	 * Starts true, so the discount text of newly fetched info is shown once on the home screen.
	 */
	private boolean notifyEnable = true;

	/**
	 * Stays ERROR_CODE_NO_ERRFIELD when the reply has no ErrorCode, so isValid() is false for such
	 * a reply.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;

	private String name; // 4S店名称

	private String dbName; // 4S店在系统库中的名称

	private String cityName; // 所在城市

	private String phone; // 预约电话

	private String helpPhone; // 救援电话，逗号分隔

	private String discountDesc; // 优惠信息

	private String timeStamp;

	private String logo; // base64 编码的店标图片

	/**
	 * Returns whatever FileManager saved for this class; callers such as iAutoUtil.loadLogo check
	 * the result for null.
	 */
	public static FactoryInfo load(){
		return FileManager.loadData(MyApplication.instance(), FactoryInfo.class);
	}

	/**
	 * iAutoUtil.userChange calls this when the verified user differs from the saved one, so the
	 * old dealer is not kept for the new car.
	 */
	public static void clear(){
		FileManager.clearData(MyApplication.instance(), FactoryInfo.class);
	}

	public boolean isValid(){
		return errorCode == WebIF.ERROR_CODE_NOERR;
	}

	public boolean isNotifyEnable() {
		return notifyEnable;
	}

	public void setNotifyEnable(boolean notifyEnable) {
		this.notifyEnable = notifyEnable;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}

	public String getDbName() {
		return dbName;
	}

	@JsonProperty("DBName")
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getCityName() {
		return cityName;
	}

	@JsonProperty("City")
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPhone() {
		return phone;
	}

	@JsonProperty("Phone")
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHelpPhone() {
		return helpPhone;
	}

	@JsonProperty("HelpPhone")
	public void setHelpPhone(String helpPhone) {
		this.helpPhone = helpPhone;
	}

	public String getDiscountDesc() {
		return discountDesc;
	}

	@JsonProperty("Discount")
	public void setDiscountDesc(String discountDesc) {
		this.discountDesc = discountDesc;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	@JsonProperty("TimeStamp")
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getLogo() {
		return logo;
	}

	@JsonProperty("Logo")
	public void setLogo(String logo) {
		this.logo = logo;
	}
}
