/*
 * Shows either a traffic violation result or a list of nearby places from BaiduApi, chosen by the
 * query type in the launching intent's extras. initParams reads the type, the query map and an
 * optional ready-made record, and findViews relies on those fields. For a violation query it shows
 * the record at once or fetches it in a task. For a map query it picks a search keyword and asks
 * for a location fix; the first usable fix starts a nearby search, and its listener fills the list
 * and makes each row open RoutePlan. A LoadingAdapter fills the list while any of these steps
 * waits.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.LoadingAdapter;
import com.AlleMex.iAuto.adapter.PoiByBaiduAdapter;
import com.AlleMex.iAuto.adapter.ViolationAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.BaiduApi;
import com.AlleMex.iAuto.webservice.ViolationApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QueryResult extends BaseActivity {

	/**
	 * Stays null until the first non-null fix arrives and is never reset, so the nearby search
	 * runs at most once for this activity instance.
	 */
	private MyLocation curLocInfo = null;
	/**
	 * Radius handed to BaiduApi.searchNearBy along with the keyword.
	 */
	private static final int DEFAULT_RADIUS = 4000;

	ViolationRecord violationRecord;
	int query_type;
	HashMap<String, String> violation_query;
	ViolationRecord violation_record;
	/**
	 * Set in findViews before queryPoi runs and read later by the location callback when it starts
	 * the search.
	 */
	String keyword;
	private LoadingAdapter initAdapter;

	ListView resultList;
	ViolationAdapter violationAdapter;

	@Override
	public void onPause() {
		super.onPause();
		stopLocRefresh();
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.query_result);
	}

	@Override
	protected void findViews() {
		resultList = (ListView) findViewById(R.id.result_list);
		// The location callback may have stored an adapter here before the list existed; reusing
		// it keeps that state instead of replacing it.
		if (initAdapter == null) {
			initAdapter = new LoadingAdapter(QueryResult.this);
		}
		resultList.setAdapter(initAdapter);
		// Loading rows carry no data, so any click handler left from an earlier result is removed.
		resultList.setOnItemClickListener(null);

		// 查违章
		if (query_type == QUERY_TYPE_VIOLATION) {
			// A record already passed under "violation_result" is shown directly, with no network
			// call.
			if (violation_record == null) {
				queryViolation(violation_query);
			} else {
				onViolationResult(violation_record, violation_query);
			}
		} else {
			// 查地图：1、加油站，2、停车场，其他、洗车站
			if (QUERY_TYPE_GAS_STATION == query_type) {
				keyword = BaiduApi.SEARCH_TYPE_GAS;
			} else if (QUERY_TYPE_PARKING == query_type) {
				keyword = BaiduApi.SEARCH_TYPE_PARKING;
			} else {
				keyword = BaiduApi.SEARCH_TYPE_CAR_WASH;
			}
			queryPoi();
		}
	}

	@Override
	protected void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			query_type = bundle.getInt(QUERY_TYPE);
			// 查询违章
			violation_query = (HashMap<String, String>) bundle
					.getSerializable(QUERY_CONTENT);
			violation_record = (ViolationRecord) bundle
					.getSerializable("violation_result");
		}
	}

	/* 违章查询 */
	private void queryViolation(HashMap<String, String> query) {
		QueryViolationTask task = new QueryViolationTask(query);
		task.execute();
	}

	/**
	 * Fetches a record for one query map through ViolationApi and hands it, with the same map, to
	 * onViolationResult; the result may be null, which that method handles.
	 */
	private class QueryViolationTask extends
			ActivityTask<Void, Void, ViolationRecord> {

		HashMap<String, String> query;

		QueryViolationTask(HashMap<String, String> query) {
			this.query = query;
		}

		@Override
		public ViolationRecord doInBackground(Void... params) {
			return ViolationApi.queryViolation(query);
		}

		@Override
		public void onPostExecute(ViolationRecord result) {
			onViolationResult(result, query);
		}
	}

	/* 百度地图搜索查询 */
	private void queryPoi() {
		// Replaces the generic loading row with a "waiting for location" message until a fix
		// arrives.
		initAdapter = new LoadingAdapter(QueryResult.this, "正在等待定位。。。");
		resultList.setAdapter(initAdapter);
		// 开始获取地理位置
		stopLocRefresh();
		requestLocRefresh(false);
	}

	// 定位更新回调，显示所在地址并搜索周边
	@Override
	protected void onAcitivyLocationUpdated(MyLocation curLoc) {
		if (curLocInfo == null) {
			if (curLoc != null) {
				curLocInfo = curLoc;
				// The callback can arrive before findViews has found the list; in that case the
				// adapter is kept in initAdapter, which findViews then installs.
				if (resultList != null) {
					resultList.setAdapter(new LoadingAdapter(this));
				} else {
					initAdapter = new LoadingAdapter(this);
				}
				// The keyword comes from the query type: gas, parking, or car wash for any other
				// value.
				BaiduApi.searchNearBy(curLocInfo, DEFAULT_RADIUS, keyword,
						mapSearch_listener);

				TextView curLocText = (TextView) findViewById(R.id.cur_loc_addr);
				curLocText.setVisibility(View.VISIBLE);
				curLocText.setText(curLoc.getRealAddress());
			} else {
				// A null first fix shows a failure row; curLocInfo stays null, so a later non-null
				// fix can still start the search.
				if (resultList != null) {
					resultList.setAdapter(new LoadingAdapter(this, "定位失败！",
							false));
				} else {
					initAdapter = new LoadingAdapter(this, "定位失败！", false);
				}
			}
		}
	}

	BaiduApi.BaiduSearchListener mapSearch_listener = new BaiduApi.BaiduSearchListener() {
		@Override
		public void onResultReceived(ArrayList<BaiduApi.PoiInfo> poiList, String errInfo) {
			onMapResult(poiList, errInfo);
		}
	};

	private void onViolationResult(ViolationRecord record,
			HashMap<String, String> query) {
		// A null or server-error result adds success=false and the current date in year-month-day
		// Chinese form to the same query map and saves it through FileManager.
		if (record == null || record.isServerError()) {
			query.put("success", "false");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			Date date = new Date(System.currentTimeMillis());
			query.put("failed_time", formatter.format(date));
			FileManager.saveData(this, query);
		}
		// The adapter is built even when the record is null, so ViolationAdapter receives null in
		// that case.
		resultList.setAdapter(new ViolationAdapter(this, record));
		resultList.setOnItemClickListener(null);
	}

	private void onMapResult(ArrayList<BaiduApi.PoiInfo> poiList, String errInfo) {
		resultList.setAdapter(new PoiByBaiduAdapter(this, poiList, errInfo));
		// Clicks read the PoiInfo back from the adapter row and hand it to routePlan.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				BaiduApi.PoiInfo info = (BaiduApi.PoiInfo) adapter
						.getItemAtPosition(position);
				routePlan(info);
			}
		});
		// 用于显示搜索结果的提示
		if (errInfo == null && poiList != null && poiList.size() != 0) {
			findViewById(R.id.search_result_tip).setVisibility(View.VISIBLE);
		}
	}

	private void routePlan(BaiduApi.PoiInfo info) {
		// A null row item does nothing, so rows without a PoiInfo open no route screen.
		if (info != null) {
			Bundle bundle = new Bundle(1);
			bundle.putSerializable(ROUTE_PLAN_POI_INFO, info);
			Intent intent = new Intent();
			intent.setClass(this, RoutePlan.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
