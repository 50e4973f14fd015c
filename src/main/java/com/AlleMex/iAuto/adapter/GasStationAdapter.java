/*
 * Shows gas station search results, each with its name, nearby address and distance from the query
 * position. setResult takes the result's station list and error text together with the query, then
 * refreshes the view; a null result leaves earlier data in place. When there is error text or no
 * stations, the adapter reports a single row that shows a message instead of station details.
 * Distances run from the query's latitude and longitude to each station's geometry location and
 * are given in metres or kilometres.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.bean.GasStationQuery;
import com.AlleMex.iAuto.bean.GasStationResult;
import com.AlleMex.iAuto.bean.GasStationResult.GasStationInfo;
import com.AlleMex.iAuto.util.UtilTools;

import java.text.DecimalFormat;
import java.util.List;

public class GasStationAdapter extends BaseAdapter{
	
	static class ViewHolder {
		TextView errInfo;
		ViewGroup stationInfoLayout;
		TextView stationName;
		TextView stationAddress;
		TextView distance;
	}
	
	private GasStationQuery query;
	
	private List<GasStationInfo> gasStations;
	private String errInfo;
	private LayoutInflater layoutInflater;

    public GasStationAdapter(Context context) {
    		this.layoutInflater = LayoutInflater.from(context);
    }
    
    public GasStationAdapter(Context context, GasStationResult result,GasStationQuery query) {
    	this(context);
    	setResult(result,query);
    }
    
    /**
    *设置结果用于动态显示
    */
    public void setResult(GasStationResult result,GasStationQuery query){
    	if(result!=null){
	    	this.gasStations=result.getResults();
	    	this.errInfo=result.getErrString();
	    	this.query=query;
    	}
    	notifyDataSetChanged();
    }
    

	@Override
	public int getCount() {
		// Always at least one row, so the message row appears when the list is empty or missing.
		return gasStations==null||gasStations.size()==0?1:gasStations.size();
	}

	@Override
	public GasStationInfo getItem(int arg0) {
		return gasStations!=null?gasStations.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.query_result_gas_station, null);
			holder = new ViewHolder();
			holder.errInfo = (TextView) convertView.findViewById(R.id.gas_station_err_info);
			holder.stationInfoLayout = (ViewGroup) convertView.findViewById(R.id.gas_station_layout);
			holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
			holder.stationAddress = (TextView) convertView.findViewById(R.id.station_address);
			holder.distance = (TextView) convertView.findViewById(R.id.station_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Error text takes priority: every row shows it even when stations are present.
		if(errInfo!=null&&!errInfo.equals("")){
			holder.errInfo.setVisibility(View.VISIBLE);
			holder.stationInfoLayout.setVisibility(View.GONE);
			holder.errInfo.setText(errInfo);
		}
		else{
			if(gasStations!=null&&gasStations.size()!=0){
				holder.errInfo.setVisibility(View.GONE);
				holder.stationInfoLayout.setVisibility(View.VISIBLE);
				GasStationInfo info=getItem(position);
				holder.stationName.setText(info.getName());
				holder.stationAddress.setText(info.getVicinity());
				holder.distance.setText(calcDistance(info));
			}
			else{
				holder.errInfo.setVisibility(View.VISIBLE);
				holder.stationInfoLayout.setVisibility(View.GONE);
				// Reached when there is no error text but also no stations.
				holder.errInfo.setText("未知错误，请返回重新查询");
			}
		}
		
		return convertView;
	}
	
	/**
	 * Uses query, which setResult stores together with any non-null result, so it is present
	 * whenever stations are shown.
	 */
	private String calcDistance(GasStationInfo info){
		double distance=UtilTools.calcDistance(String.valueOf(query.latitude), String.valueOf(query.longitude), info.getGeometry().getLocation().getLat(), info.getGeometry().getLocation().getLng());
		String s;
		// A negative value from UtilTools.calcDistance is shown as an unknown distance.
		if(distance<0){
			s="未知距离";
		}
		//小于1公里：
		else if(distance<1000){
			// Example: 856.4 formats as 约856米, while 2345 goes to the next branch and gives
			// 约2.3公里.
			DecimalFormat dec_format = new DecimalFormat("#");
			s="约"+dec_format.format(distance)+"米";
		}
		else{
			DecimalFormat dec_format = new DecimalFormat("#.#");
			s="约"+dec_format.format(distance/1000)+"公里";
		}
		return s;
	}
	
}
