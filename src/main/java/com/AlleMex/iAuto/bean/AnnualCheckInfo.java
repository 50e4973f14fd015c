/*
 * Keeps the next vehicle inspection window, the next driver-license inspection date, per-type
 * notify flags and reminder texts as one locally stored object obtained through getInstance. reset
 * takes a new date for either type and rebuilds that type's dates, flags and texts only when the
 * date really changed (same year and month for a car, same day for a license counts as unchanged),
 * then saves. isCheckValid and needTopNotify read this state to decide whether a reminder applies
 * now, and onComplete recomputes the next date from the stored UserInfo after an inspection.
 * Methods take CHECK_TYPE_CAR or CHECK_TYPE_LICENSE; any other value gives false, null or no field
 * change.
 */
package com.AlleMex.iAuto.bean;

import android.content.Context;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.db.LicenseTypeProvider;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.util.Calendar;
import java.util.Date;

public class AnnualCheckInfo extends LocalData {

	private static final long serialVersionUID = 4404868031592271931L;
	
	/**
	 * 车年审的类型
	 */
	public static final int CHECK_TYPE_CAR = 1;
	
	/**
	 * 驾照年审的类型
	 */
	public static final int CHECK_TYPE_LICENSE = 2;

	
	/**
	 * 下次车年审的开始时间
	 */
	public Date nextCarCheckDateBegin;
	
	/**
	 * 下次车年审的结束时间
	 */
	public Date nextCarCheckDateEnd;
	
	/**
	 * 下次驾照年审的日期
	 */
	public Date nextLicenseCheckDate;
	
	/**
	 * 是否需要在主页面通知用户车年审
	 */
	public boolean carCheckNeedTopNotify = false;
	
	/**
	 * 是否需要弹出窗口提示用户车年审
	 */
	public boolean carCheckNeedPopNotify = false;
	
	/**
	 * 是否需要在主页面通知用户驾照年审
	 */
	public boolean licenseCheckNeedTopNotify = false;
	
	/**
	 * 是否需要弹出窗口提示用户驾照年审
	 */
	public boolean licenseCheckNeedPopNotify = false;
	
	/**
	 * 车年审提示语
	 */
	public String carCheckremark;
	
	/**
	 * 驾照年审提示语
	 */
	public String licenseCheckremark;
	
	/**
	 * 车年审详情
	 */
	public String carCheckContent;
	
	/**
	 * 驾照年审详情
	 */
	public String licenseCheckContent;
	
	/**
	 * 从本地加载年审数据，本地没有时新建并保存
	 * 
	 * @return
	 */
	public static AnnualCheckInfo getInstance() {
		Context context = MyApplication.instance();
		AnnualCheckInfo data = FileManager.loadData(context,
				AnnualCheckInfo.class);
		// When nothing is stored yet, a fresh instance with null dates and all flags false is
		// created and saved at once, so the next load finds stored data.
		if (data == null) {
			data = new AnnualCheckInfo();
			FileManager.saveData(context, data);
		}
		return data;
	}
	
	/**
	 * Private, so outside code obtains an instance through getInstance.
	 */
	private AnnualCheckInfo() {
		
	}
	
	/**
	 * 根据检查类型判断是否在主页面提示用户
	 * @param checkType
	 * @return
	 */
	public boolean needTopNotify(int checkType) {
		boolean needTopNotify = false;
		boolean needPopNotify = false;
		if (CHECK_TYPE_CAR == checkType) {
			needTopNotify = this.carCheckNeedTopNotify;
			needPopNotify = this.carCheckNeedPopNotify;
		} else if (CHECK_TYPE_LICENSE == checkType) {
			needTopNotify = this.licenseCheckNeedTopNotify;
			needPopNotify = this.licenseCheckNeedPopNotify;
		} else {
			return false;
		}
		
		// True only when both flags of the chosen type are set: a car check with top true and pop
		// false gives false. The reset helpers always raise both flags together.
		return (needTopNotify == true && needPopNotify == true);
	}
	
