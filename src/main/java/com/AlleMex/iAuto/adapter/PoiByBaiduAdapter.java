/*
 * Feeds a list with place search results, one row per entry showing name, address and a rounded
 * distance, or a single message row when an error text is set or there are no results. setResult
 * replaces both the list and the error text and triggers a redraw. getView reuses rows through a
 * cached holder and checks three cases in order: error text first, then data, then a fixed
 * fallback message.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.webservice.BaiduApi.PoiInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows come from the same layout in both modes; visibility decides whether the message or the
 * station block is shown.
 */
public class PoiByBaiduAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView errInfo;
		ViewGroup stationInfoLayout;
		TextView stationName;
		TextView stationAddress;
		TextView distance;
	}

	private ArrayList<PoiInfo> poi;
	private String errInfo;

	private LayoutInflater layoutInflater;

	public PoiByBaiduAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public PoiByBaiduAdapter(Context context, ArrayList<PoiInfo> result,
			String errInfo) {
		this(context);
		setResult(result, errInfo);
	}

	public void setResult(ArrayList<PoiInfo> result, String errInfo) {
		this.poi = result;
		this.errInfo = errInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, so getView has a slot to render the message
		// instead of leaving the list blank.
		return (poi == null || poi.size() == 0) ? 1 : poi.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		// Only safe for a real index into a non-empty list; getView calls this solely in its data
		// branch, where the list is known to be non-empty.
		return poi != null ? poi.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflation and the findViewById lookups happen once per new row; the holder stored in
			// the tag lets recycled rows skip them.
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

		// A non-empty error text wins over any data, so every row shows the same message while it
		// is set.
		if (errInfo != null && !errInfo.equals("")) {
			holder.errInfo.setVisibility(View.VISIBLE);
			holder.stationInfoLayout.setVisibility(View.GONE);
			holder.errInfo.setText(errInfo);
		} else if (poi != null && poi.size() != 0) {
			holder.errInfo.setVisibility(View.GONE);
			holder.stationInfoLayout.setVisibility(View.VISIBLE);

			// 此处填充数据
			PoiInfo info = getItem(position);
			holder.stationName.setText(info.name);
			holder.stationAddress.setText(info.address);
			holder.distance.setText(calcDistance(info));

		} else {
			holder.errInfo.setVisibility(View.VISIBLE);
			holder.stationInfoLayout.setVisibility(View.GONE);
			holder.errInfo.setText("未知错误，请返回重新查询");
		}

		return convertView;
	}

	/**
	 * 计算距离
	 */
	private String calcDistance(PoiInfo info) {
		// A negative value means unknown. Under 1000 it is shown as whole metres, for example
		// 356.7 gives "约357米". Otherwise it is divided by 1000 with one decimal, for example 1234
		// gives "约1.2公里".
		double distance = info.distance;
		String s;
		if (distance < 0) {
			s = "未知距离";
		} else if(distance < 1000) {
			DecimalFormat dec_format = new DecimalFormat("#");
			s = "约" + dec_format.format(distance) + "米";
		} else {
			DecimalFormat dec_format = new DecimalFormat("#.#");
			s = "约" + dec_format.format(distance/1000) + "公里";
		}
		return s;
	}
}
