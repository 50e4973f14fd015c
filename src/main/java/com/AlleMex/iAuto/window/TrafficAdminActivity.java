/*
 * Lists the traffic administration offices of a city and shows one office's HTML description,
 * switching between a list panel and a detail panel in one layout. The city comes from the intent
 * and can be changed with the spinner; each change is saved as the last viewed city and
 * TrafficAdminProvider is queried again. curMode records which panel is active, onModeChanged
 * applies it to the views, and onBackPressed goes from detail back to list before finishing.
 */
package com.AlleMex.iAuto.window;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CommonListAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.customcomponent.MySpinner;
import com.AlleMex.iAuto.db.TrafficAdminProvider;

import java.util.List;

/**
 * 城市交通管理部门List Activity.
 * 
 */
public class TrafficAdminActivity extends BaseActivity {

	// 总共两种模式，0：列表画面，1：管理部门描述画面
	private static final int VIEW_MODE_ADMIN_LIST = 0;
	private static final int VIEW_MODE_ADMIN_DETAIL = 1;

	ViewGroup listLayout;
	MySpinner citySelector;
	ListView adminList;
	ViewGroup detailLayout;
	WebView adminDetail;

	String curSelectedCity;
	/**
	 * 0 means the list panel, so the list is shown even when no extras arrive.
	 */
	int curMode;

	@Override
	protected void setLayout() {
		setContentView(R.layout.traffic_admin_list);
	}

	@Override
	protected void initParams() {
		// 接受上一画面传过来的城市名
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, curSelectedCity stays null and the spinner starts with no text.
		if (bundle != null) {
			curSelectedCity = bundle
					.getString(CUR_LOCATION_CITY);
			// 默认显示列表模式
			curMode = VIEW_MODE_ADMIN_LIST;
		}
	}

	@Override
	protected void findViews() {
		listLayout = (ViewGroup) findViewById(R.id.traffic_admin_list_layout);
		citySelector = (MySpinner) findViewById(R.id.traffic_admin_city);
		adminList = (ListView) findViewById(R.id.traffic_admin_list);

		detailLayout = (ViewGroup) findViewById(R.id.traffic_admin_detail_layout);
		adminDetail = (WebView) findViewById(R.id.traffic_admin_detail);
		// 修改中文显示
		adminDetail.getSettings().setDefaultTextEncodingName("gb2312");
		// 修改背景色为透明
		adminDetail.setBackgroundColor(0);

		// picker显示可以选择的城市
		citySelector.setEntry(new TrafficAdminProvider(this)
				.querySupportCitys());
		// The initial list below is queried with the spinner's text, so it follows this city.
		citySelector.setText(curSelectedCity);
		citySelector.setPrompt(R.string.spinner_city_promp);

		// 当City改变之后，显示当前city的交通管理部门列表。需要保存修改后的city。
		citySelector
				.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(String text) {
						// A city change always returns to the list panel, even from the detail
						// view.
						curMode = VIEW_MODE_ADMIN_LIST;
						curSelectedCity = citySelector.getText();
						// 当选中某一项时，修改最后一次用户看见的城市
						iAutoSetup setup = iAutoSetup.load();
						setup.setLastViewCity(curSelectedCity);
						setup.save();

						// 显示修改后的城市交通管理部门
						List<TrafficAdminProvider.TrafficAdminInfo> info = (new TrafficAdminProvider(
								TrafficAdminActivity.this))
								.queryAdminInCity(curSelectedCity);
						// Replaces the adapter with a new list for the new city.
						adminList
								.setAdapter(new CommonListAdapter(
										TrafficAdminActivity.this, info));

						onModeChanged();
					}
				});

		// 显示市区交通管理部门List
		List<TrafficAdminProvider.TrafficAdminInfo> info = new TrafficAdminProvider(
				this).queryAdminInCity(citySelector.getText());
		// Fills the list once at start-up; later cities are loaded by the spinner listener.
		adminList.setAdapter(new CommonListAdapter(this,
				info));

		// 改变查看模式为显示部门描述
		adminList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int which, long id) {

				curMode = VIEW_MODE_ADMIN_DETAIL;

				// The item is cast to TrafficAdminInfo, and its adminDesc is loaded as HTML with
				// no base URL.
				TrafficAdminProvider.TrafficAdminInfo curInfo = (TrafficAdminProvider.TrafficAdminInfo) adapterView
						.getItemAtPosition(which);
				// 显示选中的管理部门的描述
				adminDetail.loadDataWithBaseURL(null, curInfo.adminDesc,
						"text/html", "utf-8", null);

				onModeChanged();
			}
		});

		// Applies the starting mode so that only the list panel is visible at first.
		onModeChanged();
	}

	/**
	 * 根据View显示模式设置不同的按钮引动方式
	 */
	@Override
	public void onBackPressed() {
		// 如果View模式是VIEW_MODE_ADMIN_LIST,直接返回上一层
		if (this.curMode == VIEW_MODE_ADMIN_LIST) {
			// In list mode, Back closes the activity.
			this.finish();
			// 其他模式
		} else {
			// In detail mode, Back returns to the list without leaving the activity.
			this.curMode = VIEW_MODE_ADMIN_LIST;
			this.onModeChanged();
		}
	}

	/**
	 * 根据View显示模式显示不同的view内容(业务逻辑处理)
	 */
	private void onModeChanged() {
		// Exactly one of the two panels is visible; values other than the two constants change
		// nothing.
		if (curMode == VIEW_MODE_ADMIN_LIST) {
			// 显示管理机构列表
			listLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
		} else if (VIEW_MODE_ADMIN_DETAIL == curMode) {
			// 显示管理部门的描述内容
			listLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
	}
}