	/**
	 * 根据检查类型判断提示是否有效
	 * @param checkType
	 * @return
	 */
	public boolean isCheckValid(int checkType) {
		Date checkStart = null;
		Date checkEnd = null;
		if (CHECK_TYPE_CAR == checkType) {
			checkStart = this.nextCarCheckDateBegin;
			checkEnd = this.nextCarCheckDateEnd;
		} else if (CHECK_TYPE_LICENSE == checkType) {
			checkStart = this.nextLicenseCheckDate;
			checkEnd = this.nextLicenseCheckDate;
		} else {
			return false;
		}
		
		boolean isValid = false;
		Date currentDate = new Date();
		// A missing end date or one already passed makes the reminder inactive. For a license
		// check start and end are the same date, so the window is a single day.
		if (checkEnd == null || checkEnd.before(currentDate)) {
			isValid = false;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			// The reminder becomes active 15 days before the window starts: with a start of June
			// 1, on May 20 today+15 is June 4, not before June 1, so valid; on May 10 today+15 is
			// May 25, before June 1, so not yet.
			calendar.add(Calendar.DAY_OF_MONTH, 15);
			if(calendar.getTime().before(checkStart)){
				isValid = false;
			}else{
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * 获取年审提醒语
	 */
	public String getContent(int checkType){
		// Returns the detail text built by the reset helpers; null for an unknown type or before
		// any reset.
		if(AnnualCheckInfo.CHECK_TYPE_CAR == checkType){
			return carCheckContent;
		}else if(AnnualCheckInfo.CHECK_TYPE_LICENSE == checkType){
			return licenseCheckContent;
		}else{
			return null;
		}
	}
	
	/**
	 * 完成年审后的处理
	 * @param checkType
	 */
	public void onComplete(int checkType){
		Context context = MyApplication.instance();
		UserInfo userInfo = FileManager.loadData(context, UserInfo.class);
		// Without a stored user profile nothing is recalculated or saved.
		if(userInfo == null){
			return;
		}
		
		if(AnnualCheckInfo.CHECK_TYPE_CAR == checkType){
			// A parse or calculation exception lands in the empty catch, so save is skipped.
			try{
				//根据原规则计算得到正确的上次年审的开始日期
				Date lastCheckDateBegin = BaseActivity.FORMAT_FOR_WEB_IF.parse(userInfo.getPurchaseTime());
			
				//根据正确的开始日期和上次计算的结束日期计算得到现在应该有的结束日期和下次开始日期
				Date newNextCheckDateBegin = iAutoUtil.calNextCarCheckDate(lastCheckDateBegin, nextCarCheckDateEnd);
				// The computed date becomes the new window end; resetCarCheckDate derives the
				// begin and refreshes flags and texts.
				resetCarCheckDate(newNextCheckDateBegin);
				
				save();
			}catch(Exception e){
				
			}
		}else if(AnnualCheckInfo.CHECK_TYPE_LICENSE == checkType){
			try{
				//先把上次驾照年审日期改为今天
				Date newLastCheckDateBegin = new Date();
				userInfo.setDriverLicenseAnnualExam(BaseActivity.FORMAT_FOR_WEB_IF.format(newLastCheckDateBegin));
				
				// The date is written to the profile as a string and parsed back, so the value
				// used below carries only the precision of FORMAT_FOR_WEB_IF, not the current
				// millisecond.
				Date lastCheckDateBegin = BaseActivity.FORMAT_FOR_WEB_IF.parse(userInfo.getDriverLicenseAnnualExam());
				
				// The gap between license exams depends on the licence type, looked up through
				// LicenseTypeProvider.
				int typeInterval = new LicenseTypeProvider(context).getTypeInterval(userInfo.getLicenceType());
				Date newNextCheckDateBegin = iAutoUtil.calLicenseCheckDate(lastCheckDateBegin, typeInterval);
				resetLicenseCheckDate(newNextCheckDateBegin);
				
				// Both the profile and this object are saved, keeping the profile's last-exam date
				// in step with the next date.
				FileManager.saveData(context, userInfo);
				save();
			}catch(Exception e){
				
			}
		}
	}
	
	
	/**
	 * 重置年审数据
	 * @param checkDateEnd	下次年审日期
	 */
	public void reset(int checkType, Date checkDateEnd) {
		if (CHECK_TYPE_CAR == checkType) {
			// A null date, or one in the same year and month as the stored end, leaves car data
			// alone: passing 2020-05-03 then 2020-05-28 does not raise the notify flags again.
			if (checkDateEnd != null && !isCarCheckDateSame(checkDateEnd, this.nextCarCheckDateEnd)) {
				resetCarCheckDate(checkDateEnd);
			}
		} else if (CHECK_TYPE_LICENSE == checkType) {
			if (checkDateEnd != null && !isLicenseCheckDateSame(checkDateEnd, this.nextLicenseCheckDate)) {
				resetLicenseCheckDate(checkDateEnd);
			}
		}
		
		// Saved in every case, including an unknown type.
		save();
	}
	
	private void resetCarCheckDate(Date newEndDate) {
		// A null end clears both dates but leaves flags and texts as they were.
		if (newEndDate == null) {
			this.nextCarCheckDateEnd = null;
			this.nextCarCheckDateBegin = null;
		} else {
			this.nextCarCheckDateEnd = newEndDate;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(this.nextCarCheckDateEnd);
			
			// The begin is the first day of the end date's month at midnight: an end of 2020-05-20
			// 15:30 gives a begin of 2020-05-01 00:00:00.000, while the end keeps its time.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			this.nextCarCheckDateBegin = calendar.getTime();
			
			this.carCheckNeedTopNotify = true;
			this.carCheckNeedPopNotify = true;			
			// The short remark and the longer content both embed the end date formatted with
			// BaseActivity.YEARMONTH_FORMAT.
			this.carCheckremark = "您的下次机动车年审时间为" + BaseActivity.YEARMONTH_FORMAT.format(newEndDate);
			this.carCheckContent = "您的下次机动车年审时间为" + BaseActivity.YEARMONTH_FORMAT.format(newEndDate) + "，请于当月底前前往当地交管所进行年审。";
			
		}
	}
	
	private void resetLicenseCheckDate(Date newCheckDate) {
		// Stored as given, without the normalising applied to car dates.
		this.nextLicenseCheckDate = newCheckDate;

		this.licenseCheckNeedTopNotify = true;
		this.licenseCheckNeedPopNotify = true;
		
		this.licenseCheckremark = null;
		this.licenseCheckContent = null;
		
		this.licenseCheckremark = "您的下次驾驶证年审时间为" + BaseActivity.YEARMONTHDAY_FORMAT.format(newCheckDate);
		this.licenseCheckContent = "您的下次驾驶证年审时间为" + BaseActivity.YEARMONTHDAY_FORMAT.format(newCheckDate) + "，请于当月底前前往当地交管所进行年审。";
	}
	
	/**
	 * Same only when both dates are non-null and match in calendar year and month in the default
	 * time zone; a null on either side counts as different. 2020-05-03 and 2020-05-28 match;
	 * 2020-05-31 and 2020-06-01 do not.
	 */
	private boolean isCarCheckDateSame(Date newDate, Date oldDate) {
		boolean isSame = true;
		if (newDate != null && oldDate != null) {
			Calendar newCalendar = Calendar.getInstance();
			Calendar oldCalendar = Calendar.getInstance();
			newCalendar.setTime(newDate);
			oldCalendar.setTime(oldDate);
			
			if (newCalendar.get(Calendar.YEAR) != oldCalendar.get(Calendar.YEAR)) {
				isSame = false;
			} else if (newCalendar.get(Calendar.MONTH) != oldCalendar.get(Calendar.MONTH)) {
				isSame = false;
			}
		} else {
			isSame = false;
		}
		
		return isSame;
	}
	
	/**
	 * Like isCarCheckDateSame but the day of month must also match.
	 */
	private boolean isLicenseCheckDateSame(Date newDate, Date oldDate) {
		boolean isSame = true;
		if (newDate != null && oldDate != null) {
			Calendar newCalendar = Calendar.getInstance();
			Calendar oldCalendar = Calendar.getInstance();
			newCalendar.setTime(newDate);
			oldCalendar.setTime(oldDate);
			
			if (newCalendar.get(Calendar.YEAR) != oldCalendar.get(Calendar.YEAR)) {
				isSame = false;
			} else if (newCalendar.get(Calendar.MONTH) != oldCalendar.get(Calendar.MONTH)) {
				isSame = false;
			} else if (newCalendar.get(Calendar.DAY_OF_MONTH) != oldCalendar.get(Calendar.DAY_OF_MONTH)) {
				isSame = false;
			}
		} else {
			isSame = false;
		}
		
		return isSame;
	}
}
