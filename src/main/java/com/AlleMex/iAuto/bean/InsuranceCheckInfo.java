/*
 * Tracks the next due date of the traffic and the commercial insurance, and the notice text and
 * flags shown for each. load reads the saved instance or builds one. reset reads both last policy
 * dates from UserInfo and moves each to the last millisecond of the same day a year later. Only
 * when that day changed does it set both notify flags again and rewrite the messages. isCheckValid
 * opens a 30-day window before each due date, and onComplete records today as the new policy date
 * and recomputes.
 */
package com.AlleMex.iAuto.bean;

import android.content.Context;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.util.FileManager;

import java.util.Calendar;
import java.util.Date;

public class InsuranceCheckInfo extends LocalData {

	/**
	 * Check type codes taken by the per-type methods; most of them treat any other value as no
	 * match and return false or null.
	 */
	public static final int CHECK_TYPE_TRAFFIC = 1;
	public static final int CHECK_TYPE_COMMERCIAL = 2;
	/**
	 * 保险提前显示天数
	 */
	private static final int INSURANCE_AHEAD_DAYS = 30;
	private static final long serialVersionUID = -261753890168073644L;

	/**
	 * 下次交强险检查时间
	 */
	public Date nextTrafficCheckDate;
	/**
	 * 下次商业险检查时间
	 */
	public Date nextCommercialCheckDate;

	public String trafficCheckContent;
	public String commercialCheckContent;

	public String trafficCheckremark;
	public String commercialCheckremark;

	public boolean trafficCheckNeedTopNotify = false;
	public boolean trafficCheckNeedPopNotify = false;

	public boolean commercialCheckNeedTopNotify = false;
	public boolean commercialCheckNeedPopNotify = false;

	/**
	 * When nothing is stored, builds a fresh instance whose dates come from reset and saves it at
	 * once, so later loads find a file.
	 */
	public static InsuranceCheckInfo load() {
		Context context = MyApplication.instance();
		InsuranceCheckInfo result = FileManager.loadData(context, InsuranceCheckInfo.class);
		if (null == result) {
			result = new InsuranceCheckInfo();
			result.reset();
			result.save();
		}

		return result;
	}

	/**
	 * 该保单是否需要首页提示
	 * @param checkType
	 * @return true时需要在首页提示，false不需要
	 */
	public boolean needTopNotify(int checkType) {
		// True only when both the top and the pop flag of the chosen type are set; an unknown
		// check type yields false.
		boolean result = false;
		boolean needTopNotify = false;
		boolean needPopNotify = false;

		if (CHECK_TYPE_TRAFFIC == checkType) {
			needTopNotify = this.trafficCheckNeedTopNotify;
			needPopNotify = this.trafficCheckNeedPopNotify;
		} else if (CHECK_TYPE_COMMERCIAL == checkType) {
			needTopNotify = this.commercialCheckNeedTopNotify;
			needPopNotify = this.commercialCheckNeedPopNotify;
		} else {
			return result;
		}

		if (needTopNotify && needPopNotify) {
			result = true;
		}

		return result;
	}

	/**
	 * True when the due date lies between now and 30 days ahead, both ends inclusive; begin and
	 * end hold the same date. With the due date 20 days away, now plus 30 days is past it, so the
	 * result is true. A date 40 days away gives false, and so does a past or null date.
	 */
	public boolean isCheckValid(int checkType) {
		boolean result = false;
		Date nextCheckDateBegin = null;
		Date nextCheckDateEnd = null;

		if (CHECK_TYPE_TRAFFIC == checkType) {
			nextCheckDateBegin = this.nextTrafficCheckDate;
			nextCheckDateEnd = this.nextTrafficCheckDate;
		} else if (CHECK_TYPE_COMMERCIAL == checkType) {
			nextCheckDateBegin = this.nextCommercialCheckDate;
			nextCheckDateEnd = this.nextCommercialCheckDate;
		} else {
			return result;
		}

		Date now = new Date();

		if (null != nextCheckDateEnd && !nextCheckDateEnd.before(now)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(now);
			cal.add(Calendar.DAY_OF_MONTH, INSURANCE_AHEAD_DAYS);
			Date compareDate = cal.getTime();

			if (!compareDate.before(nextCheckDateBegin)) {
				result = true;
			}

		}

		return result;
	}

