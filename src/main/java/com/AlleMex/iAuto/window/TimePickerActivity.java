/*
 * Shows a wheel-based date picker in a dialog-width window and returns the chosen Date to the
 * caller as an activity result. initParams reads the mode, the initial date and the requesting
 * view id from the intent, and findViews depends on that pickerMode to pick a layout and wire up
 * its wheels. onTimeSelect reads the wheels back into a Date, attaches it with the view id and
 * finishes with RESULT_OK. In month/day/hour/minute mode a moment that is not after now is moved
 * to the next year. The year wheels are rebuilt on every change so the chosen year always sits at
 * index YEAR_BOUND, which is where the getters read it.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.ArrayWheelAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.customcomponent.OnWheelChangedListener;
import com.AlleMex.iAuto.customcomponent.WheelView;
import com.AlleMex.iAuto.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picker界面Activity.
 *
 */
public class TimePickerActivity extends BaseActivity  {

	/**
	 * 年份滚动框中当前年前后各显示的年数
	 */
	private static final int YEAR_BOUND = 5;
	/**
	 * Added to the hour both when the hour wheel is positioned and when it is read back; with 0,
	 * the wheel index equals the hour of day.
	 */
	private static final int HOUR_OFFSET = 0;
	private static final String[] HOURS = { "00", "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
			"17", "18", "19", "20", "21", "22", "23", };
	/**
	 * Quarter-hour steps, so the minute value is the wheel index times 15.
	 */
	private static final String[] MINS = { "00", "15", "30", "45" };
	/**
	 * Index 0 to 11 matches Calendar.MONTH, so the month wheel index is used directly as the
	 * calendar month.
	 */
	private static final String[] ALL_MONTH = { "01月", "02月", "03月", "04月", "05月",
			"06月", "07月", "08月", "09月", "10月", "11月", "12月" };
	
	/**
	 * 按：年月两字段显示
	 */
	public static final int PICKER_MODE_YM = 2;

	
	/**
	 * 按：年月日三字段显示
	 */
	public static final int PICKER_MODE_YMD  = 1;
	
	/**
	 * 按：月日时分显示
	 */
	public static final int PICKER_MODE_MDHM = 0;

	private WheelView yearPicker;
	private WheelView monthPicker;
	private WheelView dayPicker;
	private WheelView hourPicker;
	private WheelView minPicker;
	private ViewGroup picker2;
	private ViewGroup picker1;
	private Button pickerCancel;
	private Button pickerSelect;

	/**
	 * Holds the date the wheels start from; initParams sets it from the intent or from the current
	 * time.
	 */
	private Calendar mCurDate = Calendar.getInstance();
	private int pickerMode;
	// 点击日付设定按钮的View Id
	private int viewId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 按照 定义屏幕的宽的百分值显示
		Display d = getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		// Sizes the dialog to 90% of the display width, for example 648 px on a 720 px wide
		// screen.
		p.width = (int) (d.getWidth() * 0.9); 
		getWindow().setAttributes(p); 

