/*
 * Lets the user pick a car model, a city and a 4S dealer, then saves the model and dealer to
 * UserInfo before opening the appointment screen. The city spinner reloads the supported cities
 * each time it opens. Choosing a city, or getting a model back from CarmodelActivity, refills the
 * dealer entries for that brand and city. The dealer spinner will not open until a city and a
 * model are set and at least one dealer matches. Dealers are shown by display name but stored by a
 * database name, and CarFactoryProvider converts between the two.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.CarFactoryProvider;
import com.AlleMex.iAuto.db.CarmodelProvider;
import com.AlleMex.iAuto.util.UtilTools;

import java.util.List;

public class ChooseFactoryActivity extends BaseActivity {
	
	CarFactoryProvider factoryProvider ;
	UserInfo userInfo ;
	
	TextView carSelector ;
	MySpinner citySelector ;
	MySpinner factorySelector ;
	Button submit ;

	@Override
	protected void setLayout() {
		setContentView(R.layout.choose_factory);
	}

	@Override
	protected void initParams() {
		userInfo = UserInfo.load();
		factoryProvider = new CarFactoryProvider(this) ;
		
		// finish() only marks the screen to close, so the jump still runs. With no dealer data,
		// the user goes straight to the appointment screen.
		if (factoryProvider.hasNoData()) {
			finish() ;
			jumpToActivity(AppointmentActivity.class) ;
		}
	}

	@Override
	protected void findViews() {
		carSelector = (TextView) findViewById(R.id.factory_car_model);
		citySelector = (MySpinner) findViewById(R.id.factory_city);
		factorySelector = (MySpinner) findViewById(R.id.factory_selector);
		submit = (Button) findViewById(R.id.choose_factory_submit);
		
		carSelector.setHint("点击选择车型");
		citySelector.setHint("点击选择城市");
		factorySelector.setHint("点击选择4S店");
		
		// spinner onEntrySelected
		citySelector.setPreCheckListener(new MySpinner.PreCheckListener() {
			// Returning true lets the spinner open with the city list just queried.
			public boolean preCheck() {
				List<String> cities = factoryProvider.querySupportCities();
				citySelector.setEntry(cities);
				return true ;
			}
		});
		
		citySelector.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
			public void onItemSelected(String newCity) {
				resetFactoryEntries(newCity, carSelector.getText().toString());
			}
		});
		
		carSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseCarmodel() ;
			}
		});
		
		factorySelector.setPreCheckListener(new MySpinner.PreCheckListener() {
			public boolean preCheck() {
				// carmodel
				String carmodel = carSelector.getText().toString();
				String city = citySelector.getText();

				// The city is checked before the model, so when both are empty only the city
				// prompt is shown.
				if (UtilTools.isNullString(city)) {
					ChooseFactoryActivity.this.popInfoDialog("请先选择您所在的城市");
					return false ;
				}
				if (UtilTools.isNullString(carmodel)) {
					ChooseFactoryActivity.this.popInfoDialog("请先选择您的车型");
					return false;
				}
				
				// Dealers are filtered by brand, so the model is first mapped to its brand.
				String brand = new CarmodelProvider(ChooseFactoryActivity.this)
						.queryBrand(carmodel);
				List<String> factories = factoryProvider.querySupportFactories(brand, city);
				if (factories.size() == 0) {
					ChooseFactoryActivity.this
							.popInfoDialog("很抱歉，我们尚未签约支持您车型的4S店，我们将会尽快改善我们的服务，谢谢您的支持！");
					return false;
				} else {
					factorySelector.setEntry(factories);
				}
				return true ;
			}
		});
		
		submit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onSubmit() ;
			}
		});
		
		// Runs after every listener is set, filling the fields from the saved user info.
		initActivity() ;
	}
	
	private void initActivity() {
		String carmodel = userInfo.getCarType();
		if (!UtilTools.isNullString(carmodel)) {
			carSelector.setText(carmodel);
		}
		String dbName = userInfo.getUserSelectFactoryName();
		if (!UtilTools.isNullString(dbName)) {
			// The saved database name is turned back into the dealer's display name and its city,
			// so both spinners show the earlier choice.
			factorySelector.setTextForce(factoryProvider.dbName2FactoryName(dbName));
			citySelector.setTextForce(factoryProvider.queryFactoryCity(dbName));
		}
	}
	
	// if err, reset any way
	private void resetFactoryEntries(String cityname, String carmodel) {

		if (UtilTools.isNullString(cityname) || UtilTools.isNullString(carmodel)) {
			factorySelector.setTextForce("");
		}

		String brand = new CarmodelProvider(this).queryBrand(carmodel);
		List<String> factories = factoryProvider.querySupportFactories(brand,	cityname);
		// When no dealer matches this brand and city, the dealer text is cleared, so a dealer from
		// an earlier city or model is not left selected.
		if (factories.size() == 0) {
			factorySelector.setTextForce("");
		} else {
			factorySelector.setEntry(factories);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (RESULT_OK == resultCode && REQ_CODE_CARMODEL_CHOOSER == requestCode) {
			// An OK result from the model chooser carries the chosen model in its extras. The
			// dealer list is then rebuilt using the current city.
			Bundle extras = data.getExtras();
			String carmodel = extras.getString(CARMODEL_CHOOSER_SELECTED_MODEL);
			carSelector.setText(carmodel);
			resetFactoryEntries(citySelector.getText(), carmodel);
		}
	}
	
	private void chooseCarmodel() {
		Intent intent = new Intent() ;
		intent.setClass(this, CarmodelActivity.class);
		startActivityForResult(intent, REQ_CODE_CARMODEL_CHOOSER);		
	}
	
	private void onSubmit() {
		String city = citySelector.getText();
		String carmodel = carSelector.getText().toString();
		String factoryName = factorySelector.getText();
		
		// Only the dealer is checked here, because the dealer spinner's pre-check already requires
		// a city and a model before it opens.
		if (UtilTools.isNullString(factoryName)) {
			ChooseFactoryActivity.this.popInfoDialog("请先选择4S店");
			return ;
		}
		
		// The display name is mapped back to its database name using the city. That database name,
		// not the display text, is what gets saved.
		String dbName = factoryProvider.factoryName2DbName(city, factoryName);
		userInfo.setCarType(carmodel);
		userInfo.setUserSelectFactoryName(dbName);
		userInfo.save() ;
		jumpToActivity(AppointmentActivity.class);
		finish() ;
	}
}
