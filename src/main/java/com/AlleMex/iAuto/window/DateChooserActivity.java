/*
 * Shows a month calendar in a two-page flipper and passes the tapped day to TimeChooserActivity,
 * then hands that screen's OK result straight back to its own caller. Both pages share the same
 * week and month adapters. The prev/next buttons and left or right flings animate the flipper,
 * move mCurDate by one month, and call updateActivity to rebind the month adapter. The starting
 * month comes from the launch extras, or from the current time if none is given.
 */
package com.AlleMex.iAuto.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.MonthDayAdapter;
import com.AlleMex.iAuto.adapter.WeekAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.util.FlipListener;

import java.util.Calendar;
import java.util.Date;

@Deprecated
public class DateChooserActivity extends BaseActivity {
	
	/**
	 * Passed to both adapters so that the weekday header and the day grid begin their weeks on the
	 * same day.
	 */
	private static final int FIRST_DAY_OF_WEEK = Calendar.SUNDAY;

	private Button mCurYearMonth ;
	private Button mPrevMonth ;
	private Button mNextMonth ;
	private ViewFlipper mDateFlipper ;
	
	private GestureDetector mGestureDetector ;
	private MonthDayAdapter mMonthAdapter ;
	private WeekAdapter mWeekAdapter ;
	
	private Date mSelectDate ;
	/**
	 * Holds the displayed month. initParams overwrites it, and each month step moves it by one.
	 */
	private Calendar mCurDate = Calendar.getInstance() ;

	@Override
	protected void setLayout() {
		setContentView(R.layout.datechooser);
	}

	@Override
	protected void findViews() {
        
    	mCurYearMonth = (Button) findViewById(R.id.cur_year_month);
        mPrevMonth = (Button) findViewById(R.id.prev_month);
        mNextMonth = (Button) findViewById(R.id.next_month);
        mDateFlipper = (ViewFlipper) findViewById(R.id.flipper);

        mPrevMonth.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
                onPrevMonth();
            }
        });
        mNextMonth.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onNextMonth();
            }
        });

        // A left fling moves back one month and a right fling moves forward one.
        FlipListener.onFlingListener flingListener = new FlipListener.onFlingListener(){
			public void flingLeft() {
				onPrevMonth();
			}
			public void flingRight() {
				onNextMonth();
			}
        };
        mGestureDetector = new GestureDetector(new FlipListener(flingListener));
        
        mMonthAdapter = new MonthDayAdapter(this, FIRST_DAY_OF_WEEK);
        mWeekAdapter = new WeekAdapter(this, FIRST_DAY_OF_WEEK);
        
        // Two pages let the flipper animate out of one and into the other. Because they share an
        // adapter, whichever page is shown displays the month held in mCurDate.
        View firstPage = generateDateView() ;
        View secondPage = generateDateView();
        mDateFlipper.addView(firstPage);
        mDateFlipper.addView(secondPage) ;
	}

	@Override
	protected void initParams() {
		Bundle bundle = this.getIntent().getExtras();
		Date curTime = null ;
		if (bundle != null) {
			// The extra must hold a Date, as the cast requires. A missing bundle or value falls
			// back to the current time.
			curTime = (Date) bundle.getSerializable(TIME_PICKER_INIT_TIME);
		}
		if (curTime != null) {
			mCurDate.setTime(curTime);
		} else {	
			mCurDate.setTimeInMillis(System.currentTimeMillis());
		}
	}
	
	@Override
	protected void updateActivity() {
		// update month header
		mCurYearMonth.setText(YEARMONTH_FORMAT.format(mCurDate.getTime()));
        // The month is passed as Calendar's zero-based value, so January is 0.
        mMonthAdapter.setDate(mCurDate.get(Calendar.YEAR), 
        					  mCurDate.get(Calendar.MONTH));
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the time chooser is forwarded, with its intent unchanged, and
		// then this screen closes. A cancel leaves the calendar open.
		if (RESULT_OK == resultCode) {
			if (REQ_CODE_TIME_CHOOSER == requestCode) {
				this.setResult(RESULT_OK, data);
				this.finish() ;
			}
		}
	}
	
	private View generateDateView() {
		View dateView = LayoutInflater.from(this).inflate(R.layout.date_view, null);
		GridView dayOfWeek = (GridView) dateView.findViewById(R.id.dayOfWeek);
		GridView dayOfMonth = (GridView) dateView.findViewById(R.id.dayOfMonth);
		dayOfWeek.setSelector(android.R.color.transparent);
		dayOfMonth.setSelector(android.R.color.transparent);
		dayOfWeek.setAdapter(mWeekAdapter) ;
		dayOfMonth.setAdapter(mMonthAdapter) ;

		// On Touch
		dayOfMonth.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result means any event it reports as handled is not
                // passed on to the grid's own touch handling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
		
		// On ItemClick
        dayOfMonth.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
                // The cast assumes the month adapter's items are Date objects.
                DateChooserActivity.this.onSelectDate((Date)parent.getItemAtPosition(position));
        	}
        });

        return dateView;
	}
	
	private void onPrevMonth() {
        mDateFlipper.setInAnimation(this, R.anim.view_transition_in_right);
        mDateFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
        mDateFlipper.showPrevious();
        // Calendar.add rolls over the year: month 0 minus one becomes month 11 of the previous
        // year. A day past the new month's end is clamped, so day 31 becomes day 30 in a 30-day
        // month.
        mCurDate.add(Calendar.MONTH, -1) ;
        updateActivity() ;
	}
	
	private void onNextMonth() {
        mDateFlipper.setInAnimation(this, R.anim.view_transition_in_left);
        mDateFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
        mDateFlipper.showNext();
        mCurDate.add(Calendar.MONTH, 1) ;
        updateActivity() ;
	}

	private void onSelectDate(Date selectDate) {
		mSelectDate = selectDate;
		Bundle bundle = new Bundle(1) ;
		// The chosen date goes to the time chooser under DATE_CHOOSER_SELECTED_DATE. Its result
		// comes back through onActivityResult with REQ_CODE_TIME_CHOOSER.
		bundle.putSerializable(DATE_CHOOSER_SELECTED_DATE, mSelectDate);

		Intent intent = new Intent() ;
		intent.setClass(this, TimeChooserActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_CODE_TIME_CHOOSER);
	}
		
}