	/**
	 * Returns the notice text for the type, or null for an unknown type or before reset has
	 * written it.
	 */
	public String getContent(int checkType) {
		String result = null;

		if (CHECK_TYPE_TRAFFIC == checkType) {
			result = this.trafficCheckContent;
		} else if (CHECK_TYPE_COMMERCIAL == checkType) {
			result = this.commercialCheckContent;
		}

		return result;
	}

	/**
	 * Stamps today, formatted with FORMAT_FOR_WEB_IF, as the new policy date of the given type.
	 * UserInfo is saved first so that reset reads the new date back and pushes the due date a year
	 * on. Nothing happens when UserInfo cannot be loaded; an unknown type still saves and resets.
	 */
	public void onComplete(int checkType) {
		UserInfo userInfo = UserInfo.load();
		
		if(null != userInfo) {
			
			if (CHECK_TYPE_TRAFFIC == checkType) {
				userInfo.setTrafficInsuranceDate(BaseActivity.FORMAT_FOR_WEB_IF.format(new Date()));
			} else if (CHECK_TYPE_COMMERCIAL == checkType) {
				userInfo.setCommercialInsuranceDate(BaseActivity.FORMAT_FOR_WEB_IF.format(new Date()));
			}
			
			userInfo.save();
			this.reset();
		}
	}


	/**
	 * Each type sits in its own try, so a missing or unparsable date for one throws, is ignored,
	 * and still lets the other be handled. The stored date is replaced only when the calendar day
	 * differs, so an unchanged due date does not set the notify flags again.
	 */
	public void reset() {
		UserInfo userInfo = UserInfo.load();
		
		if (null != userInfo) {
			try {
				Date trafficDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(userInfo.getTrafficInsuranceDate());
				Date nextDate = calNextCheckDate(trafficDate);
				if(null != nextDate && !isCheckDateSame(nextDate, this.nextTrafficCheckDate)) {
					resetTrafficDate(nextDate);
				}
			} catch (Exception e) {
			}

			try {
				Date commercialDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(userInfo.getCommercialInsuranceDate());
				Date nextDate = calNextCheckDate(commercialDate);
				if (null != nextDate && !isCheckDateSame(nextDate, this.nextCommercialCheckDate)) {
					resetCommercialDate(nextDate);
				}
			} catch (Exception e) {
			}

			
			// Saves even when neither date changed.
			this.save();
		}

	}

	/**
	 * A new due date sets both notify flags again and rewrites the remark and the content with the
	 * same message, ending in the date formatted by YEARMONTHDAY_FORMAT.
	 */
	private void resetTrafficDate(Date date) {
		this.nextTrafficCheckDate = date;
		this.trafficCheckNeedTopNotify = true;
		this.trafficCheckNeedPopNotify = true;
		this.trafficCheckremark = "您本年度交强险到期日为" + BaseActivity.YEARMONTHDAY_FORMAT.format(this.nextTrafficCheckDate);
		this.trafficCheckContent = "您本年度交强险到期日为" + BaseActivity.YEARMONTHDAY_FORMAT.format(this.nextTrafficCheckDate);
	}

	private void resetCommercialDate(Date date) {
		this.nextCommercialCheckDate = date;
		this.commercialCheckNeedTopNotify = true;
		this.commercialCheckNeedPopNotify = true;
		this.commercialCheckremark = "您本年度商业险到期日为" + BaseActivity.YEARMONTHDAY_FORMAT.format(this.nextCommercialCheckDate);
		this.commercialCheckContent = "您本年度商业险到期日为" + BaseActivity.YEARMONTHDAY_FORMAT.format(this.nextCommercialCheckDate);
	}

	/**
	 * Gives the last millisecond of the same calendar day one year later. A time of 14:30 moves a
	 * year on, drops to midnight, gains a day and loses 1 ms, ending at 23:59:59.999 of that day.
	 * All of this is computed in the default time zone.
	 */
	private Date calNextCheckDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MILLISECOND, -1);

		return cal.getTime();
	}
	
	/**
	 * Compares year, month and day in the default time zone and ignores the time. A null on either
	 * side counts as different, so the first reset with no stored date sets it.
	 */
	private boolean isCheckDateSame(Date d1, Date d2) {
		boolean result = true;
		
		if(null == d1 || null == d2) {
			result = false;
		} else {
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(d1);
			c2.setTime(d2);
			
			if(c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || 
					c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) || 
					c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) {
				result = false;	
			}
		}
		
		return result;
	}

}
