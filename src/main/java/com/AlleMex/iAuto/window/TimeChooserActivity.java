/*
 * Lets the user pick a booking hour on a day and hands the chosen date and hour back to the caller
 * as an activity result. It shows one day at a time and fetches that day's available hours from a
 * web call in a background task. A ViewFlipper holds a loading view first and the day's hour list
 * second. Moving to another day shows the loading view, cancels the fetch in flight and starts a
 * new one. Only a non-null reply flips to the list and refreshes it. Buttons and flings both move
 * mCurDate, the date all of these share.
 */
package com.AlleMex.iAuto.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.DayTimeAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.FlipListener;
import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Calendar;
import java.util.Date;

@Deprecated
public class TimeChooserActivity extends BaseActivity {
    /**
     * The day on screen. initParams sets it, and the day buttons and flings move it one day at a
     * time.
     */
    private Calendar mCurDate = Calendar.getInstance();

    private DayTimeAdapter mTimeAdapter;

    private Button mCurYearMonthDay;
    private Button mPrevDay;
    private Button mNextDay;
    private ViewFlipper mDayFlipper;
    
    private View mDayView;
    private View mLoadingView;
    
    /**
     * 处理触屏事件
     */
    private GestureDetector mGestureDetector;

    /**
     * Available-hours string handed to mTimeAdapter; each non-null reply from the web call
     * replaces it.
     */
    private String mCurDayAvailableTime = "101011100111100101111110";

    @Override
    protected void setLayout() {
        setContentView(R.layout.timechooser);
    }

