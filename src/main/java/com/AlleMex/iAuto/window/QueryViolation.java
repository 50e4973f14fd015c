/*
 * Builds the violation query form: a plate input, a city picker filled from ViolationCityProvider,
 * and extra inputs that each city defines. Choosing a city calls updateActivity, which rebuilds
 * those extra inputs and the plate limits while keeping the typed plate. Inputs are pre-filled
 * from the last saved query loaded in initParams. Date inputs open TimePickerActivity and get the
 * chosen date back in onActivityResult, matched by view id. On submit, the city, the plate and
 * each input, keyed by its field's JSON name, are saved through FileManager and sent to
 * QueryResult as a violation query.
 */
package com.AlleMex.iAuto.window;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.ViolationCityProvider;
import com.AlleMex.iAuto.util.FileManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QueryViolation extends BaseActivity {

	/**
	 * Tag on each row made by makeInputLayout, so clearCustomLayout removes only those rows and
	 * keeps the layout's fixed children.
	 */
	private static final String CUSTOM_INPUT_FIELD = "CUSTOM_INPUT_FIELD";

	CarPlateEdit carPlateEdit;
	TextView cityDesc;
	MySpinner citySelector;
	Button submitBtn, trafficAdmin;
	LinearLayout inputLayout;
	/**
	 * City whose fields are currently built; updateActivity rebuilds only when the selection
	 * differs from it.
	 */
	String curCityName;
	/**
	 * Holds one EditText for each field of the current city; it is cleared whenever their rows are
	 * removed, so submit never reads stale inputs.
	 */
	List<EditText> inputList = new ArrayList<EditText>();
	private FactoryInfo factoryInfo;
	/**
	 * Keys are "CityName", "CarNum" and each field's JSON name; null when nothing was loaded.
	 */
	private HashMap<String, String> lastQuery;
	private UserInfo userInfo;

	@Override
	protected void setLayout() {
		setContentView(R.layout.query_violation);
	}

	@Override
	protected void findViews() {
		carPlateEdit = (CarPlateEdit) findViewById(R.id.violation_car_plate);
		citySelector = (MySpinner) findViewById(R.id.query_city);
		cityDesc = (TextView) findViewById(R.id.city_desc);
		inputLayout = (LinearLayout) findViewById(R.id.violation_input_layout);
		submitBtn = (Button) findViewById(R.id.violation_submit);
		trafficAdmin = (Button) findViewById(R.id.traffic_admin);

		citySelector.setPrompt(R.string.spinner_city_promp);
		List<String> supportCitys = new ViolationCityProvider(this)
				.querySupportCitys();
		citySelector.setEntry(supportCitys);
		citySelector.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String selectedItem) {
				updateActivity();
			}
		});
		// The first supported city is the default, which needs the provider to return at least one
		// city, or get(0) fails.
		citySelector.setText(supportCitys.get(0));
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onQuerySubmit();
			}
		});
		// 跳转到交管信息界面
		trafficAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(1);
				bundle.putString(CUR_LOCATION_CITY, citySelector.getText());
				jumpToActivity(TrafficAdminActivity.class, bundle);
			}
		});
		// 处理上次查询过的数据
		if (lastQuery != null) {
			citySelector.setText(lastQuery.get("CityName"));
			carPlateEdit.setText(lastQuery.get("CarNum"));
		} else if (factoryInfo != null) {
			citySelector.setText(factoryInfo.getCityName());
		}
	}

	@Override
	protected void updateActivity() {
		String cityName = citySelector.getText();
		// getText must not be null here, since equals is called on it.
		if (!cityName.equals(curCityName)) {
			ViolationCityProvider.CityViolationInfo cityVilationInfo = new ViolationCityProvider(this)
					.queryCityViolationFields(cityName);
			clearCustomLayout();
			for (ViolationCityProvider.ViolationField field : cityVilationInfo.inputFields) {
				inputLayout.addView(makeInputLayout(field));
			}
			curCityName = cityName;
			cityDesc.setText(cityVilationInfo.cityDesc);

			// Plate text and its empty state are read before setPlateBound and written back
			// afterwards, so a typed plate survives a city change. An empty plate is filled from
			// the stored user's car number instead.
			String carPlate = carPlateEdit.getText();
			boolean isPlateEditEmpty = carPlateEdit.isEmpty();
			carPlateEdit.setPlateBound(cityVilationInfo.mapKeys,
					cityVilationInfo.plateBounds);
			if (!isPlateEditEmpty) {
				carPlateEdit.setText(carPlate);
			} else if (userInfo != null) {
				carPlateEdit.setText(userInfo.getCarNumber());
			}
		}
	}

	@Override
	protected void initParams() {
		userInfo = UserInfo.load();
		factoryInfo = FactoryInfo.load();
		lastQuery = FileManager.loadData(this, HashMap.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode
				&& REQ_CODE_DATE_CHOOSER == requestCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Date selectedDate = (Date) bundle
						.getSerializable(DATE_CHOOSER_SELECTED_DATE);
				if (selectedDate != null) {
					// The id comes back from callTimePicker as the input's own id,
					// CUSTOM_VIEW_ID_BASE plus fieldId, so only an input still in the layout is
					// updated.
					EditText v = (EditText) inputLayout.findViewById(bundle
							.getInt(TIME_PICKER_REQ_VIEW_ID));
					if (v != null) {
						v.setText(YEARMONTHDAY_FORMAT2.format(selectedDate));
					}
				}
			}
		}
	}

	private void clearCustomLayout() {
		// Walks backwards so that removing a child never shifts one still to be checked; with four
		// children, removing index 3 and then 2 leaves 0 and 1 where they were.
		for (int iCnt = inputLayout.getChildCount(); --iCnt >= 0;) {
			if (CUSTOM_INPUT_FIELD.equals(inputLayout.getChildAt(iCnt).getTag())) {
				inputLayout.removeViewAt(iCnt);
			}
		}
		inputList.clear();
	}

	private LinearLayout makeInputLayout(ViolationCityProvider.ViolationField field) {
		LinearLayout field_layout = new LinearLayout(this);
		field_layout.setOrientation(LinearLayout.HORIZONTAL);

		// Text and password fields stay on one row unless the label is longer than 5 characters; a
		// 6-character label stacks the label above the input. Every other field type is always
		// stacked.
		if (ViolationCityProvider.ViolationField.INPUT_TYPE_TEXT == field.fieldType
				|| ViolationCityProvider.ViolationField.INPUT_TYPE_PWD == field.fieldType) {
			if (5 < field.fieldName.length()) {
				field_layout.setOrientation(LinearLayout.VERTICAL);
			}
		} else {
			// 其他情况垂直排列
			field_layout.setOrientation(LinearLayout.VERTICAL);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.topMargin = getResources().getDimensionPixelSize(
				R.dimen.margin_between_inputs);
		field_layout.setLayoutParams(layoutParams);

		TextView field_name = new TextView(this);
		int text_width = getResources().getDimensionPixelSize(
				R.dimen.violation_input_text_w);
		// Same 5-character limit: a long label takes the full width on its own line instead of the
		// fixed label width.
		if (5 < field.fieldName.length()) {
			text_width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				text_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		field_name.setLayoutParams(nameParams);
		field_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.violation_input_text_size));
		field_name.setTextColor(Color.WHITE);
		field_name.setText(field.fieldName);

		EditText field_input = new EditText(this);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		field_input.setLayoutParams(inputParams);
		field_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.violation_input_text_size));
		field_input.setTextColor(Color.BLACK);
		field_input.setSingleLine();
		field_input.setBackgroundResource(R.drawable.edit_text_bg);

		// The tag holds the field so onQuerySubmit can read its JSON key; the id lets
		// onActivityResult find this input again.
		field_input.setTag(field);
		field_input.setId(CUSTOM_VIEW_ID_BASE + field.fieldId);

		// 1：日期输入，2：密码输入
		if (ViolationCityProvider.ViolationField.INPUT_TYPE_DATE == field.fieldType) {
			field_input.setGravity(Gravity.CENTER);
			field_input.setCursorVisible(false);
			field_input.setInputType(InputType.TYPE_NULL);
			// This placeholder is not a date, so callTimePicker's parse fails on it and sends no
			// initial time.
			field_input.setText("请点击选择日期");
			field_input.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callTimePicker((EditText) v);
				}
			});
		} else if (ViolationCityProvider.ViolationField.INPUT_TYPE_PWD == field.fieldType) {
			field_input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		inputList.add(field_input);
		// 设置上次查询缓存
		if (lastQuery != null) {
			// Null or empty saved values are skipped, leaving the default text, such as the date
			// placeholder, in place.
			String lastValue = lastQuery.get(field.fieldJson);
			if (lastValue != null && !lastValue.equals(""))
				field_input.setText(lastValue);
		}

		field_layout.addView(field_name);
		field_layout.addView(field_input);
		field_layout.setTag(CUSTOM_INPUT_FIELD);
		return field_layout;
	}

	private void callTimePicker(EditText v) {
		Date time = null;
		// Any parse failure leaves time null, and null is what gets sent as the initial time.
		try {
			time = YEARMONTHDAY_FORMAT2.parse(v.getEditableText().toString());
		} catch (Exception e) {
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle(3);
		bundle.putInt(TIME_PICKER_MODE, TimePickerActivity.PICKER_MODE_YMD);
		bundle.putInt(TIME_PICKER_REQ_VIEW_ID,
				v.getId());
		bundle.putSerializable(TIME_PICKER_INIT_TIME,
				time);

		intent.putExtras(bundle);
		intent.setClass(this, TimePickerActivity.class);
		startActivityForResult(intent, REQ_CODE_DATE_CHOOSER);
	}

	private void onQuerySubmit() {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("CityName", citySelector.getText());
		query.put("CarNum", carPlateEdit.getText());
		// Each value is keyed by its field's JSON name, which is the same key makeInputLayout uses
		// to restore it from lastQuery.
		for (EditText v : inputList) {
			query.put(((ViolationCityProvider.ViolationField) v.getTag()).fieldJson, v
					.getEditableText().toString());
		}

		// 保存用户查询信息
		FileManager.saveData(this, query);

		Bundle bundle = new Bundle(2);
		bundle.putInt(QUERY_TYPE, QUERY_TYPE_VIOLATION);
		bundle.putSerializable(QUERY_CONTENT, query);

		Intent intent = new Intent();
		intent.setClass(this, QueryResult.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
