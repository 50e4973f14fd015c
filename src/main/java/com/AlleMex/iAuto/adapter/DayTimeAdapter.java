/*
 * Lists the hours 8:00 to 20:00 of one day and marks each as available or reserved, using a string
 * of flag characters given through setAvailableTime. The flag for an hour is read at the character
 * index equal to the hour itself, so the string must hold at least 21 characters. Before a string
 * is set, rows show only the time.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;

public class DayTimeAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView time;
		TextView timeNote;
		ImageView timeNoteImage;
	}

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mAvailableTime;
	/**
	 * Thirteen rows starting at hour 8 cover hours 8 through 20.
	 */
	private static final int DAY_AVAILABLE_HOURS = 13;
	private static final int START_TIME = 8;

	public DayTimeAdapter(Context context) {

		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setAvailableTime(String dayAvailableTime) {
		mAvailableTime = dayAvailableTime;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return DAY_AVAILABLE_HOURS;
	}

	@Override
	public Integer getItem(int position) {
		int time = position + START_TIME;
		// Example: position 2 is hour 10, so the result is 10 if character 10 is '1' and -1
		// otherwise.
		return isTimeAvailable(time) ? time : -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.day_view_list, null);
			holder = new ViewHolder();
			holder.timeNoteImage = (ImageView) convertView.findViewById(R.id.time_note_image);
			holder.time = (TextView) convertView.findViewById(R.id.day_time_text);
			holder.timeNote = (TextView) convertView.findViewById(R.id.time_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int listTime = position + START_TIME;
		holder.time.setText(String.valueOf(listTime)+":00");
		// With no string set, the colour and note are not touched.
		if(mAvailableTime != null) {
			if(isTimeAvailable(listTime)) {
				holder.timeNoteImage.setBackgroundColor(Color.GREEN);
				holder.timeNote.setText("Available..");
			} else {
				holder.timeNoteImage.setBackgroundColor(Color.RED);
				holder.timeNote.setText("already be reserved..");
			}
		}

		return convertView;
	}

	private boolean isTimeAvailable(int time) {
		// Any character other than '1' counts as reserved.
		return (mAvailableTime != null && mAvailableTime.charAt(time) == '1');
	}

}