    @Override
	protected void findViews() {
        mCurYearMonthDay = (Button)findViewById(R.id.cur_year_month_day);
        mPrevDay = (Button)findViewById(R.id.prev_day);
        mNextDay = (Button)findViewById(R.id.next_day);
        mDayFlipper = (ViewFlipper)findViewById(R.id.day_flipper);

        mPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevDay();
            }
        });

        mNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextDay();
            }
        });
        // 处理触屏事件
        FlipListener.onFlingListener flingListener = new FlipListener.onFlingListener() {
			@Override
			public void flingRight() {
				onNextDay();
			}

			@Override
			public void flingLeft() {
				onPrevDay();
			}
		};

        mGestureDetector = new GestureDetector(new FlipListener(flingListener));

        mTimeAdapter = new DayTimeAdapter(this);

        // Added in this order, so the loading view is the flipper's first child and shows at
        // start. showLoadingView and showDayView rely on this order.
        mLoadingView = generateProgressView();
        mDayView = generateDayView();
        mDayFlipper.addView(mLoadingView);
        mDayFlipper.addView(mDayView);
    
        // First fetch, for the day mCurDate holds at this point. The list stays behind the loading
        // view until a reply arrives.
        reqAvailableTime(mCurDate.getTime());
    }

    @Override
	protected void initParams() {
        // A caller may pass a Date under DATE_CHOOSER_SELECTED_DATE to start on that day; without
        // one, the chooser opens on the current moment. The chosen result goes back under the same
        // key.
        Bundle bundle = getIntent().getExtras();

        Date selectedDate = null;
        if (null != bundle) {
            selectedDate = (Date)bundle.getSerializable(DATE_CHOOSER_SELECTED_DATE);
        }

        if (null != selectedDate) {
            mCurDate.setTime(selectedDate);
        } else {
            mCurDate.setTimeInMillis(System.currentTimeMillis());
        }
    }

    /**
     * Refreshes the header date and hands the current available-hours string to the adapter; it
     * runs after each non-null reply.
     */
    @Override
	protected void updateActivity() {
        mCurYearMonthDay.setText(YEARMONTHDAY_FORMAT.format(mCurDate.getTime()));
        mTimeAdapter.setAvailableTime(mCurDayAvailableTime);
    }

    private View generateProgressView(){
    	LayoutInflater inflater = LayoutInflater.from(this);
        View progressView = inflater.inflate(R.layout.progress, null);
        // Touches on the loading view also reach the gesture detector, so the user can keep
        // flinging to other days while a fetch is pending.
        progressView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        return progressView;
    }
    
    private View generateDayView() {
        // 初始化时间显示View
        LayoutInflater inflater = LayoutInflater.from(this);
        View dayView = inflater.inflate(R.layout.day_view, null);
        ListView timeList = (ListView)dayView.findViewById(R.id.timeList);
        timeList.setAdapter(mTimeAdapter);

        timeList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // The adapter's item is an Integer hour. onSelectTime treats a negative one as a slot that
        // cannot be booked.
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectTime((Integer)parent.getItemAtPosition(position));
            }
        });
        return dayView;
    }

    private void showLoadingView() {
    	// Steps back only while the day view is showing, so repeated calls during loading do not
    	// flip past the loading view.
    	if (mDayView == mDayFlipper.getCurrentView()) {
    		mDayFlipper.showPrevious();
		}
    }
    
    private void showDayView() {
    	if (mLoadingView == mDayFlipper.getCurrentView()) {
    		mDayFlipper.showNext();
		}
    }

    /**
     * Cancels the fetch for the old day before moving the date. Calendar.add rolls over months and
     * years; for example, 1 March minus one day gives the last day of February.
     */
    private void onPrevDay() {
    	mDayFlipper.setInAnimation(this, R.anim.view_transition_in_right);
    	mDayFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
    	showLoadingView();
    	if (mAvailableTimeTask != null) {
			mAvailableTimeTask.cancel(true);
		}
    	mCurDate.add(Calendar.DAY_OF_MONTH, -1);
        reqAvailableTime(mCurDate.getTime());
    }

    /**
     * Mirror of onPrevDay, with the left-hand animations and a step of one day forward.
     */
    private void onNextDay() {
    	mDayFlipper.setInAnimation(this, R.anim.view_transition_in_left);
    	mDayFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
    	showLoadingView();
    	if (mAvailableTimeTask != null) {
			mAvailableTimeTask.cancel(true);
		}
    	mCurDate.add(Calendar.DAY_OF_MONTH, 1);
        reqAvailableTime(mCurDate.getTime());
    }
    
    private void onSelectTime(final int selectedTime){
        if(selectedTime < 0){
            popInfoDialog(R.string.invailid_book_time);
        } else {
            // getTime returns a new Date, so setting the hour leaves mCurDate untouched. A booking
            // slot is a whole hour: minutes and seconds are 0.
            final Date bookDate = mCurDate.getTime();
            bookDate.setHours(selectedTime);
            bookDate.setMinutes(0);
            bookDate.setSeconds(0);
      
            // Nothing is returned until the user confirms. On OK the Date goes back with RESULT_OK
            // and the chooser closes.
            EnsureDialogListener listener = new EnsureDialogListener() {
				@Override
				public void onOKClicked() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle(1);
					bundle.putSerializable(DATE_CHOOSER_SELECTED_DATE, bookDate);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			};
			popEnsureMessage("您选择的时间是：" + YEARMONTHDAYHOURMIN_FORMAT.format(bookDate), listener);
        }
    }
    
    private GetAvailableTimeTask mAvailableTimeTask;
    
    /**
     * Fetches one day's available hours for one store off the UI thread; the store and date are
     * fixed at construction.
     */
    private class GetAvailableTimeTask extends UserTask<Void, Void, String> {
        String mFactoryName;
        String mBookDate;
        
        GetAvailableTimeTask(String factoryName, String bookDate) {
        	mFactoryName = factoryName;
        	mBookDate = bookDate;
        }
        
		@Override
		public String doInBackground(Void... params) {
	    	return WebIF.GetAvailableBookTime(mFactoryName, mBookDate);
		}

		@Override
		public void onPostExecute(String result) {
			if (result == null) {
            	AvailableTimeArrived(null);
			} else {
            	AvailableTimeArrived(result);
			}
		}
    }
    
    /**
     * Only the latest task is kept in mAvailableTimeTask, and any earlier one is cancelled first.
     * The date is formatted with FORMAT_FOR_WEB_IF before it is sent.
     */
    private void reqAvailableTime(Date reqDate) {
        if(null != mAvailableTimeTask) {
            mAvailableTimeTask.cancel(true);
        }
        // The store the user books at: the contracted one, else the chosen one.
        UserInfo user = UserInfo.load();
        mAvailableTimeTask = (GetAvailableTimeTask) 
        		new GetAvailableTimeTask(UtilTools.isNullString(user.getFactoryName()) ? user.getUserSelectFactoryName() : user.getFactoryName(),
        				FORMAT_FOR_WEB_IF.format(reqDate)).execute();
    }
    
    /**
     * A null reply does nothing, so the loading view stays up until the user moves to another day.
     * A non-null reply stops any running flip animation, shows the list and pushes the new string
     * into the adapter through updateActivity.
     */
    private void AvailableTimeArrived(String availableTime) {
        if (availableTime != null) {
        	mDayFlipper.clearAnimation();
        	showDayView();
            mCurDayAvailableTime = availableTime;
            updateActivity();
        }
    }
}
