/*
 * Holds one user's profile and vehicle record as decoded from the web service's JSON, and keeps a
 * copy on the device through FileManager, stored under this class. The JsonProperty annotations
 * map the server's key names onto the accessors, so a field's JSON name can differ from its Java
 * name. The static load and clear methods read or delete the stored copy. update merges the car
 * type and mileage from a BookInfo into that stored copy and saves it again. errorCode carries the
 * server's result code, and isBind reads the two factory-name fields to decide whether a factory
 * is bound.
 */
package com.AlleMex.iAuto.bean;

import android.content.Context;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.webservice.WebIF;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserInfo extends LocalData {

	private static final long serialVersionUID = -1383660171564152999L;
	
	/**
	 * Stays at WebIF.ERROR_CODE_NO_ERRFIELD unless the decoded JSON carries ErrorCode or the
	 * car-number constructor sets ERROR_CODE_NOERR, so a response without that key can be told
	 * apart from a success.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	
	private String UserGUID;
	
	private String BespokeGuid; // Guid
	
	/**
	 * Exchanged under the JSON key UserChoise4S; isBind counts the record as bound only while this
	 * is empty.
	 */
	private String userSelectFactoryName; // 厂家名称
	
	private String FactoryName; // 厂家名称
	
	private String CarNumber; // 车牌
	
	private String CarCode; // 车架
	
	private String EngineNumber; // 发动机号
	
	/**
	 * update overwrites this only with a positive parsed value, so zero or bad input never
	 * replaces a stored reading.
	 */
	private int Mileage; // 当前里程
	
	private int LastMileage; // 上次保养里程
	
	private String UserName; // 用户名
	
	private String Phone; // 手机号
	
	private String CarType; // 车型
	
	private String DriverLicenseAnnualExam; // 驾驶证年检
	
	private String DriverLicenseExamInterval; // 驾驶证年检间隔
	
	private String CarAnnualExam; // 车年检
	
	private String CarExamInterval; // 车年检间隔
	
	private String InsuranceCompany;
	
	private String DrivingPermitValidDate; // 驾驶证有效期
	
	private String PurchaseTime;
	
	private String LicenceType; // 驾驶证类型
	
	private String TrafficInsurance;
	
	private String TrafficInsuranceDate;
	
	private String CommercialInsurance;
	
	private String CommercialInsuranceDate;

	public static UserInfo load(){
		// Returns whatever FileManager has stored for this class; update treats a null result as
		// nothing stored and then does nothing.
		return FileManager.loadData(MyApplication.instance(), UserInfo.class);
	}
	
	public static void clear(){
		// Deletes the stored copy through the same class key that load reads.
		FileManager.clearData(MyApplication.instance(), UserInfo.class);
	}
	
	/**
	 * Jackson needs this no-argument constructor to build an instance before calling the annotated
	 * setters; errorCode keeps its no-field default on this path.
	 */
	public UserInfo(){
		
	}
	
	/**
	 * Builds a local record for one car number with errorCode already at ERROR_CODE_NOERR, unlike
	 * the no-argument path.
	 */
	public UserInfo(String carNum){
		errorCode = WebIF.ERROR_CODE_NOERR;
		CarNumber = carNum;
	}
	
	/**
	 * Works on a freshly loaded stored record rather than any instance in memory. It fills in the
	 * car type only when the stored one is null or empty, and takes the booking's mileage only
	 * when it parses to a positive integer, then saves. Nothing happens when either the stored
	 * record or book is null.
	 */
	public static void update(BookInfo book){
		Context context = MyApplication.instance();
    	UserInfo ui = FileManager.loadData(context, UserInfo.class);
    	if(ui != null && book != null){
    		if(ui.getUserName() == null || ui.getUserName().equals("")){
    		}
    		if(ui.getPhone() == null || ui.getPhone().equals("")){
    		}
    		if(ui.getCarType() == null || ui.getCarType().equals("")){
    			ui.setCarType(book.getCarType());
    		}
    		try{
    			// Integer.valueOf throws on null or non-numeric text such as "12,000", and the
    			// catch then skips only the mileage step; "0" parses but fails mil > 0, so a
    			// stored 35000 stays.
    			int mil = Integer.valueOf(book.getMileage());
    			if(mil > 0){
    				ui.setMileage(mil);
    			}
    		}catch(Exception e){
    		}
    		// Reached even when parsing failed, so a car type filled in above is still persisted.
    		ui.save();
    	}
	}
	
	/**
	 * True only when FactoryName is set and no user-chosen factory (UserChoise4S) is set, both
	 * judged by UtilTools.isNullString; a record with both set counts as unbound.
	 */
	public boolean isBind(){
		return !UtilTools.isNullString(FactoryName) && UtilTools.isNullString(this.userSelectFactoryName);
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The getter has no annotation; decoding reads the ErrorCode key through this setter.
	 */
	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@JsonProperty("UserGuid")
	public String getUserGUID() {
		return UserGUID;
	}

	@JsonProperty("UserGuid")
	public void setUserGUID(String userGUID) {
		UserGUID = userGUID;
	}
	
	@JsonProperty("FactoryName")
	public String getFactoryName() {
		return FactoryName;
	}

	@JsonProperty("FactoryName")
	public void setFactoryName(String factoryName) {
		FactoryName = factoryName;
	}
	
	@JsonProperty("CarNumber")
	public String getCarNumber() {
		return CarNumber;
	}

	@JsonProperty("CarNumber")
	public void setCarNumber(String carNumber) {
		CarNumber = carNumber;
	}

	@JsonProperty("CarCode")
	public String getCarCode() {
		return CarCode;
	}

	@JsonProperty("CarCode")
	public void setCarCode(String carCode) {
		CarCode = carCode;
	}

	@JsonProperty("EngineNumber")
	public String getEngineNumber() {
		return EngineNumber;
	}

	@JsonProperty("EngineNumber")
	public void setEngineNumber(String engineNumber) {
		EngineNumber = engineNumber;
	}
	
	@JsonProperty("Mileage")
	public int getMileage() {
		return Mileage;
	}

	@JsonProperty("Mileage")
	public void setMileage(int mileage) {
		Mileage = mileage;
	}

	@JsonProperty("LastMileage")
	public int getLastMileage() {
		return LastMileage;
	}

	@JsonProperty("LastMileage")
	public void setLastMileage(int lastMileage) {
		LastMileage = lastMileage;
	}	
	
	@JsonProperty("UserName")
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName){
		UserName = userName;
	}
	
	@JsonProperty("Phone")
	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone){
		Phone = phone;
	}

	@JsonProperty("CarType")
	public String getCarType() {
		return CarType;
	}

	@JsonProperty("CarType")
	public void setCarType(String carType) {
		CarType = carType;
	}

	@JsonProperty("BespokeGuid")
	public String getBespokeGuid() {
		return BespokeGuid;
	}

	@JsonProperty("BespokeGuid")
	public void setBespokeGuid(String bespokeGuid) {
		BespokeGuid = bespokeGuid;
	}

	@JsonProperty("DriverLicenseAnnualExam")
	public String getDriverLicenseAnnualExam() {
		return DriverLicenseAnnualExam;
	}

	@JsonProperty("DriverLicenseAnnualExam")
	public void setDriverLicenseAnnualExam(String driverLicenseAnnualExam) {
		DriverLicenseAnnualExam = driverLicenseAnnualExam;
	}

	@JsonProperty("DriverLicenseExamInterval")
	public String getDriverLicenseExamInterval() {
		return DriverLicenseExamInterval;
	}

	@JsonProperty("DriverLicenseExamInterval")
	public void setDriverLicenseExamInterval(String driverLicenseExamInterval) {
		DriverLicenseExamInterval = driverLicenseExamInterval;
	}

	@JsonProperty("CarAnnualExam")
	public String getCarAnnualExam() {
		return CarAnnualExam;
	}

	@JsonProperty("CarAnnualExam")
	public void setCarAnnualExam(String carAnnualExam) {
		CarAnnualExam = carAnnualExam;
	}

	@JsonProperty("CarExamInterval")
	public String getCarExamInterval() {
		return CarExamInterval;
	}

	@JsonProperty("CarExamInterval")
	public void setCarExamInterval(String carExamInterval) {
		CarExamInterval = carExamInterval;
	}

	@JsonProperty("InsuranceCompany")
	public String getInsuranceCompany() {
		return InsuranceCompany;
	}

	@JsonProperty("InsuranceCompany")
	public void setInsuranceCompany(String insuranceCompany) {
		InsuranceCompany = insuranceCompany;
	}

	@JsonProperty("DrivingPermitValidDate")
	public String getDrivingPermitValidDate() {
		return DrivingPermitValidDate;
	}

	@JsonProperty("DrivingPermitValidDate")
	public void setDrivingPermitValidDate(String drivingPermitValidDate) {
		DrivingPermitValidDate = drivingPermitValidDate;
	}

	@JsonProperty("PurchaseTime")
	public String getPurchaseTime() {
		return PurchaseTime;
	}

	@JsonProperty("PurchaseTime")
	public void setPurchaseTime(String purchaseTime) {
		PurchaseTime = purchaseTime;
	}

	@JsonProperty("LicenceType")
	public String getLicenceType() {
		return LicenceType;
	}

	@JsonProperty("LicenceType")
	public void setLicenceType(String licenceType) {
		LicenceType = licenceType;
	}

	/**
	 * The traffic insurance pair travels under MVALCICompany and MVALCIDate, not under keys
	 * matching the field names, so a search of the JSON for TrafficInsurance finds nothing.
	 */
	@JsonProperty("MVALCICompany")
	public String getTrafficInsurance() {
		return TrafficInsurance;
	}

	@JsonProperty("MVALCICompany")
	public void setTrafficInsurance(String trafficInsurance) {
		TrafficInsurance = trafficInsurance;
	}

	@JsonProperty("MVALCIDate")
	public String getTrafficInsuranceDate() {
		return TrafficInsuranceDate;
	}

	@JsonProperty("MVALCIDate")
	public void setTrafficInsuranceDate(String trafficInsuranceDate) {
		TrafficInsuranceDate = trafficInsuranceDate;
	}

	@JsonProperty("CommercialInsurance")
	public String getCommercialInsurance() {
		return CommercialInsurance;
	}

	@JsonProperty("CommercialInsurance")
	public void setCommercialInsurance(String commercialInsurance) {
		CommercialInsurance = commercialInsurance;
	}

	@JsonProperty("CommercialInsuranceDate")
	public String getCommercialInsuranceDate() {
		return CommercialInsuranceDate;
	}

	@JsonProperty("CommercialInsuranceDate")
	public void setCommercialInsuranceDate(String commercialInsuranceDate) {
		CommercialInsuranceDate = commercialInsuranceDate;
	}

	@JsonProperty("UserChoise4S")
	public void setUserSelectFactoryName(String userSelectFactoryName) {
		this.userSelectFactoryName = userSelectFactoryName;
	}
	
	@JsonProperty("UserChoise4S")
	public String getUserSelectFactoryName() {
		return userSelectFactoryName;
	}	
		
}
