/*
 * Lets the user set up an annual-inspection reminder for either the car or the driving licence,
 * chosen by an int extra that defaults to the car form when absent. Saved user data pre-fills the
 * fields, each date field keeps its parsed Date in its view tag, and setNextCheckDate turns those
 * tags into the next inspection date shown below the form. Date fields open TimePickerActivity for
 * a result, and onActivityResult routes the picked date back by the requesting view's id.
 * Submitting validates the tags, writes them into UserInfo, saves it locally, resets the
 * AnnualCheckInfo singleton and starts an upload.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.LicenseTypeProvider;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.util.Date;

//年审提醒设置
public class AnnualCheckSetting extends BaseActivity {
	
	private Button backBtn;
	private ViewGroup carAnnualLayout;
	private CarPlateEdit carPlateEdit;
	private TextView carRegDateBtn;
	private TextView carNextCheckDate;
	private ViewGroup licenseAnnualLayout;
	private MySpinner licenseTypeSelector;
	private TextView licenseTypeDesc;
	private TextView lastCheckDateBtn;
	private TextView licenseNextCheckDate;
	private Button submitBtn; 
	
	/**
	 * Which form is active; stays 0 (car) when no extra is passed, because that is the int
	 * default.
	 */
	private int checkType;
	private UserInfo userInfo;
	/**
	 * Computed next dates; onSubmit hands the one matching checkType to AnnualCheckInfo.reset, so
	 * they must be current when submitting.
	 */
	private Date nextCarCheckDateEnd;
	private Date nextLicenseCheckDate;
	
	/**
	 * Only the car and licence values get a layout, a next-date calculation or validation in this
	 * class; any other value passes checkDataValid with nothing checked.
	 */
	public final static int ANNUAL_CHECK_CAR = 0;
	public final static int ANNUAL_CHECK_LICENSE = 1;
	public final static int ANNUAL_CHECK_INSURANCE = 2;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.annual_check);
	}

	@Override
	protected void initParams() {
		userInfo = UserInfo.load();
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
			checkType = extras.getInt(ANNUAL_CHECK_TYPE);
	}

	@Override
	protected void findViews() {
		carAnnualLayout = (ViewGroup) findViewById(R.id.car_annual_layout);
		carPlateEdit = (CarPlateEdit) findViewById(R.id.annual_car_num);
		carRegDateBtn = (TextView) findViewById(R.id.annual_car_regdate);
		carNextCheckDate = (TextView) findViewById(R.id.car_next_check_date);
		
		licenseAnnualLayout = (ViewGroup) findViewById(R.id.license_annual_layout);
		licenseTypeSelector = (MySpinner) findViewById(R.id.license_type_selector);
		licenseTypeDesc = (TextView) findViewById(R.id.license_type_desc);
		lastCheckDateBtn = (TextView) findViewById(R.id.annual_license_lastcheckdate);
		licenseNextCheckDate = (TextView) findViewById(R.id.license_next_check_date);
		
		backBtn = (Button) findViewById(R.id.annual_btn_back);
		submitBtn = (Button) findViewById(R.id.annual_btn_submit);
		
		//btn listeners
		carRegDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCarRegDate(v);
			}
		});
		// The selector's entries come from LicenseTypeProvider, and picking a type refreshes its
		// description and recomputes the licence date, because the check interval depends on the
		// type.
		licenseTypeSelector.setEntry(new LicenseTypeProvider(this).getAllTypes());
		licenseTypeSelector.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(String item) {
				licenseTypeDesc.setText(new LicenseTypeProvider(AnnualCheckSetting.this).getTypeDesc(item));
				setNextCheckDate(true);
			}
		});
		lastCheckDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLastCheckDate(v);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		
		// Runs last so every view above is already bound; it also needs userInfo and checkType
		// from initParams.
		initActivity();
	}

	private void initActivity() {
		if (checkType == ANNUAL_CHECK_CAR) 
			carAnnualLayout.setVisibility(View.VISIBLE);
		if (ANNUAL_CHECK_LICENSE == checkType) 
			licenseAnnualLayout.setVisibility(View.VISIBLE);
		
		if (userInfo != null) {
			carPlateEdit.setText(userInfo.getCarNumber());
			try {
				// Stored dates arrive in the web-interface format; if one is missing or
				// unparseable the exception is swallowed and the tag stays empty, so the field
				// counts as unset.
				Date carRegDate = FORMAT_FOR_WEB_IF.parse(userInfo.getPurchaseTime());
				carRegDateBtn.setText(YEARMONTH_FORMAT2.format(carRegDate));
				carRegDateBtn.setTag(carRegDate);
			} catch (Exception e) {}
			
			licenseTypeSelector.setText(userInfo.getLicenceType());
			try {
				Date lastCheckDate = FORMAT_FOR_WEB_IF.parse(userInfo.getDriverLicenseAnnualExam());
				lastCheckDateBtn.setText(YEARMONTHDAY_FORMAT2.format(lastCheckDate));
				lastCheckDateBtn.setTag(lastCheckDate);
			} catch (Exception e) {}
		}
		
		if (carPlateEdit.isPlateValid()) {
			carPlateEdit.setEditable(false);//已有有效车牌时不允许再更改
		}
		// Passing false lets the car branch show the date already cached in AnnualCheckInfo
		// instead of recomputing it from the loaded registration date.
		setNextCheckDate(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && REQ_CODE_DATE_CHOOSER == requestCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Date date = (Date) bundle.getSerializable(DATE_CHOOSER_SELECTED_DATE);
				if (date != null) {
					// The view id sent in chooseCarRegDate or chooseLastCheckDate comes back here
					// and picks which field gets the date.
					int reqViewId = bundle.getInt(TIME_PICKER_REQ_VIEW_ID);
					if (R.id.annual_car_regdate == reqViewId) {
						carRegDateBtn.setText(YEARMONTH_FORMAT2.format(date));
						carRegDateBtn.setTag(date);
					} else if (R.id.annual_license_lastcheckdate == reqViewId) {
						lastCheckDateBtn.setText(YEARMONTHDAY_FORMAT2.format(date));
						lastCheckDateBtn.setTag(date);
					}
				}
				// Recomputes even when the returned date was null, so the displayed next date
				// always matches the current tags.
				setNextCheckDate(true);
			}
		}
	}
	
	private void setNextCheckDate(boolean isDateChanged) {
		if (checkType == ANNUAL_CHECK_CAR) {
			// A missing Date tag means no registration date was set, so the result line is hidden.
			if (carRegDateBtn.getTag() instanceof Date) {
				carNextCheckDate.setVisibility(View.VISIBLE);
				nextCarCheckDateEnd = AnnualCheckInfo.getInstance().nextCarCheckDateEnd;
				// Recomputes from the registration date when nothing is cached or the user changed
				// an input; otherwise the cached value is kept.
				if (nextCarCheckDateEnd == null || isDateChanged) {
					nextCarCheckDateEnd = iAutoUtil.calCarCheckDate((Date) carRegDateBtn.getTag());
				}
				if (nextCarCheckDateEnd != null) {
					carNextCheckDate.setText("下次年审日期：" + YEARMONTH_FORMAT2.format(nextCarCheckDateEnd));
				} else {
					carNextCheckDate.setText("抱歉，您的车辆使用已超过10年");
				}
			} else {
				carNextCheckDate.setVisibility(View.GONE);
			}
		} else if (ANNUAL_CHECK_LICENSE == checkType){
			if (lastCheckDateBtn.getTag() instanceof Date) {
				licenseNextCheckDate.setVisibility(View.VISIBLE);
				// The interval for the currently selected licence type feeds calLicenseCheckDate
				// together with the last check date.
				int interval = new LicenseTypeProvider(this).getTypeInterval(licenseTypeSelector.getText());
				nextLicenseCheckDate = iAutoUtil.calLicenseCheckDate((Date) lastCheckDateBtn.getTag(), interval);
				if (nextLicenseCheckDate != null) 
					licenseNextCheckDate.setText("下次年审日期：" + YEARMONTHDAY_FORMAT2.format(nextLicenseCheckDate));
				else
					licenseNextCheckDate.setVisibility(View.GONE);
			} else {
				licenseNextCheckDate.setVisibility(View.GONE);
			}
		}
	}
	
	private void chooseCarRegDate(View view) {
		Date d = null;
		try {
			// Parses the field's current text as the picker's starting date; on failure d stays
			// null and the picker receives a null start time.
			d = YEARMONTH_FORMAT2.parse(((TextView) view).getText().toString());
		} catch (Exception e) {}
		Intent it = new Intent();
		Bundle bundle = new Bundle(3);
		// Year-month mode, since the registration date is shown and stored to month precision.
		bundle.putInt(TIME_PICKER_MODE, TimePickerActivity.PICKER_MODE_YM);
		bundle.putInt(TIME_PICKER_REQ_VIEW_ID, view.getId());
		bundle.putSerializable(TIME_PICKER_INIT_TIME, d);
		it.putExtras(bundle);
		it.setClass(this, TimePickerActivity.class);
		startActivityForResult(it, REQ_CODE_DATE_CHOOSER);
	}
	
	private void chooseLastCheckDate(View view) {
		Date d = null;
		try {
			d = YEARMONTHDAY_FORMAT2.parse(((TextView) view).getText().toString());
		} catch (Exception e) {}
		Intent it = new Intent();
		Bundle bundle = new Bundle(3);
		// Year-month-day mode, matching the day-precision format of the last check date.
		bundle.putInt(TIME_PICKER_MODE, TimePickerActivity.PICKER_MODE_YMD);
		bundle.putInt(TIME_PICKER_REQ_VIEW_ID, view.getId());
		bundle.putSerializable(TIME_PICKER_INIT_TIME, d);
		it.putExtras(bundle);
		it.setClass(this, TimePickerActivity.class);
		startActivityForResult(it, REQ_CODE_DATE_CHOOSER);
	}
	
	/**
	 * Shows a dialog for the first failing field and returns false; the instanceof checks on the
	 * tags are what make the casts in updateUserInfo valid.
	 */
	private boolean checkDataValid() {
		if (checkType == ANNUAL_CHECK_CAR) {
			if (!carPlateEdit.isPlateValid()) {
				popInfoDialog("请输入有效的车牌号");
				return false;
			}
			if (!(carRegDateBtn.getTag() instanceof Date)) {
				popInfoDialog("请输入有效的车辆注册年月");
				return false;
			}
		} 
		if (ANNUAL_CHECK_LICENSE == checkType) {
			if (!(lastCheckDateBtn.getTag() instanceof Date)) {
				popInfoDialog("请输入有效的上次年审日期");
				return false;
			}
		}
		return true;
	}
	
	private void updateUserInfo() {
		// With no loaded user nothing is written or saved locally, yet onSubmit still resets the
		// reminder and starts the upload.
		if (userInfo != null) {
			if (checkType == ANNUAL_CHECK_CAR) {
				userInfo.setCarNumber(carPlateEdit.getText());
				// The tag casts rely on checkDataValid having already confirmed the tags are
				// Dates.
				userInfo.setPurchaseTime(FORMAT_FOR_WEB_IF.format((Date) carRegDateBtn.getTag()));
			}
			if (ANNUAL_CHECK_LICENSE == checkType) {
				userInfo.setLicenceType(licenseTypeSelector.getText());
				// The interval string is looked up from the selected type so the saved interval
				// stays consistent with the saved licence type.
				userInfo.setDriverLicenseExamInterval(new LicenseTypeProvider(this).getTypeIntervalStr(licenseTypeSelector.getText()));
				userInfo.setDriverLicenseAnnualExam(FORMAT_FOR_WEB_IF.format((Date) lastCheckDateBtn.getTag()));
			}
			userInfo.save();//本地存一份
		}
	}
	
	private void onSubmit() {
		if (checkDataValid()) {
			updateUserInfo();//根据输入的年审信息更新userinfo,并进行本地保存
			// Only the reminder for the active form is reset, using the date computed by the last
			// setNextCheckDate call.
			if (checkType == ANNUAL_CHECK_CAR) 
				AnnualCheckInfo.getInstance().reset(AnnualCheckInfo.CHECK_TYPE_CAR, nextCarCheckDateEnd);
			else if (ANNUAL_CHECK_LICENSE == checkType) 
				AnnualCheckInfo.getInstance().reset(AnnualCheckInfo.CHECK_TYPE_LICENSE, nextLicenseCheckDate);
			new UploadUserInfo().execute();//提交服务器
			// The success dialog appears as soon as the upload is started, without waiting for its
			// outcome.
			popInfoDialog("保存成功");
		}
	}
}
