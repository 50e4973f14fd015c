/*
 * Holds maintenance details mapped from a web response's Content, Hour, Fare and Materiel fields
 * and keeps them on disk. The data counts as valid only while the response reported no error and
 * the current booking time plus two hours has not passed.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class MaintainStandard extends LocalData {

	private static final long serialVersionUID = -4112118114881869335L;

	/**
	 * Unlike InsuranceCheckInfo.load, builds no default instance when nothing is found.
	 */
	public static MaintainStandard load() {
		return FileManager.loadData(MyApplication.instance(), MaintainStandard.class);
	}

	public static void clear() {
		FileManager.clearData(MyApplication.instance(), MaintainStandard.class);
	}

	/**
	 * Starts as ERROR_CODE_NO_ERRFIELD, so a response lacking ErrorCode never passes isValid.
	 */
	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	private String content;
	private String hour;
	private String fare;
	private String materiel;
	private Date lastValidDate;
	private boolean needNotify = true;

	/**
	 * Recomputes the expiry from the current booking before writing, so each save ties this data
	 * to the latest BookInfo.
	 */
	@Override
	public void save() {
		this.generateValidDate();
		super.save();
	}

	/**
	 * The expiry is the booking time plus two hours; a 10:00 booking keeps the data valid through
	 * 12:00. Any failure, including a missing BookInfo or an unparsable time, is swallowed and
	 * leaves lastValidDate as it was.
	 */
	public void generateValidDate() {
		BookInfo bookInfo = BookInfo.load();

		Date bookDate = null;
		try {
			bookDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(bookInfo.getBespokeTime());
		} catch (Exception e) {

		}

		if (null != bookDate) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(bookDate);
			cal.add(Calendar.HOUR_OF_DAY, 2);
			this.lastValidDate = cal.getTime();
		}
	}

	public boolean isValid() {

		if (this.errorCode == WebIF.ERROR_CODE_NOERR) {
			Date now = new Date();

			if (lastValidDate != null && !lastValidDate.before(now)) {
				return true;
			}
		}
		return false;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getContent() {
		return content;
	}

	@JsonProperty("Content")
	public void setContent(String content) {
		this.content = content;
	}

	public String getHour() {
		return hour;
	}

	@JsonProperty("Hour")
	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getFare() {
		return fare;
	}

	@JsonProperty("Fare")
	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getMateriel() {
		return materiel;
	}

	@JsonProperty("Materiel")
	public void setMateriel(String materiel) {
		this.materiel = materiel;
	}
	
	/**
	 * Notifies only while the data is valid and the flag, which starts true, is still set.
	 */
	public boolean isNeedNotify() {
		return isValid() && needNotify;
	}

	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}


	

}
