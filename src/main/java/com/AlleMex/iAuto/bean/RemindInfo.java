/*
 * Stores the booking used for reminders and reports whether it still applies. It is valid while
 * the booking had no error and its ValidThru time, parsed with FORMAT_FOR_WEB_IF, is not yet past.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Date;

public class RemindInfo extends LocalData {

	private static final long serialVersionUID = 8918523424129496383L;

	public static RemindInfo load() {
		return FileManager.loadData(MyApplication.instance(), RemindInfo.class);
	}

	public static void clear() {
		FileManager.clearData(MyApplication.instance(), RemindInfo.class);
	}

	public BookInfo remindBook;

	private boolean needNotify = true;

	public boolean isValid() {
		boolean result = false;

		if (remindBook != null && remindBook.getErrorCode() == WebIF.ERROR_CODE_NOERR) {

			// A missing or unparsable ValidThru is logged and leaves the result false.
			try {
				Date validDate = BaseActivity.FORMAT_FOR_WEB_IF.parse(remindBook.getValidThru());
				Date now = new Date();
				if (!validDate.before(now)) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Writes itself first, passes remindBook to UserInfo.update, then clears the stored
	 * BookNotify, BookInfo and MaintainStandard data, so every save discards them.
	 */
	@Override
	public void save() {
		super.save();

		UserInfo.update(remindBook);

		BookNotify.clear();
		BookInfo.clear();
		MaintainStandard.clear();
	}

	public boolean isNeedNotify() {
		return isValid() && needNotify;
	}

	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}
}
