/*
 * Shows a dialog-sized city picker with three parts: a grid of hot cities, a search box that
 * replaces the grid with database matches, and a label showing the located city. Each edit reaches
 * afterTextChanged, which chooses between the hot list and CityDataProvider results and passes the
 * choice to onCityGridUpdated. Tapping a grid cell or the located city ends the screen through
 * onCitySelected, which returns the name to the caller as an OK result.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.CityAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.db.CityDataProvider;
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.location.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class ChangeCityActivity extends BaseActivity implements TextWatcher {
	
	/**
	 * Default grid content. It is shown when the screen opens and again whenever the search box is
	 * cleared, in the order written here.
	 */
	static final String[] hotCities = { "北京","上海", "广州", "深圳" , "武汉",
										"南京", "杭州", "西安", "郑州" , "成都",
										"东莞", "沈阳", "天津", "哈尔滨", "长沙",
										"福州", "石家庄","苏州", "重庆", "无锡",
										"济南", "大连", "佛山", "厦门", "南昌",
										"太原", "长春", "合肥", "青岛", "汕头",
										"昆明", "南宁"} ;

	TextView locationInfo ;
	EditText searchCityEdit ;
	CityAdapter cityAdapter ;
	TextView errInfo ;
	GridView cityGrid ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Sizes the window from the screen. On a 1080x1920 screen the dialog becomes 972 wide and
	    // 1632 high, and the int cast drops any fraction.
	    Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值  
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9  
        p.height = (int) (d.getHeight() * 0.85);   //高度设置为屏幕的0.85  
        this.getWindow().setAttributes(p);     //设置生效  
        isDialog = true ;
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.change_city);
	}

	@Override
	protected void initParams() {
		
	}

	@Override
	protected void findViews() {
		locationInfo = (TextView) findViewById(R.id.location);
		searchCityEdit = (EditText) findViewById(R.id.search_city_edit);
		errInfo = (TextView) findViewById(R.id.city_search_err_info);
		cityGrid = (GridView) findViewById(R.id.hot_city);
		
		// The activity is its own TextWatcher, so every edit in the search box reaches
		// afterTextChanged.
		searchCityEdit.addTextChangedListener(this);
	
		locationInfo.setText("定位中...");
		cityAdapter = new CityAdapter(this);
		cityAdapter.setCity(makeHotCityList());
		cityGrid.setAdapter(cityAdapter);
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast assumes the adapter returns city name strings as its items.
				ChangeCityActivity.this.onCitySelected((String)parent.getItemAtPosition(position));
			}
		});
		
		
		// locate
		MyLocation curLoc = LocRefresh.instance().curValidLoc();
		// A cached valid fix fills the label at once. Otherwise a refresh is requested, and the
		// label keeps the locating text until onAcitivyLocationUpdated runs.
		if (curLoc != null) {
			onAcitivyLocationUpdated(curLoc);
		} else {
			requestLocRefresh(true);
		}
	}

	@Override
	protected void onAcitivyLocationUpdated(MyLocation curLoc) {
		if (curLoc != null) {
			locationInfo.setText(curLoc.getCity());
			locationInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCitySelected(locationInfo.getText().toString());
				}
			});
		} else {
			// The click listener is removed so that tapping the failure text cannot return it as a
			// city name.
			locationInfo.setText("定位失败！");
			locationInfo.setOnClickListener(null);
		}
	}
	
	private void onCitySelected(String cityName) {
		Intent intent = new Intent();
        intent.putExtra(CITY_CHOOSER_SELECTED_CITY, cityName);
        this.setResult(RESULT_OK, intent);
        this.finish();
	}

	/**
	 * Wraps each hot city in a pair whose second value is null, building a new list on every call.
	 */
	private List<Pair<String, String>> makeHotCityList() {
		List<Pair<String, String>> hotcities
			= new ArrayList<Pair<String, String>> () ;
		for (String cityName : hotCities) {
			hotcities.add(new Pair<String, String>(cityName, null));
		}
		return hotcities ;
	}
	
	// null means reset, empty list means err
	private void onCityGridUpdated(List<Pair<String, String>> list,
				   				   int numColumns) {
		// Hot cities use three columns and search results use one, as passed in by
		// afterTextChanged.
		cityGrid.setNumColumns(numColumns);
		if (list == null) {
			errInfo.setVisibility(View.GONE);
			cityAdapter.setCity(makeHotCityList());
			cityGrid.setAdapter(cityAdapter);
		} else if (list.size() == 0) {
			errInfo.setVisibility(View.VISIBLE);
			cityAdapter.setCity(list);
			cityGrid.setAdapter(cityAdapter);
		} else {
			errInfo.setVisibility(View.GONE);
			cityAdapter.setCity(list);
			cityGrid.setAdapter(cityAdapter);
		}
	}
	
	// search city
	public void afterTextChanged(Editable s) {
		// Keywords are lower-cased before the query. An empty box restores the hot list.
		String keywords = s.toString().toLowerCase() ;
		if (keywords == null || keywords.equals("")) {
			onCityGridUpdated(null, 3);
		} else {
			// A new provider is created for every edit that leaves text in the box.
			CityDataProvider cityProvider = new CityDataProvider (this) ;
			List<Pair<String, String>> matchedCities = cityProvider.queryCityName(keywords) ;
						
			onCityGridUpdated(matchedCities, 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
