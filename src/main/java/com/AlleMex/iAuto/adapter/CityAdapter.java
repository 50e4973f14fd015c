/*
 * Grid adapter over (city, province) pairs supplied through setCity, which also refreshes the
 * view. A pair with a province shows the city in bold followed by " - province", left-aligned. A
 * pair without one shows the city name alone, centred. getItem returns only the city name.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView city;
		TextView province;
	}

	private List<Pair<String, String>> cities;
	
	private LayoutInflater layoutInflater;

    /**
     * No data until setCity is called, so the count stays zero.
     */
    public CityAdapter(Context context) {
    		this.layoutInflater = LayoutInflater.from(context);
    }
    
    /**
    *设置用于显示的城市
    */
    public void setCity(List<Pair<String, String>> cities){
    	this.cities=cities;
    	notifyDataSetChanged();
    }
    

	@Override
	public int getCount() {
		return cities!=null?cities.size():0;
	}

	@Override
	public String getItem(int arg0) {
		return cities!=null?cities.get(arg0).first:null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.griditem_city, null);
			holder = new ViewHolder();
			holder.city = (TextView) view.findViewById(R.id.griditem_city_name);
			holder.province = (TextView) view.findViewById(R.id.griditem_province_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		String cityName;
		String province;
		// Reads the list directly, because getView is only reached when getCount is non-zero and
		// the list is therefore non-null.
		cityName=cities.get(position).first;
		province=cities.get(position).second;
		
		
		holder.city.setText(cityName);
		if(province!=null&&!province.equals("")){
			holder.province.setVisibility(View.VISIBLE);
			holder.province.setText(" - "+province);
			// Both branches set bold and gravity because a recycled cell keeps whatever the
			// previous pair left. The cast needs the root of griditem_city to be a LinearLayout.
			holder.city.getPaint().setFakeBoldText(true);
			((LinearLayout)view).setGravity(Gravity.LEFT);
		}
		else{
			holder.province.setVisibility(View.GONE);
			holder.city.getPaint().setFakeBoldText(false);
			((LinearLayout)view).setGravity(Gravity.CENTER);
		}
		
		return view;
	}
}
