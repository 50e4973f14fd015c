/*
 * Feeds a list with traffic violation records, or a single message row when the record carries an
 * error text or has no entries. setRecords copies the record list and error text out of a
 * ViolationRecord and redraws. getView reuses rows through a cached holder, fills date and
 * location every time, and shows conduct, amount and point only when they have text. Labels come
 * from string resources used as format patterns.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.bean.ViolationRecord;

import java.util.List;

public class ViolationAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView errInfo;
		ViewGroup violationLayout;
		TextView violationDate;
		TextView violationLoc;
		TextView violationConduct;
		TextView amount;
		TextView point;
	}

	private List<ViolationRecord.Record> records;
	private String errInfo;

	/**
	 * Kept only so formatString can look up string resources.
	 */
	private Context context;
	private LayoutInflater layoutInflater;

	public ViolationAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public ViolationAdapter(Context context, ViolationRecord record) {
		this(context);
		setRecords(record);
	}

	public void setRecords(ViolationRecord record) {
		// A null record leaves the previous records and error text in place but still redraws.
		if(record != null) {
			this.records = record.getRecordList();
			this.errInfo = record.getErrString();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null or empty records still give one row, so getView can show the error or fallback
		// message.
		return (records == null || records.size() == 0) ? 1 : records.size();
	}

	@Override
	public ViolationRecord.Record getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// New rows are inflated and their views looked up once; recycled rows reuse the holder
			// stored in the tag.
			convertView = layoutInflater.inflate(R.layout.query_result_violation, null);
			holder = new ViewHolder();
			holder.errInfo = (TextView) convertView.findViewById(R.id.violation_err_info);
			holder.violationLayout = (ViewGroup) convertView.findViewById(R.id.violation_layout);
			holder.violationDate = (TextView) convertView.findViewById(R.id.violation_date);
			holder.violationLoc = (TextView) convertView.findViewById(R.id.violation_loc);
			holder.violationConduct = (TextView) convertView.findViewById(R.id.violation_conduct);
			holder.amount = (TextView) convertView.findViewById(R.id.violation_amount);
			holder.point = (TextView) convertView.findViewById(R.id.violation_point);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The error text takes priority over records, so every row shows the message while it is
		// non-empty.
		if (errInfo != null && !errInfo.equals("")) {
			holder.errInfo.setVisibility(View.VISIBLE);
			holder.violationLayout.setVisibility(View.GONE);
			holder.errInfo.setText(errInfo);
		} else if (records != null && records.size() != 0) {
			// 此处填充数据
			ViolationRecord.Record rec = records.get(position);
			holder.errInfo.setVisibility(View.GONE);
			holder.violationLayout.setVisibility(View.VISIBLE);
			holder.violationDate.setText(formatString(R.string.violation_date, rec.getViolationDate()));
			holder.violationLoc.setText(formatString(R.string.violation_loc, rec.getViolationLocation()));

			// Optional fields are hidden when null or empty and explicitly made visible otherwise,
			// because a recycled row may still carry GONE from an earlier record.
			if(rec.getViolationConduct() == null || rec.getViolationConduct().equals("")) {
				holder.violationConduct.setVisibility(View.GONE);
			} else {
				holder.violationConduct.setVisibility(View.VISIBLE);
				holder.violationConduct.setText(formatString(R.string.violation_conduct, rec.getViolationConduct()));
			}

			if(rec.getAmount() == null || rec.getAmount().equals("")) {
				holder.amount.setVisibility(View.GONE);
			} else {
				holder.amount.setVisibility(View.VISIBLE);
				holder.amount.setText(formatString(R.string.violation_amount, rec.getAmount()));
			}

			if(rec.getPoint() == null || rec.getPoint().equals("")) {
				holder.point.setVisibility(View.GONE);
			} else {
				holder.point.setVisibility(View.VISIBLE);
				holder.point.setText(formatString(R.string.violation_point, rec.getPoint()));
			}
		} else {
			holder.errInfo.setVisibility(View.VISIBLE);
			holder.violationLayout.setVisibility(View.GONE);
			holder.errInfo.setText("未知错误，请返回重新查询");
		}

		return convertView;
	}

	/**
	 * Uses the resource string as a String.format pattern with a single argument, so each resource
	 * must hold exactly one placeholder for the value.
	 */
	private String formatString(int resId, String str) {
		return String.format(context.getString(resId), str);
	}
}
