/*
 * A screen with two buttons that both open QueryResult, passing a one-entry bundle that says
 * whether parking or car-wash places are wanted.
 */
package com.AlleMex.iAuto.window;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;

/**
 * Nearby search choice: parking or car wash, both shown by QueryResult.
 */
public class ChoiceActivity2 extends BaseActivity {

	@Override
	protected void setLayout() {
		setContentView(R.layout.choice_select2);
	}

	@Override
	protected void findViews() {
		((Button) findViewById(R.id.choice_btn_carstop)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				queryNearBy(QUERY_TYPE_PARKING);
			}
		});

		((Button) findViewById(R.id.choice_btn_carwash)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				queryNearBy(QUERY_TYPE_CAR_WASH);
			}
		});
	}

	/**
	 * The bundle is sized for its single entry, the type stored under the QUERY_TYPE key; both
	 * QUERY_TYPE and its values come from BaseActivity.
	 */
	private void queryNearBy(int queryType) {
		Bundle bundle = new Bundle(1);
		bundle.putInt(QUERY_TYPE, queryType);
		jumpToActivity(QueryResult.class, bundle);
	}
}
