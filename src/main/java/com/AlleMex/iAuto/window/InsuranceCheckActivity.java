/*
 * A form for two insurance policies, traffic and commercial, each with a company spinner and a
 * start-date field. The selected start date is kept as the date view's tag, and that tag is what
 * validation and saving read. Tapping a date opens TimePickerActivity, passing the tapped view's
 * id, which comes back in the result and picks which policy is updated. Each chosen date also
 * shows an expiry date one year later. On submit the pairs are validated, written into UserInfo,
 * saved and uploaded, and InsuranceCheckInfo is reset and saved.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.InsuranceCheckInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.InsuranceCompanyProvider;
import com.AlleMex.iAuto.util.UtilTools;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InsuranceCheckActivity extends BaseActivity {
    private MySpinner trafficInsuranceSelector;
    /**
     * Tagged with the chosen start Date; an untagged view means no date has been chosen for this
     * policy.
     */
    private TextView trafficInsuranceDateBtn;
    private TextView trafficInsuranceExpireDate;

    private MySpinner commercialInsuranceSelector;
    private TextView commercialInsuranceDateBtn;
    private TextView commercialInsuranceExpireDate;

    private Button backBtn;
    private Button submitBtn;

    private UserInfo userInfo;

    @Override
    protected void setLayout() {
        setContentView(R.layout.insurance_check);
    }

    @Override
    protected void initParams() {
        userInfo = UserInfo.load();
    }

    @Override
    protected void findViews() {
        trafficInsuranceSelector = (MySpinner)findViewById(R.id.traffic_insurance_selector);
        trafficInsuranceDateBtn = (TextView)findViewById(R.id.traffic_insurance_valid_date);
        trafficInsuranceExpireDate = (TextView)findViewById(R.id.traffic_insurance_expire_date);

        commercialInsuranceSelector = (MySpinner)findViewById(R.id.commercial_insurance_selector);
        commercialInsuranceDateBtn = (TextView)findViewById(R.id.commercial_insurance_valid_date);
        commercialInsuranceExpireDate = (TextView)findViewById(R.id.commercial_insurance_expire_date);

        backBtn = (Button)findViewById(R.id.insurance_btn_back);
        submitBtn = (Button)findViewById(R.id.insurance_btn_submit);

        // One query result is shared by both spinners, so they offer the same companies.
        List<String> companies = (new InsuranceCompanyProvider(this)).queryCompanies();
        trafficInsuranceSelector.setEntry(companies);
        trafficInsuranceSelector.setHint("请点击选择");
        commercialInsuranceSelector.setEntry(companies);
        commercialInsuranceSelector.setHint("请点击选择");

        trafficInsuranceDateBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseDate(v);
                    }
                });

        commercialInsuranceDateBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseDate(v);
                    }
                });

        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       finish();
                    }
                });

        submitBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubmit();
                    }
                });

        // Runs last, once both spinners have their entries and the date views exist, so the saved
        // values can be shown in them.
        initActivity();
    }

    /**
     * Fills the form from saved UserInfo. Each stored date goes through the same handler as a
     * picked date, so its tag and expiry text are set as well.
     */
    private void initActivity() {
        if( userInfo != null ) {
            trafficInsuranceSelector.setText(userInfo.getTrafficInsurance());
            commercialInsuranceSelector.setText(userInfo.getCommercialInsurance());

            // Any exception from parsing, such as a missing or malformed stored date, is
            // swallowed, leaving that date field blank and untagged.
            try {
                Date trafficInsuranceDate = FORMAT_FOR_WEB_IF.parse(userInfo.getTrafficInsuranceDate());
                onTrafficInsuranceDateSelected(trafficInsuranceDate);
            }catch (Exception e) {

            }

            try {
                Date commercialInsuranceDate = FORMAT_FOR_WEB_IF.parse(userInfo.getCommercialInsuranceDate());
                onCommercialInsuranceDateSelected(commercialInsuranceDate);
            }catch (Exception e) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles a successful date-picker result. The view id echoed back by the picker
        // decides which policy receives the date; any other id is ignored.
        if (RESULT_OK == resultCode && REQ_CODE_DATE_CHOOSER == requestCode) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Date selectedDate = (Date)bundle.getSerializable(DATE_CHOOSER_SELECTED_DATE);
                if( null != selectedDate ) {
                    int viewId = bundle.getInt(TIME_PICKER_REQ_VIEW_ID);
                    if( R.id.traffic_insurance_valid_date == viewId ) {
                        onTrafficInsuranceDateSelected(selectedDate);
                    }else if( R.id.commercial_insurance_valid_date == viewId ) {
                        onCommercialInsuranceDateSelected(selectedDate);
                    }
                }
            }
        }
    }

    /**
     * Sends the picker the view's current tag as its starting time; before any date is chosen the
     * tag is null.
     */
    private void chooseDate(View v) {
        Date time = (Date)(v.getTag());
        Intent intent = new Intent();
        Bundle bundle = new Bundle(3);
        bundle.putInt(TIME_PICKER_MODE, TimePickerActivity.PICKER_MODE_YMD);
        bundle.putInt(TIME_PICKER_REQ_VIEW_ID, v.getId());
        bundle.putSerializable(TIME_PICKER_INIT_TIME, time);
        intent.putExtras(bundle);
        intent.setClass(InsuranceCheckActivity.this, TimePickerActivity.class);
        startActivityForResult(intent, REQ_CODE_DATE_CHOOSER);
    }

    /**
     * Setting the tag is what marks the date as chosen for checkDataValid and updateUserInfo. The
     * expiry text shows the same day and month one year later, computed by addOneYear.
     */
    private void onTrafficInsuranceDateSelected(Date selectedDate) {
        trafficInsuranceDateBtn.setTag(selectedDate);
        trafficInsuranceDateBtn.setText(YEARMONTHDAY_FORMAT2.format(selectedDate));
        trafficInsuranceExpireDate.setText("本次保险失效日：" + YEARMONTHDAY_FORMAT2.format(addOneYear(selectedDate)));
    }

    private void onCommercialInsuranceDateSelected(Date selectedDate) {
        commercialInsuranceDateBtn.setTag(selectedDate);
        commercialInsuranceDateBtn.setText(YEARMONTHDAY_FORMAT2.format(selectedDate));
        commercialInsuranceExpireDate.setText("本次保险失效日：" + YEARMONTHDAY_FORMAT2.format(addOneYear(selectedDate)));
    }

    /**
     * Requires at least one company, and for each policy either both company and date or neither.
     * For example, a traffic company with a date and an empty commercial pair passes, while a
     * commercial date with no commercial company fails. Checks run in order, and only the first
     * failure shows a dialog.
     */
    private boolean checkDataValid() {
        boolean trafficInsuranceSelected = !UtilTools.isNullString(trafficInsuranceSelector.getText());
        boolean commercialInsuranceSelected = !UtilTools.isNullString(commercialInsuranceSelector.getText());
        boolean trafficDateSelected = (trafficInsuranceDateBtn.getTag() instanceof Date);
        boolean commertialDateSelected = (commercialInsuranceDateBtn.getTag() instanceof Date);

        if ( !trafficInsuranceSelected && !commercialInsuranceSelected) {
            popInfoDialog("请选择保险公司");
        }else if ( trafficInsuranceSelected && !trafficDateSelected ) {
            popInfoDialog("请选择交强险生效日期");
        }else if ( !trafficInsuranceSelected && trafficDateSelected ){
            popInfoDialog("请选择交强险保险公司");
        }else if (commercialInsuranceSelected && !commertialDateSelected ) {
            popInfoDialog("请选择商业险生效日期");
        }else if( !commercialInsuranceSelected && commertialDateSelected ) {
            popInfoDialog("请选择商业险保险公司");
        }else {
            return true;
        }

        return false;
    }

    /**
     * Writes only fields that are filled in, so an empty spinner or an untagged date keeps
     * whatever value UserInfo already held. Dates are stored in FORMAT_FOR_WEB_IF, the same format
     * initActivity parses.
     */
    private void updateUserInfo() {
        if( !UtilTools.isNullString(trafficInsuranceSelector.getText()) )
            userInfo.setTrafficInsurance(trafficInsuranceSelector.getText());
        if( !UtilTools.isNullString(commercialInsuranceSelector.getText()) )
            userInfo.setCommercialInsurance(commercialInsuranceSelector.getText());
        if( (trafficInsuranceDateBtn.getTag() instanceof Date) )
            userInfo.setTrafficInsuranceDate(FORMAT_FOR_WEB_IF.format((Date)trafficInsuranceDateBtn.getTag()));
        if( (commercialInsuranceDateBtn.getTag() instanceof Date) )
            userInfo.setCommercialInsuranceDate(FORMAT_FOR_WEB_IF.format((Date)commercialInsuranceDateBtn.getTag()));
        userInfo.save();
    }

    /**
     * Saves the user data locally before starting the upload, then saves InsuranceCheckInfo in its
     * reset state. Nothing is saved when validation fails.
     */
    private void onSubmit() {
        if ( checkDataValid()) {
            updateUserInfo();
            new UploadUserInfo().execute();
            InsuranceCheckInfo insuranceCheckInfo = InsuranceCheckInfo.load();
            insuranceCheckInfo.reset();
            insuranceCheckInfo.save();

            popInfoDialog("保存成功");
        }
    }

    /**
     * Calendar.add moves the year forward and adjusts the day when it does not exist in the new
     * year.
     */
    private Date addOneYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, 1);
        return cal.getTime();
    }

}
