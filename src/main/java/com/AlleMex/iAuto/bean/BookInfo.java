/*
 * Holds one booking as read from the web service, with setters bound to JSON property names
 * through Jackson annotations, and keeps the current booking in local storage. A booking counts as
 * valid while errorCode equals WebIF.ERROR_CODE_NOERR and the current time has not passed two
 * hours after BespokeTime. save recomputes that cutoff before storing and clears RemindInfo when
 * the booking is valid. update merges an incoming copy into the stored one, and clear removes it
 * along with MaintainStandard data.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 用户预约信息bean
 */
public class BookInfo extends LocalData{
	private static final long serialVersionUID = 6570619399579298543L;
	
	/**
	 * Holds WebIF.ERROR_CODE_NO_ERRFIELD unless the JSON sets ErrorCode; isValid compares it with
	 * ERROR_CODE_NOERR.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	
	/**
	 * 系统时间
	 */
	private String SystemDateTime;
	
	/**
	 * 预约Id
	 */
	private String Id;
	
	/**
	 * 车牌号
	 */
	private String CarNumber;
	
	/**
	 * 姓名
	 */
	private String UserName;
	
	/**
	 * 手机号
	 */
	private String Phone;
	
	/**
	 * 车辆类型
	 */
	private String CarType;
	
	/**
	 * 预约时间
	 */
	private String BespokeTime;
	
	/**
	 * 行驶里程
	 */
	private String Mileage;
	
	/**
	 * 上次保养日期
	 */
	private String LastTime;
	
	/**
	 * 上次保养里程
	 */
	private String LastMileage;
	
	/**
	 * 预约guid
	 */
	private String BespokeGuid;
	
	/**
	 * 建议书
	 */
	private String Content;
	
	/**
	 * 有效日期
	 */
	private String ValidThru;
	
	/**
	 * 预约状态
	 */
	private int Status;
	
	/**
	 * 补充说明
	 */
	private String Remark;
	
	/**
	 * Derived by generateValidDate rather than read from JSON; it has no annotated setter.
	 */
	private Date lastValidDate;
	
	public static BookInfo load(){
		return FileManager.loadData(MyApplication.instance(), BookInfo.class);
	}
	
	public static void clear(){
		FileManager.clearData(MyApplication.instance(), BookInfo.class);
		MaintainStandard.clear();
	}
	
	/**
	 * 更新预约信息：建议书备注、建议书内容和预约时间
	 */
	@Override
	public void update(){
		// Here this is the incoming copy and target the stored one; only a non-empty Remark, a
		// non-empty Content and a parsable BespokeTime overwrite stored fields, and every other
		// stored field stays.
		BookInfo target = BookInfo.load();
		
		//如果现在已经没有预约信息了，则将当前预约信息当作最新预约信息
		//保存下来；否则进行更新；
		if(target == null){
			// With nothing stored, this copy is saved whole.
			save();
		}else{
			//不为空才进行更新
			if(getRemark() != null && !getRemark().equals("")){
				target.setRemark(getRemark());
			}
			
			if(getContent() != null && !getContent().equals("")){
				target.setContent(getContent());
			}
			
			//预约时间不为空，且格式正确才进行更新
			try {
				// A time that fails to parse ends in the catch, so the stored time is kept.
				Date bookDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(getBespokeTime());
				
				if(bookDate != null){
					target.setBespokeTime(getBespokeTime());
				}
			} catch (Exception e) {				
				
			}
			
			// target.save runs this class's save, so the cutoff is recomputed from the merged
			// time.
			target.save();
		}
	}
	
	@Override
	public void save(){
		// Computed before the inherited save so that isValid below sees a cutoff matching the
		// current BespokeTime.
		generateValidDate();
		
		super.save();
		
		//预约有效时清除提醒
		if(isValid()){
			RemindInfo.clear();
		}
	}
	
	/**
	 * 根据保存的预约时间，生成最后的有效日期
	 */
	public void generateValidDate(){
		Date bookDate = null;
		try {
			bookDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(getBespokeTime());
		} catch (Exception e) {		
		
		}
		
		// If the time cannot be parsed, lastValidDate keeps its previous value, null on a fresh
		// object.
		if(bookDate != null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(bookDate);
			// A booking at 14:00 gives a cutoff of 16:00.
			calendar.add(Calendar.HOUR_OF_DAY, 2);
			lastValidDate = calendar.getTime();
		}
	}
	
	/**
	 * 判断预约信息是否有效
	 * @return
	 */
	public boolean isValid(){
		boolean isValid = false;
		if(getErrorCode() == WebIF.ERROR_CODE_NOERR){
			Date currentDate = new Date();
			// Using !before keeps the booking valid at the exact cutoff instant.
			if(lastValidDate != null && !lastValidDate.before(currentDate)){
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getSystemDateTime() {
		return SystemDateTime;
	}
	
	@JsonProperty("SystemDateTime")
	public void setSystemDateTime(String systemDateTime) {
		SystemDateTime = systemDateTime;
	}
	
	public String getId() {
		return Id;
	}
	
	@JsonProperty("Id")
	public void setId(String id) {
		Id = id;
	}
	
	public String getCarNumber() {
		return CarNumber;
	}
	
	@JsonProperty("CarNumber")
	public void setCarNumber(String carNumber) {
		CarNumber = carNumber;
	}
	
	public String getUserName() {
		return UserName;
	}
	
	@JsonProperty("UserName")
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	public String getPhone() {
		return Phone;
	}
	
	@JsonProperty("Phone")
	public void setPhone(String phone) {
		Phone = phone;
	}
	
	public String getCarType() {
		return CarType;
	}
	
	@JsonProperty("CarType")
	public void setCarType(String carType) {
		CarType = carType;
	}
	
	public String getBespokeTime() {
		return BespokeTime;
	}
	
	@JsonProperty("BespokeTime")
	public void setBespokeTime(String bespokeTime) {
		BespokeTime = bespokeTime;
	}
	
	public String getMileage() {
		return Mileage;
	}
	
	@JsonProperty("Mileage")
	public void setMileage(String mileage) {
		Mileage = mileage;
	}
	
	public String getLastTime() {
		return LastTime;
	}
	
	@JsonProperty("LastTime")
	public void setLastTime(String lastTime) {
		LastTime = lastTime;
	}
	
	public String getLastMileage() {
		return LastMileage;
	}
	
	@JsonProperty("LastMileage")
	public void setLastMileage(String lastMileage) {
		LastMileage = lastMileage;
	}
	
	public String getBespokeGuid() {
		return BespokeGuid;
	}
	
	@JsonProperty("BespokeGuid")
	public void setBespokeGuid(String bespokeGuid) {
		BespokeGuid = bespokeGuid;
	}
	
	public String getContent() {
		return Content;
	}
	
	@JsonProperty("Content")
	public void setContent(String content) {
		Content = content;
	}
	
	public String getRemark() {
		return Remark;
	}

	@JsonProperty("Remark")
	public void setRemark(String remark) {
		Remark = remark;
	}
	
	public String getValidThru() {
		return ValidThru;
	}
	
	@JsonProperty("ValidThru")
	public void setValidThru(String validThru) {
		ValidThru = validThru;
	}
	
	public int getStatus() {
		return Status;
	}
	
	@JsonProperty("Status")
	public void setStatus(int status) {
		Status = status;
	}
}
