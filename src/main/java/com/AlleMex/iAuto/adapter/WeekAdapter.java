/*
 * Supplies the seven weekday header cells of the month grid, rotated so the first cell is the
 * configured first day of the week.
 */
package com.AlleMex.iAuto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.util.UtilTools;

/**
 * The seven weekday headers of the month grid, starting at firstDayOfWeek (a Calendar constant).
 */
public class WeekAdapter extends BaseAdapter {

	private Context mContext;
	private int mFirstDayOfWeek;

	public WeekAdapter(Context context, int firstDayOfWeek) {
		mContext = context;
		mFirstDayOfWeek = firstDayOfWeek;
	}

	@Override
	public int getCount() {
		return 7;
	}

	/**
	 * Maps the cell to a Calendar weekday from 1 to 7, which UtilTools.num2week then turns into
	 * text; with firstDayOfWeek 2 (Monday), position 6 gives (1 + 6) % 7 + 1 = 1, which is Sunday.
	 */
	@Override
	public String getItem(int position) {
		// Calendar的星期为1(周日)到7(周六)
		return UtilTools.num2week((mFirstDayOfWeek - 1 + position) % 7 + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		// Gravity, colour and background are set only when a new TextView is created; recycled
		// views keep them and get only new text.
		if (text == null) {
			text = new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.BLACK);
			text.setBackgroundResource(R.drawable.block_week);
		}
		text.setText(getItem(position));
		return text;
	}
}
