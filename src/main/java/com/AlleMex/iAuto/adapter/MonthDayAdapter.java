/*
 * Fills a 42-cell grid (six weeks) with consecutive dates that start on the configured first day
 * of the week. Days outside the chosen month are greyed, and today gets a different background.
 * setDate must be called before the grid is shown, because until then every cell is null and
 * getView leaves it unfilled.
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

import java.util.Calendar;
import java.util.Date;

public class MonthDayAdapter extends BaseAdapter {
	 static class ViewHolder {
	 	 ImageView dateBg;
	      TextView solarDate;
	      TextView lunarDate;
	  }

	 /**
	  * Six rows of seven days, enough for any month plus leading and trailing days.
	  */
	 private final int GRID_SIZE = 42;
	 private Date[] days = new Date[GRID_SIZE];
	 private int mFirstDayOfWeek ;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mCurYear;
    private int mCurMonth;

    public MonthDayAdapter(Context context, int firstDayOfWeek) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFirstDayOfWeek = firstDayOfWeek;
    }

	 /**
	  * month is zero-based, as Calendar.set expects, and the day of the month is forced to 1.
	  */
	 public void setDate(int year, int month) {
			 Calendar startDate = Calendar.getInstance();
			 startDate.set(year, month, 1);
			 startDate.setFirstDayOfWeek(mFirstDayOfWeek);

			 // Stored through the Date getters (years since 1900, zero-based month) so that
			 // getView can compare them with the same getters.
			 mCurYear = startDate.getTime().getYear();
			 mCurMonth = startDate.getTime().getMonth();

			 // Example: the 1st on a Wednesday (4) with weeks starting Sunday (1) gives 3, so the
			 // grid starts three days earlier. When the 1st falls on the first weekday the offset
			 // is 0 and becomes 7, so a full earlier week fills the top row.
			 int dayoffset = startDate.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek;
			 if (dayoffset <= 0) {
				 dayoffset +=  7;
			 }
			 startDate.add(Calendar.DAY_OF_WEEK, -dayoffset);

			 Calendar tmpCalendar = Calendar.getInstance();
			 tmpCalendar.setTimeInMillis(startDate.getTimeInMillis());

			 // Steps one day at a time from the copied start, giving 42 consecutive dates.
			 for(int i = 0; i < days.length; i++) {
				 days[i] = tmpCalendar.getTime();
				 tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
			 }
			 notifyDataSetChanged();
	 }

	 @Override
	 public int getCount() {
		  return days.length;
	 }

	 @Override
	 public Date getItem(int position) {
	            return days[position];
	 }

	 @Override
	 public long getItemId(int position) {
	            return position;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
        if (convertView == null) {
			 convertView = mLayoutInflater.inflate(R.layout.date_view_grid, null);
			 holder = new ViewHolder();
			 holder.dateBg = (ImageView)convertView.findViewById(R.id.date_bg);
  			 holder.solarDate = (TextView)convertView.findViewById(R.id.solarDate);
  			 holder.lunarDate = (TextView)convertView.findViewById(R.id.lunarDate);
  			 convertView.setTag(holder);
        } else {
			  holder = (ViewHolder)convertView.getTag();
        }

		  Date gridDate = days[position];
		  if(gridDate!=null)
		  {
			  if(!isToday(gridDate))
			  	holder.dateBg.setBackgroundResource(R.drawable.block);
		  	  else
			  	holder.dateBg.setBackgroundResource(R.drawable.block_today);

			  // Dates from the neighbouring months get grey text.
			  if(mCurYear == gridDate.getYear() && mCurMonth == gridDate.getMonth()) {
				  holder.solarDate.setTextColor(Color.BLACK);
			 } else {
				 holder.solarDate.setTextColor(Color.GRAY);
			 }
			 holder.solarDate.setText(String.valueOf(days[position].getDate()));
		  }
		  return convertView;
    }

	 private boolean isToday(Date date) {
		  Date today = new Date();
		  return (today.getYear() == date.getYear() && today.getMonth() == date.getMonth() && today.getDate() == date.getDate());
	 }
}
