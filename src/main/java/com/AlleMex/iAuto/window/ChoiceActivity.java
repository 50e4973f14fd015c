/*
 * Shows a chooser whose two title lines and buttons are set by the launching intent. Each button
 * appears only if its flag in the extras is true. A click leads to an appointment, a hotline call,
 * an annual car or license check setting, or an insurance check screen. findViews relies on
 * initParams having already copied the extras into the fields.
 */
package com.AlleMex.iAuto.window;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.FactoryInfo;

public class ChoiceActivity extends BaseActivity {

	String titleDesc ;
	String titleDesc2 ;
	boolean btnAppointEnable ;
	boolean btnHotLineEnable ;
	boolean btnCarCheckEnable ;
	boolean btnLicenseCheckEnable ;
	boolean btnInSuranceCheckEnable ;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.choice_select);
	}

	protected void initParams() {
		// Without extras, both titles stay null and every flag stays false, so no button is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleDesc = extras.getString(CHOICE_TITLE_DESC);
			titleDesc2 = extras.getString(CHOICE_TITLE_DESC2);
			btnAppointEnable = extras.getBoolean(CHOICE_BTN_APPOINTMENT_ENABLE, false);
			btnHotLineEnable = extras.getBoolean(CHOICE_BTN_HOTLINE_ENABLE, false);
			btnCarCheckEnable = extras.getBoolean(CHOICE_BTN_CARCHECK_ENABLE, false);
			btnLicenseCheckEnable = extras.getBoolean(CHOICE_BTN_LICENSECHECK_ENABLE, false);
			btnInSuranceCheckEnable = extras.getBoolean(CHOICE_BTN_INSURANCECHECK_ENABLE, false);
		}
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.choice_desc)).setText(titleDesc);
		((TextView) findViewById(R.id.choice_desc2)).setText(titleDesc2);

		if (btnAppointEnable) {
			Button appointBtn = (Button) findViewById(R.id.choice_btn_appointment);
			((View) appointBtn.getParent()).setVisibility(View.VISIBLE);
			appointBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					jumpToActivity(AppointmentActivity.class);
					// Only this button closes the chooser. The other buttons open their screen on
					// top and leave the chooser beneath it.
					finish();
				}
			});
		}
		
		if (btnHotLineEnable) {
			Button hotLineBtn = (Button) findViewById(R.id.choice_btn_appointment_hotline);
			((View) hotLineBtn.getParent()).setVisibility(View.VISIBLE);
			hotLineBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					FactoryInfo factoryInfo = FactoryInfo.load();
					// Nothing happens when no factory info is stored. Otherwise the booking task
					// starts and the stored phone number is dialed.
					if (factoryInfo != null) {
						new BookFromPhone().execute();
						phoneCall(factoryInfo.getPhone());
					}
				}
			});
		}

		if (btnCarCheckEnable) {
			Button carCheckBtn = (Button) findViewById(R.id.choice_btn_car_check);
			((View) carCheckBtn.getParent()).setVisibility(View.VISIBLE);
			carCheckBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle(1);
					// Car and license checks open the same settings screen. They differ only in
					// the ANNUAL_CHECK_TYPE value placed in the bundle.
					bundle.putInt(ANNUAL_CHECK_TYPE, AnnualCheckSetting.ANNUAL_CHECK_CAR);
					jumpToActivity(AnnualCheckSetting.class, bundle);
				}
			});
		}

		if (btnLicenseCheckEnable) {
			Button licenseCheckBtn = (Button) findViewById(R.id.choice_btn_license_check);
			((View) licenseCheckBtn.getParent()).setVisibility(View.VISIBLE);
			licenseCheckBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle(1);
					bundle.putInt(ANNUAL_CHECK_TYPE, AnnualCheckSetting.ANNUAL_CHECK_LICENSE);
					jumpToActivity(AnnualCheckSetting.class, bundle);
				}
			});
		}
		
		if (btnInSuranceCheckEnable) {
			Button insuranceCheckBtn = (Button) findViewById(R.id.choice_btn_insurance_check);
			((View) insuranceCheckBtn.getParent()).setVisibility(View.VISIBLE);
			insuranceCheckBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					jumpToActivity(InsuranceCheckActivity.class);
				}
			});
		}
	}

}