		isDialog = true;
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.time_picker);
	}

	@Override
	protected void initParams() {

		Date selectedDate = null;
		// 接受当前时间表的view和显示模式
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so a missing mode falls back to
			// PICKER_MODE_MDHM.
			pickerMode = bundle.getInt(TIME_PICKER_MODE);
			selectedDate = (Date) bundle
					.getSerializable(TIME_PICKER_INIT_TIME);
			// A missing id reads as 0, which onTimeSelect treats as no id because it only returns
			// values above 0.
			viewId = bundle.getInt(TIME_PICKER_REQ_VIEW_ID);
		}

		if (selectedDate != null) {
			// 在指定日期基础上显示
			mCurDate.setTime(selectedDate);
		} else {
			// 在当日基础上显示
			mCurDate.setTimeInMillis(System.currentTimeMillis());
		}
	}

	@Override
	protected void findViews() {
		picker1 = (ViewGroup) findViewById(R.id.time_picker_style1);
		picker2 = (ViewGroup) findViewById(R.id.time_picker_style2);
		pickerCancel = (Button)findViewById(R.id.time_pick_cancel);
		pickerSelect = (Button) findViewById(R.id.time_pick_select);

		// Mode 0 uses layout style1 with four wheels. Modes 1 and 2 share style2, and mode 2 hides
		// its day wheel.
		if(pickerMode == PICKER_MODE_MDHM){
			picker1.setVisibility(View.VISIBLE);
			picker2.setVisibility(View.GONE);
			this.initPickerStyle1();
		}else if(PICKER_MODE_YMD == pickerMode){
			picker1.setVisibility(View.GONE);
			picker2.setVisibility(View.VISIBLE);
			this.initPickerStyle2();
		}else if(PICKER_MODE_YM == pickerMode){
			picker1.setVisibility(View.GONE);
			picker2.setVisibility(View.VISIBLE);
			this.initPickerStyle3();
		}

		pickerCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TimePickerActivity.this.finish();				
			}			
		});
		
		pickerSelect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onTimeSelect();				
			}			
		});
	}

	// 选择之后返回，带回新的Date类型值
	private void onTimeSelect() {
		// Stays null for a mode outside the three constants, and in that case the result carries a
		// null date.
		Date parsedDate = null;
		if(pickerMode == PICKER_MODE_MDHM){
			parsedDate = getDateStyle1();
		}else if(PICKER_MODE_YMD == pickerMode){
			parsedDate = getDateStyle2();
		}else if(PICKER_MODE_YM == pickerMode){
			parsedDate = getDateStyle3();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable(DATE_CHOOSER_SELECTED_DATE, parsedDate);
		// Echoes the id so the caller can tell which view asked for the date.
		if (viewId > 0) {
			bundle.putInt(TIME_PICKER_REQ_VIEW_ID, viewId);
		}
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 显示4个picker，月／日／时／分
	 */
	private void initPickerStyle1() {

		monthPicker = (WheelView) findViewById(R.id.picker_month);
		dayPicker = (WheelView) findViewById(R.id.picker_day);
		hourPicker = (WheelView) findViewById(R.id.picker_hour);
		minPicker = (WheelView) findViewById(R.id.picker_min);

		// 初始化月
		monthPicker.setAdapter(new ArrayWheelAdapter<String>(ALL_MONTH, 4));
		// 初始化时，分
		hourPicker.setAdapter(new ArrayWheelAdapter<String>(HOURS, 2));
		minPicker.setAdapter(new ArrayWheelAdapter<String>(MINS, 2));

		// 初始化为当前月,日
		int curMonth = mCurDate.get(Calendar.MONTH);
		// The day list depends on the month, so it is built only after the month is known.
		monthPicker.setCurrentItem(curMonth);
		dayPicker.setAdapter(new ArrayWheelAdapter<String>(
				getDayArrayStyle1(curMonth), 8));
		// The day wheel is zero-based, so the 15th sits at index 14.
		dayPicker.setCurrentItem(mCurDate.get(Calendar.DAY_OF_MONTH) - 1);

		// 初始化为当前时间(时，分）
		hourPicker.setCurrentItem(mCurDate.get(Calendar.HOUR_OF_DAY)
				+ HOUR_OFFSET);
		// Integer division rounds down to a quarter: minute 44 gives index 2, which shows 30.
		minPicker.setCurrentItem((mCurDate.get(Calendar.MINUTE) == 0) ? 0
				: mCurDate.get(Calendar.MINUTE) / 15);

		// 设置可循环
		monthPicker.setCyclic(true);
		dayPicker.setCyclic(true);
		hourPicker.setCyclic(true);
		minPicker.setCyclic(true);

		// 月变动，则日变动
		monthPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day labels so their count and weekdays match the newly selected
				// month.
				dayPicker.setAdapter(new ArrayWheelAdapter<String>(
						getDayArrayStyle1(newValue), 8));
			}
		});
	}

	// 取得ＰＩＣＫ１选择的值，保证所选时间大于当前时间，否则加１年
	private Date getDateStyle1() {
		// 取得月、日、时、分
		int month = monthPicker.getCurrentItem();
		// Each wheel index is turned back into a calendar value, with the day shifted back up by
		// one.
		int day = dayPicker.getCurrentItem() + 1;
		int hour = hourPicker.getCurrentItem() + HOUR_OFFSET;
		int min = minPicker.getCurrentItem() * 15;

		// 创建一个时间对象
		Calendar calCalendar = Calendar.getInstance();
		// Year, seconds and milliseconds come from this moment. Picking the current minute
		// therefore gives a time not after now, and it rolls to next year.
		Date now = new Date();
		calCalendar.setTime(now);
		// 设定月、日、时、分
		calCalendar.set(Calendar.MONTH, month);
		calCalendar.set(Calendar.DAY_OF_MONTH, day);
		calCalendar.set(Calendar.HOUR_OF_DAY, hour);
		calCalendar.set(Calendar.MINUTE, min);
		// 选择时间早于今，加1年
		if (!calCalendar.getTime().after(now)) {
			// Month and day are set again, so a day such as February 29 is kept in the next year.
			calCalendar.set(calCalendar.get(Calendar.YEAR) + 1, month, day);
		}
		// Example: at 14:00 on 10 March, choosing 10 March 09:00 is not after now, so the result
		// is 09:00 on 10 March of the following year.
		return calCalendar.getTime();
	}

	// 值改变之后，取得对应月的所有日数据，保证所选时间大于当前时间，否则加１年
	private String[] getDayArrayStyle1(int month) {

		// Labels look like "05日 " followed by the weekday text from UtilTools.num2week.
		SimpleDateFormat format = new SimpleDateFormat("dd日 ");
		// 创建当前时间
		Calendar calCalendar = Calendar.getInstance();
		// Picks the same year that getDateStyle1 would use, so the weekday labels match the date
		// finally returned.
		Date now = new Date();
		calCalendar.setTime(now);
		// 把时间调向指定月
		calCalendar.set(Calendar.MONTH, month);
		// 然后+1天
		calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		// 如果还比当前时间早，则增加一年
		if (!calCalendar.getTime().after(now)) {
			// Example: on 10 March with month 1 (February), 11 February of this year is not after
			// now, so the list is built from 1 February of next year.
			calCalendar.set(calCalendar.get(Calendar.YEAR) + 1, month, 1);
		}
		
	
		// 把时间调向指定月
		calCalendar.set(Calendar.MONTH, month);
		// 设指定月的日为1
		calCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// 取得该月包含的日数，设成数组长度
		int dayNum = calCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The size comes from getActualMaximum for that year and month, so February gets 28 or 29
		// entries.
		String[] dayArray = new String[dayNum];
		for (int iCnt = 0; iCnt < dayNum; iCnt++) {
			// Walks forward one day per entry starting at the 1st, so each label carries that
			// day's weekday.
			int week = calCalendar.get(Calendar.DAY_OF_WEEK);
			dayArray[iCnt] = format.format(calCalendar.getTime())
					+ UtilTools.num2week(week);
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		return dayArray;
	}

	/**
	 * 显示3个picker，年／月／日
	 */
	private void initPickerStyle2() {

		yearPicker = (WheelView) findViewById(R.id.picker2_year);
		monthPicker = (WheelView) findViewById(R.id.picker2_month);
		dayPicker = (WheelView) findViewById(R.id.picker2_day);

		int curYear = mCurDate.get(Calendar.YEAR);
		int curMonth = mCurDate.get(Calendar.MONTH);
		int curDay = mCurDate.get(Calendar.DAY_OF_MONTH);

		//初始化年,月,日
		yearPicker.setAdapter(new ArrayWheelAdapter<String>(getYearArrayStyle2(curYear), 6));
		// The month list is fixed. The year and day lists are built from the initial date.
		monthPicker.setAdapter(new ArrayWheelAdapter<String>(ALL_MONTH, 4));
		dayPicker.setAdapter(new ArrayWheelAdapter<String>(getDayArrayStyle2(curYear,curMonth), 4));
		// 选中　当年、当月、当日
		yearPicker.setCurrentItem(YEAR_BOUND);
		monthPicker.setCurrentItem(curMonth);
		dayPicker.setCurrentItem(curDay - 1);

		// 设置可循环
		monthPicker.setCyclic(true);
		// The year wheel is not cyclic. It is recentered in its listener instead.
		dayPicker.setCyclic(true);

		// 年变动，则日或变动
		yearPicker.addChangingListener(new OnWheelChangedListener() {

			// 被选中的月
			int month = 0;
			// 被选中的年
			int year = 0;

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Takes the first four characters of a label such as "Y年", so the labels must
				// start with a four-digit year.
				String yearString = wheel.getAdapter().getItem(newValue).substring(0, 4);
				year = Integer.valueOf(yearString);
				month = monthPicker.getCurrentItem();		
				
				// Recenters the list on the chosen year. For example, index 7 of a list centered
				// on Y picks Y+2, and the new list then runs from Y-3 to Y+7 with Y+2 at index 5.
				yearPicker.setAdapter(new ArrayWheelAdapter<String>(getYearArrayStyle2(year), 8));
			    // 选中　当前
				yearPicker.setCurrentItem(YEAR_BOUND);	

				String[] daysP = getDayArrayStyle2(year,month);				
				// Clamps the day before the shorter list is installed. For example, day index 30
				// (the 31st) moving to a 28-day February becomes index 27.
				if (daysP.length <= dayPicker.getCurrentItem()){
					dayPicker.setCurrentItem(daysP.length - 1);
				}
				
				dayPicker.setAdapter(new ArrayWheelAdapter<String>(daysP, 4));
			}
		});

		// 月变动，则日或变动
		monthPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the year from the center index, which the year listener keeps pointing at
				// the selected year.
				String yearString = yearPicker.getAdapter().getItem(YEAR_BOUND).substring(0, 4);				
				int year = Integer.valueOf(yearString);
				// 被选中的月
				int month = monthPicker.getCurrentItem();				
				
				String[] daysP = getDayArrayStyle2(year,month);		
				if (daysP.length <= dayPicker.getCurrentItem()){
					dayPicker.setCurrentItem(daysP.length - 1);
				}
				
				dayPicker.setAdapter(new ArrayWheelAdapter<String>(daysP, 4));
			}
		});
	}

	// 取得ＰＩＣＫ2选择的值,返回对应的Date值
	private Date getDateStyle2() {
		
		// The selected year always sits at index YEAR_BOUND because the year wheel is recentered
		// on each change.
		String yearString = yearPicker.getAdapter().getItem(YEAR_BOUND).substring(0, 4);
		int year = Integer.valueOf(yearString);
		// 月、日
		int month = monthPicker.getCurrentItem();
		int day = dayPicker.getCurrentItem() + 1;
		
		
		// Calendar resolves its fields only at getTime, so setting the day last gives the chosen
		// date; the time of day comes from the current moment.
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.set(Calendar.YEAR, year);
		calCalendar.set(Calendar.MONTH, month);
		calCalendar.set(Calendar.DAY_OF_MONTH, day);

		return calCalendar.getTime();
	}
	
	// 取得选中年前后5年的显示
	private String[] getYearArrayStyle2(int year) {
		// Gives 2 × 5 + 1 = 11 entries. For year Y they read Y-5年 through Y+5年, with Y at index 5.
		int itemNum = YEAR_BOUND * 2 + 1;
		String[] years = new String[itemNum];
		for(int iCnt = 0; iCnt < itemNum; iCnt++){
			years[iCnt] = String.valueOf(year - YEAR_BOUND + iCnt) + "年";
		}
		return years;
	}

	// 值改变之后，取得对应月的所有日数据
	private String[] getDayArrayStyle2(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// 先设为1日，避免当日大于目标月天数时滚入下一个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		// 取得当前月最大日数，作为显示的picker最大引数
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 取得选中月所有日的显示
		String[] dayArray = new String[days];
		// Index i shows day i+1, zero-padded, so the list runs from "01日" up to "28日" to "31日".
		for (int iCnt = 0; iCnt < days; iCnt++) {
			dayArray[iCnt] = String.format("%02d日", iCnt + 1);
		}
		return dayArray;
	}
	
	/**
	 * 显示2个ＰＩＣＫ，年／月
	 */
	private void initPickerStyle3() {
		
		// Reuses the style2 layout. The day wheel is looked up only so it can be hidden.
		yearPicker = (WheelView) findViewById(R.id.picker2_year);
		monthPicker = (WheelView) findViewById(R.id.picker2_month);
		dayPicker = (WheelView) findViewById(R.id.picker2_day);

		int curYear = mCurDate.get(Calendar.YEAR);
		int curMonth = mCurDate.get(Calendar.MONTH);
		
		//初始化年,月
		yearPicker.setAdapter(new ArrayWheelAdapter<String>(getYearArrayStyle2(curYear), 6));
		monthPicker.setAdapter(new ArrayWheelAdapter<String>(ALL_MONTH, 4));
		// 不用日picker...
		dayPicker.setVisibility(View.GONE);
		
		// 选中　当年当月
		yearPicker.setCurrentItem(YEAR_BOUND);
		// Only the month wheel is cyclic in this mode.
		monthPicker.setCurrentItem(curMonth);
		
		// 设置可循环
		monthPicker.setCyclic(true);

		// 年变动，则以选中年为中心重建年份列表
		yearPicker.addChangingListener(new OnWheelChangedListener() {

			// 被选中的年
			int year = 0;


			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Same recentering as style 2, with no day list to update.
				String yearString = wheel.getAdapter().getItem(newValue).substring(0, 4);
				year = Integer.valueOf(yearString);
				
				yearPicker.setAdapter(new ArrayWheelAdapter<String>(getYearArrayStyle2(year), 8));
			    // 选中　当前
				yearPicker.setCurrentItem(YEAR_BOUND);	

			}
		});
	}

	// 取得ＰＩＣＫ3选择的值
	private Date getDateStyle3() {
		
		// Reads the year from the center index, which the listener keeps aligned with the
		// selection.
		String yearString = yearPicker.getAdapter().getItem(YEAR_BOUND).substring(0, 4);
		int year = Integer.valueOf(yearString);	

		int month = monthPicker.getCurrentItem();
		
		Calendar calCalendar = Calendar.getInstance();
		// Time of day comes from the current moment; the 1st keeps a shorter month from rolling over.
		calCalendar.set(Calendar.DAY_OF_MONTH, 1);
		calCalendar.set(Calendar.YEAR, year);
		calCalendar.set(Calendar.MONTH, month);
		return calCalendar.getTime();
	}
}
