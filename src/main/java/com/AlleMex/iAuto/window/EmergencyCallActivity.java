/*
 * Shows emergency call numbers: a phone for the insurance company chosen in a spinner, plus up to
 * three help phones of a factory. initParams loads the saved user and factory data and splits the
 * factory's help phone string. findViews, which depends on that data already being loaded, binds
 * the views, fills the spinner and pre-selects the saved company. One click listener, shared by
 * all call buttons, dials whatever number is stored in the clicked button's tag. Choosing a
 * company different from the saved one writes it to UserInfo, saves it and starts an upload.
 */
package com.AlleMex.iAuto.window;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.InsuranceCompanyProvider;

public class EmergencyCallActivity extends BaseActivity {
    ViewGroup insuranceLayout;
    MySpinner insuranceSelector;
    TextView insurancePhone;
    Button insuranceCall;
    ViewGroup factoryLayout;
    TextView factoryName;
    /**
     * Both arrays get MAX_FACTORY_PHONE_NUM slots in the constructor, which findViews then fills
     * with views.
     */
    TextView[] factoryPhone;
    Button[] factoryCall;
    UserInfo userInfo;
    FactoryInfo factoryInfo;
    private static final int MAX_FACTORY_PHONE_NUM = 3;
    String[] factoryPhones;

    public EmergencyCallActivity() {
        factoryPhone = new TextView[MAX_FACTORY_PHONE_NUM];
        factoryCall = new Button[MAX_FACTORY_PHONE_NUM];
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.emergency_call);
    }

    @Override
    protected void initParams() {
        userInfo = UserInfo.load();
        factoryInfo = FactoryInfo.load();
        if( factoryInfo != null ) {
            // The help phone value is a comma-separated list; for "111,222,333,444" this gives
            // four entries, of which only the first three are shown later.
            factoryPhones = factoryInfo.getHelpPhone().split(",");
        }
    }

    @Override
    protected void findViews() {
        //加载保险公司数据
        insuranceLayout = (ViewGroup)findViewById(R.id.insurance_company_layout);
        insuranceSelector = (MySpinner)findViewById(R.id.insurance_company_selector);
        insurancePhone = (TextView)findViewById(R.id.insurance_call);
        insuranceCall = (Button)findViewById(R.id.insurance_call_button);

        //加载厂商相关
        factoryLayout = (ViewGroup)findViewById(R.id.factory_phone_layout);
        factoryName = (TextView)findViewById(R.id.emergency_factory_name);
        factoryPhone[0] = (TextView)findViewById(R.id.factory_call1);
        factoryPhone[1] = (TextView)findViewById(R.id.factory_call2);
        factoryPhone[2] = (TextView)findViewById(R.id.factory_call3);

        factoryCall[0] = (Button)findViewById(R.id.factory_call_btn1);
        factoryCall[1] = (Button)findViewById(R.id.factory_call_btn2);
        factoryCall[2] = (Button)findViewById(R.id.factory_call_btn3);

        insuranceSelector.setHint("请点击选择");
        insuranceSelector.setEntry((new InsuranceCompanyProvider(this)).queryCompanies());
        insuranceSelector.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String selectedItem) {

                onInsuranceCompanySelected(selectedItem);
            }
        });

        // Restores the saved company; with none saved the insurance panel is hidden until a
        // company is picked. Re-selecting the saved company does not save or upload again, because
        // the name matches the stored one.
        insuranceSelector.setText(userInfo.getInsuranceCompany());
        if( insuranceSelector.getText() == null || insuranceSelector.getText().equals("")) {
            insuranceLayout.setVisibility(View.GONE);
        }else {
            onInsuranceCompanySelected(userInfo.getInsuranceCompany());
        }

        //设置点击监听
        View.OnClickListener phoneCallListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneCall((String)(v.getTag()));
            }
        };

        insuranceCall.setOnClickListener(phoneCallListener);

        if ( factoryInfo != null ) {
            factoryName.setText(factoryInfo.getName());
            // The loop stops at whichever limit comes first; with two phones only rows 0 and 1 are
            // made visible and filled, and row 2 keeps its layout visibility.
            for( int iCnt = 0; iCnt < factoryPhones.length && iCnt < MAX_FACTORY_PHONE_NUM; iCnt++ ) {
                factoryPhone[iCnt].setVisibility(View.VISIBLE);
                factoryPhone[iCnt].setText(factoryPhones[iCnt]);
                factoryCall[iCnt].setVisibility(View.VISIBLE);
                factoryCall[iCnt].setTag(factoryPhones[iCnt]);
                factoryCall[iCnt].setOnClickListener(phoneCallListener);
            }
        }else {
            factoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the company's phone, shows it on the call row and stores it as the call button's
     * tag. Null or empty names are ignored, so an empty spinner leaves the panel as it is.
     */
    private void onInsuranceCompanySelected(String company) {
        if ( company == null || company.equals("")) {
            return;
        }

        String phone = (new InsuranceCompanyProvider(this)).getCompanyCall(company);
        insurancePhone.setText(phone);
        insuranceCall.setTag(phone);
        insuranceLayout.setVisibility(View.VISIBLE);

        // Saves and uploads only when the choice differs from the stored company, so the initial
        // call from findViews changes nothing.
        if( !company.equals(userInfo.getInsuranceCompany())) {
            userInfo.setInsuranceCompany(company);
            userInfo.save();
            new UploadUserInfo().execute();
        }
    }
}
