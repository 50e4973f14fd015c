/*
 * Drives the app's home screen, which shows the car number, the bound factory, the unread message
 * count, a three-day weather forecast for the current city and one information-board line picked
 * from locally stored reminders and checks. The overridden BaseActivity hooks do the work:
 * findViews wires the tab buttons, initParams loads stored state and starts the weather fetch and
 * a system-data refresh, and updateActivity re-reads the stored beans and redraws everything. The
 * city comes from cached weather, then the factory, then the last valid location, and the user can
 * change it through a chooser. Each city change cancels the running UpdateWeatherTask before a new
 * one starts. Dialog buttons update or clear stored beans and call updateActivity again, while
 * RemindHandler and NotifyHandler post the user's choice to the web interface in the background.
 */
package com.AlleMex.iAuto.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.ActivityManager;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.CommonNotify;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.GeneralResponse;
import com.AlleMex.iAuto.bean.InsuranceCheckInfo;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.util.UpdateWeatherTask;
import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.window.setting.MyCar;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {
	/**
	 * Operation codes matched in the background tasks. ACCEPT is sent only through NotifyHandler,
	 * and DELAY and CANCEL only through RemindHandler.
	 */
	private static final int USER_OPER_ACCEPT = 0;
	private static final int USER_OPER_DELAY = 1;
	private static final int USER_OPER_CANCEL = 2;

	private TextView mCarNum;
	private TextView mCityName;
	private TextView mFactoryName;
	private TextView mNewMsgBtn;
	private ViewGroup msgUnreadLayout;
	private TextView msgUnreadNum;
	private TextView mGasStationBtn;
	private TextView mEmergencyCallBtn;
	private TextView mAppointmentBtn;
	private TextView mViolationBtn;
	private TextView mTrafficAdminBtn;
	private TextView mAnnualCheckBtn;
	private TextView mSettingBtn;

	private TextView mDateToday;
	private ImageView mImageToday;
	private TextView mTempToday;
	private TextView mWeatherToday;
	private TextView mWindToday;
	private TextView mUVToday;
	private TextView mCarWash;

	private ImageView mImageNextday;
	private TextView mWeatherNextday;
	private TextView mTmpNextday;

	private ImageView mImageTwoday;
	private TextView mWeatherTwoday;
	private TextView mTmpTwoday;

	private ViewGroup mBoardLayout;
	private TextView mBoardInfo;

	/**
	 * Stored beans, reloaded by updateActivity and loadBoardInfo. Most may be null when nothing is
	 * stored, but showBoardInfo and showReminds call mAnnualCheck and mInsuranceCheck without null
	 * checks, so those two must always load to an object.
	 */
	private UserInfo mUserInfo;
	private FactoryInfo mFactoryInfo;
	/**
	 * mCurCityName is the city whose weather should be shown. mCurWeather is kept only while its
	 * city name equals mCurCityName (see updateActivity and onCityChanged).
	 */
	private WeatherForecastInfo mCurWeather;
	private String mCurCityName;

	private BookInfo mCurBook;
	private RemindInfo mRemindInfo;
	private BookNotify mBooknotify;
	private VersionCheck mVersionCheck;
	private CommonNotify mCommonNotify;
	private MaintainStandard mStandard;
	private AnnualCheckInfo mAnnualCheck;
	private InsuranceCheckInfo mInsuranceCheck;
	private ViolationRecord violationRecord;

	/**
	 * The latest weather fetch. Every code path that starts a new fetch cancels the previous one
	 * first.
	 */
	private UpdateWeatherTask mUpdateWeatherTask;

	/**
	 * Built once and then reused, so repeated updateActivity calls while an update is pending
	 * re-show one dialog instead of stacking new ones.
	 */
	private AlertDialog updateAlert;

	@Override
	public void onResume() {
		super.onResume();

		// activity重新onResume的时候检测是否需要定位
		if (LocRefresh.instance().curValidLoc() == null) {
			requestLocRefresh(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location refresh runs only while the screen is in front. onResume restarts it only if
		// there is still no valid fix.
		stopLocRefresh();
	}

	@Override
	public void onDestroy() {
		MyApplication app = (MyApplication) getApplication();
		// Releases the application-wide map manager and nulls the field, so other code sees it as
		// gone.
		if (app.mBMapMan != null) {
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.main);
	}

	@Override
	protected void initParams() {
		mUserInfo = UserInfo.load();
		mFactoryInfo = FactoryInfo.load();
		// The city is taken from the cached weather first, else the factory's city, else the last
		// valid location. If all three are missing, mCurCityName stays null, no fetch starts here,
		// and onAcitivyLocationUpdated fills the city in later.
		mCurWeather = WeatherForecastInfo.load();
		if (mCurWeather == null) {
			if (mFactoryInfo != null) {
				mCurCityName = mFactoryInfo.getCityName();
			} else {
				MyLocation curLoc = LocRefresh.instance().curValidLoc();
				if (curLoc != null) {
					mCurCityName = curLoc.getCity();
				}
			}
		} else {
			mCurCityName = mCurWeather.getCityName();
		}

		if (mCurCityName != null) {
			if (mUpdateWeatherTask != null) {
				mUpdateWeatherTask.cancel();
			}

			mUpdateWeatherTask = new UpdateWeatherTask(this,
					weatherUpdateListener);
			mUpdateWeatherTask.execute(mCurCityName);
		}

		// Refreshes system data in the background. The task returns nothing, and this screen does
		// not wait for it.
		new CheckSysDBTask().execute();
	}

	@Override
	protected void onAcitivyLocationUpdated(MyLocation location) {
		// Acts only while no city is known. Once a city comes from the cache, the factory, the
		// chooser or an earlier fix, later location updates neither change the label nor restart
		// the weather fetch.
		if (mCurCityName == null) {
			if (location != null) {
				mCurCityName = location.getCity();
				mCityName.setText(mCurCityName);

				if (mUpdateWeatherTask != null) {
					mUpdateWeatherTask.cancel();
				}

				mUpdateWeatherTask = new UpdateWeatherTask(this,
						weatherUpdateListener);
				mUpdateWeatherTask.execute(mCurCityName);
			} else {
				// A null location means the fix failed, so the city label shows a failure text
				// instead of the placeholder.
				mCityName.setText("定位失败");
			}
		}
	}

	@Override
	protected void findViews() {
		mCarNum = (TextView) findViewById(R.id.main_carnum);
		mCityName = (TextView) findViewById(R.id.city);
		mFactoryName = (TextView) findViewById(R.id.factory_name);
		mNewMsgBtn = (TextView) findViewById(R.id.top_tab1);
		msgUnreadLayout = (ViewGroup) findViewById(R.id.msg_unread_layout);
		msgUnreadNum = (TextView) findViewById(R.id.msg_unreadnum);
		mGasStationBtn = (TextView) findViewById(R.id.top_tab2);
		mEmergencyCallBtn = (TextView) findViewById(R.id.top_tab3);
		mAppointmentBtn = (TextView) findViewById(R.id.top_tab4);
		mViolationBtn = (TextView) findViewById(R.id.bottom_tab1);
		mTrafficAdminBtn = (TextView) findViewById(R.id.bottom_tab2);
		mAnnualCheckBtn = (TextView) findViewById(R.id.bottom_tab3);
		mSettingBtn = (TextView) findViewById(R.id.bottom_tab4);

		mDateToday = (TextView) findViewById(R.id.today_date);
		mImageToday = (ImageView) findViewById(R.id.weather_icon);
		mTempToday = (TextView) findViewById(R.id.today_temp);
		mWeatherToday = (TextView) findViewById(R.id.today_weather);
		mWindToday = (TextView) findViewById(R.id.today_wind);
		mUVToday = (TextView) findViewById(R.id.today_uv);
		mCarWash = (TextView) findViewById(R.id.weather_car_wash);

		mImageNextday = (ImageView) findViewById(R.id.oneday_weather_icon);
		mWeatherNextday = (TextView) findViewById(R.id.oneday_weather);
		mTmpNextday = (TextView) findViewById(R.id.oneday_temp);

		mImageTwoday = (ImageView) findViewById(R.id.twoday_weather_icon);
		mWeatherTwoday = (TextView) findViewById(R.id.twoday_weather);
		mTmpTwoday = (TextView) findViewById(R.id.twoday_temp);

		mBoardLayout = (ViewGroup) findViewById(R.id.info_board_layout);
		mBoardInfo = (TextView) findViewById(R.id.board_info);

		// Placeholder shown until a city is known. Tapping the label opens the city chooser, and
		// its result arrives in onActivityResult.
		mCityName.setText("定位中..");
		mCityName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeCity();
			}
		});

		mNewMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(MessageActivity.class);
			}
		});
		mTrafficAdminBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(ChoiceActivity2.class);
			}
		});
		mGasStationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(2);
				bundle.putInt(QUERY_TYPE, QUERY_TYPE_GAS_STATION);
				jumpToActivity(QueryResult.class, bundle);
			}
		});
		mEmergencyCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(EmergencyCallActivity.class);
			}
		});
		mViolationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(QueryViolation.class);
			}
		});

		mAppointmentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeAppointment();
			}
		});
		mAnnualCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ChoiceActivity with both notice titles, with the car check, license check
				// and insurance check buttons all enabled.
				Bundle bundle = new Bundle(4);
				bundle.putString(CHOICE_TITLE_DESC,
						getResources().getString(R.string.notify_title_desc));
				bundle.putString(CHOICE_TITLE_DESC2,
						getResources().getString(R.string.notify_title_desc2));
				bundle.putBoolean(CHOICE_BTN_CARCHECK_ENABLE,
						true);
				bundle.putBoolean(
						CHOICE_BTN_LICENSECHECK_ENABLE, true);
				bundle.putBoolean(
						CHOICE_BTN_INSURANCECHECK_ENABLE, true);
				jumpToActivity(ChoiceActivity.class, bundle);
			}
		});
		mSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity(SettingActivity.class);
			}
		});

		mCarNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToActivity(MyCar.class);
			}
		});
	}

	@Override
	protected void updateActivity() {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted each time the home screen refreshes.
		notifyManager.cancelAll();

		mUserInfo = UserInfo.load();
		mFactoryInfo = FactoryInfo.load();

		mCarNum.setText(mUserInfo.getCarNumber());
		// The factory name is shown only when the user has no selected factory name and a factory
		// is stored. In every other case the label is blanked.
		if (UtilTools.isNullString(mUserInfo.getUserSelectFactoryName())
				&& mFactoryInfo != null) {
			mFactoryName.setText(mFactoryInfo.getName());
		} else {
			mFactoryName.setText("");
		}

		MovementList movements = MovementList.load();
		// The badge is hidden both when no movement list is stored and when it has zero unread
		// items.
		if (movements == null || movements.unReadNum() == 0) {
			msgUnreadLayout.setVisibility(View.GONE);
		} else {
			msgUnreadLayout.setVisibility(View.VISIBLE);
			msgUnreadNum.setText(String.valueOf(movements.unReadNum()));
		}

		mCurWeather = WeatherForecastInfo.load();
		// Drops cached weather that belongs to another city. For example, after the chooser
		// switches mCurCityName, the old city's stored forecast is not drawn, and the panel stays
		// blank until the new fetch returns. A null mCurCityName also discards the cache.
		if (mCurWeather != null
				&& !mCurWeather.getCityName().equals(mCurCityName)) {
			mCurWeather = null;
		}
		// loadBoardInfo must run before showBoardInfo and showReminds, because both read only the
		// fields it fills.
		loadBoardInfo();
		updateWeather();
		showBoardInfo();
		showReminds();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful chooser result that carries data changes the city. Backing out of the
		// chooser leaves the city and weather as they were.
		if (Activity.RESULT_OK == resultCode && data != null) {
			if (REQ_CODE_CITY_CHOOSER == requestCode) {
				String cityName = data
						.getStringExtra(CITY_CHOOSER_SELECTED_CITY);
				onCityChanged(cityName);
			}
		}
	}

	/**
	 * Reloads every bean the board and popups use. AnnualCheckInfo is fetched through getInstance
	 * rather than load.
	 */
	private void loadBoardInfo() {
		mCurBook = BookInfo.load();
		mRemindInfo = RemindInfo.load();
		mBooknotify = BookNotify.load();
		mStandard = MaintainStandard.load();
		mAnnualCheck = AnnualCheckInfo.getInstance();
		mInsuranceCheck = InsuranceCheckInfo.load();
		mVersionCheck = VersionCheck.load();
		mCommonNotify = CommonNotify.load();
		violationRecord = ViolationRecord.load();
	}

	private void updateWeather() {
		// With no weather, the icons and texts are blanked. The city label shows mCurCityName if
		// known, otherwise it keeps its previous text, such as the locating placeholder.
		if (mCurWeather == null) {
			if (mCurCityName != null) {
				mCityName.setText(mCurCityName);
			}

			mImageToday.setBackgroundResource(R.drawable.weather_na);
			mTempToday.setText("");
			mWeatherToday.setText("");
			mWindToday.setText("");
			mUVToday.setText("");

			mImageNextday.setBackgroundDrawable(null);
			mWeatherNextday.setText("");
			mTmpNextday.setText("");

			mImageTwoday.setBackgroundDrawable(null);
			mWeatherTwoday.setText("");
			mTmpTwoday.setText("");

			mCarWash.setText("");
		} else {
			mCityName.setText(mCurWeather.getCityName());

			mImageToday
					.setBackgroundResource(searchWeatherDrawable(mCurWeather
							.getImageToday()));
			mTempToday.setText(mCurWeather.getTempToday());
			mWeatherToday.setText(mCurWeather.getWeatherToday());
			mWindToday.setText(mCurWeather.getWindToday());
			mUVToday.setText("紫外线指数：" + mCurWeather.getUvToday());

			mImageNextday
					.setBackgroundResource(searchWeatherDrawable(mCurWeather
							.getImageNextday()));
			mWeatherNextday.setText(mCurWeather.getWeatherNextday());
			mTmpNextday.setText(mCurWeather.getTempNextday());

			mImageTwoday
					.setBackgroundResource(searchWeatherDrawable(mCurWeather
							.getImageTwoday()));
			mWeatherTwoday.setText(mCurWeather.getWeatherTwoday());
			mTmpTwoday.setText(mCurWeather.getTempTwoday());

			mCarWash.setText("洗车指数："
					+ mCurWeather.getCarwashToday());
		}
		// The date line is refreshed on every call, whether or not weather is available.
		mDateToday.setText(WEEKMONTHDAY_FORMAT.format(new Date()));
	}

	private void showBoardInfo() {
		mBoardLayout.setVisibility(View.VISIBLE);
		// Text, bold and click handler are reset first, so the previous item's text, bold or click
		// action is not carried over to the new one.
		mBoardInfo.setText(null);
		mBoardInfo.getPaint().setFakeBoldText(false);
		mBoardInfo.setOnClickListener(null);
		// The board shows exactly one item, the first match in this order: reminder (only with no
		// booking), maintenance standard (only with a booking), booking, car check, license check,
		// traffic insurance, commercial insurance. With no match, the layout turns INVISIBLE, so
		// it keeps its space. Only the first three items are drawn bold.
		if (mCurBook == null && mRemindInfo != null && mRemindInfo.isValid()) {
			mBoardInfo.setText(mRemindInfo.remindBook.getRemark());
			mBoardInfo.getPaint().setFakeBoldText(true);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemindDialog(mRemindInfo);
				}
			});
		} else if (mCurBook != null && mStandard != null && mStandard.isValid()) {
			mBoardInfo.setText(mStandard.getContent());
			mBoardInfo.getPaint().setFakeBoldText(true);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showStandardDialog(mStandard);
				}
			});
		} else if (mCurBook != null && mCurBook.isValid()) {
			mBoardInfo.setText(mCurBook.getRemark());
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBookNotifyDialog(mCurBook);
				}
			});
		} else if (mAnnualCheck.isCheckValid(AnnualCheckInfo.CHECK_TYPE_CAR)) {
			mBoardInfo.setText(mAnnualCheck.carCheckremark);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAnnualNotifyDialog(mAnnualCheck, AnnualCheckInfo.CHECK_TYPE_CAR);
				}
			});
		} else if (mAnnualCheck.isCheckValid(AnnualCheckInfo.CHECK_TYPE_LICENSE)) {
			mBoardInfo.setText(mAnnualCheck.licenseCheckremark);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAnnualNotifyDialog(mAnnualCheck, AnnualCheckInfo.CHECK_TYPE_LICENSE);
				}
			});
		} else if (mInsuranceCheck.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_TRAFFIC)) {
			mBoardInfo.setText(mInsuranceCheck.trafficCheckremark);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInsuranceNotifyDialog(mInsuranceCheck, InsuranceCheckInfo.CHECK_TYPE_TRAFFIC);
				}
			});
		} else if (mInsuranceCheck.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL)) {
			mBoardInfo.setText(mInsuranceCheck.commercialCheckremark);
			mBoardInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInsuranceNotifyDialog(mInsuranceCheck, InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL);
				}
			});
		} else {
			mBoardLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pops at most one dialog per call, taking the first match in priority order. Every branch
	 * except the violation and version ones clears its flag or stored record before showing, so
	 * the same popup does not come back on the next updateActivity. Violation and version popups
	 * are cleared only by their own buttons.
	 */
	private void showReminds() {
		if (mFactoryInfo != null && mFactoryInfo.isNotifyEnable()) {
			// The factory notice flag is cleared and saved even when the discount text is empty
			// and nothing is shown.
			if (!UtilTools.isNullString(mFactoryInfo.getDiscountDesc())) {
				popInfoDialog(mFactoryInfo.getDiscountDesc());
			}
			mFactoryInfo.setNotifyEnable(false);
			mFactoryInfo.save();
		} else if (violationRecord != null) {
			showViolationDialog(violationRecord);
		} else if (mCurBook == null && mRemindInfo != null
				&& mRemindInfo.isNeedNotify()) {
			mRemindInfo.setNeedNotify(false);
			mRemindInfo.update();
			showRemindDialog(mRemindInfo);
		} else if (mBooknotify != null) {
			BookNotify.clear();
			// A just-info notify shows a plain message. Any other notify opens the booking dialog
			// with accept and reschedule choices.
			if (mBooknotify.isJustInfo()) {
				popInfoDialog(mBooknotify.notifyBook.getContent());
			} else {
				showBookNotifyDialog(mBooknotify.notifyBook);
			}
		} else if (mCurBook != null && mStandard != null
				&& mStandard.isNeedNotify()) {
			mStandard.setNeedNotify(false);
			mStandard.update();
			showStandardDialog(mStandard);
		} else if (mAnnualCheck.isCheckValid(AnnualCheckInfo.CHECK_TYPE_CAR)
				&& mAnnualCheck.carCheckNeedPopNotify) {
			mAnnualCheck.carCheckNeedPopNotify = false;
			mAnnualCheck.save();
			showAnnualNotifyDialog(mAnnualCheck, AnnualCheckInfo.CHECK_TYPE_CAR);
		} else if (mAnnualCheck.isCheckValid(AnnualCheckInfo.CHECK_TYPE_LICENSE)
				&& mAnnualCheck.licenseCheckNeedPopNotify) {
			mAnnualCheck.licenseCheckNeedPopNotify = false;
			mAnnualCheck.save();
			showAnnualNotifyDialog(mAnnualCheck, AnnualCheckInfo.CHECK_TYPE_LICENSE);
		} else if (mInsuranceCheck.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_TRAFFIC)
				&& mInsuranceCheck.trafficCheckNeedPopNotify) {
			mInsuranceCheck.trafficCheckNeedPopNotify = false;
			mInsuranceCheck.save();
			showInsuranceNotifyDialog(mInsuranceCheck, InsuranceCheckInfo.CHECK_TYPE_TRAFFIC);
		} else if (mInsuranceCheck.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL)
				&& mInsuranceCheck.commercialCheckNeedPopNotify) {
			mInsuranceCheck.commercialCheckNeedPopNotify = false;
			mInsuranceCheck.save();
			showInsuranceNotifyDialog(mInsuranceCheck, InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL);
		} else if (mVersionCheck != null && mVersionCheck.isNeedNotify()) {
			showLatestVersionDialog(mVersionCheck);
		} else if (mCommonNotify != null) {
			CommonNotify.clear();
			popInfoDialog(mCommonNotify.getContent());
		}
	}

	private void showStandardDialog(final MaintainStandard standard) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(standard.getContent());
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消显示",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the stored standard and redraws, so the board falls through to
						// the next item in showBoardInfo's order.
						MaintainStandard.clear();
						MainActivity.this.updateActivity();
					}
				});
		builder.create().show();
	}
	
	private void showViolationDialog(final ViolationRecord record) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(record.getExtraInfo());
		builder.setPositiveButton("查看",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle(2);
						bundle.putInt(QUERY_TYPE, QUERY_TYPE_VIOLATION);
						// The record goes to QueryResult under the key "violation_result". It is
						// cleared after the jump, so showReminds will not offer it again.
						bundle.putSerializable("violation_result", record);
						jumpToActivity(QueryResult.class, bundle);
						ViolationRecord.clear();
					}
				});
		builder.setNegativeButton("忽略",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						ViolationRecord.clear();
					}
				});
		builder.create().show();
	}

	private void showRemindDialog(final RemindInfo remind) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(remind.remindBook.getContent());
		builder.setPositiveButton("预约保养",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						makeAppointment();
					}
				});
		builder.setNeutralButton("暂不预约",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The user enters the number of days to postpone, and zero or negative
						// values are rejected with a message. For example, 7 makes RemindHandler
						// send today plus 7 days.
						popDelayDialog(new BaseActivity.DelayDialogListener() {
							@Override
							public void onOKClicked(int delay) {
								if (delay <= 0) {
									popInfoDialog("无效的推迟天数！");
								} else {
									new RemindHandler(mUserInfo, remind,
											USER_OPER_DELAY, delay).execute();
									popLoadingDialog(R.string.app_name,
											"正在提交中。。。");
									// The stored reminder is cleared right away, before the server
									// answers, so the board and popup move on even if the
									// submission later fails.
									RemindInfo.clear();
									updateActivity();
								}
							}
						});
					}
				});
		builder.setNegativeButton("不做预约",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the reminder on the server without a loading dialog, and
						// RemindHandler shows no result for this operation.
						new RemindHandler(mUserInfo, remind, USER_OPER_CANCEL)
								.execute();
						RemindInfo.clear();
						updateActivity();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showBookNotifyDialog(final BookInfo bookInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(bookInfo.getContent());
		builder.setPositiveButton("如期保养",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirms the booking on the server. NotifyHandler shows nothing when it
						// finishes. Both other buttons open the appointment flow through
						// makeAppointment.
						new NotifyHandler(mUserInfo, bookInfo,
								USER_OPER_ACCEPT).execute();
					}
				});
		builder.setNeutralButton("保养改期",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						makeAppointment();
					}
				});
		builder.setNegativeButton("取消保养",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						makeAppointment();
					}
				});
		builder.create().show();

	}

	private void showAnnualNotifyDialog(final AnnualCheckInfo annualInfo,
			final int checkType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(annualInfo.getContent(checkType));
		builder.setPositiveButton("已完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Records completion for this check type, then redraws so the board and popups
				// reflect the change.
				annualInfo.onComplete(checkType);
				updateActivity();
			}
		});
		builder.setNegativeButton("我知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showInsuranceNotifyDialog(final InsuranceCheckInfo checkInfo,
			final int checkType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(checkInfo.getContent(checkType));
		builder.setPositiveButton("已完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkInfo.onComplete(checkType);
				updateActivity();
			}
		});
		builder.setNegativeButton("我知道了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showLatestVersionDialog(final VersionCheck version) {
		// The message and both button handlers are bound to the VersionCheck passed on the first
		// call. Later calls only re-show the same dialog if it is hidden.
		if (updateAlert == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("新版本提示");
			final String content = String
					.format(getResources()
							.getString(R.string.version_check_content),
							version.getVersionName(),
							version.getVersionSummary());
			builder.setMessage(content);
			builder.setPositiveButton("升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both buttons clear and save the need-notify flag, so showReminds
							// stops offering this version.
							version.setNeedNotify(false);
							version.save();
							iAutoUtil.appUpdate(version.getApkPath());
						}
					});
			builder.setNegativeButton("忽略",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							version.setNeedNotify(false);
							version.save();
						}
					});
			updateAlert = builder.create();
		}
		if (!updateAlert.isShowing()) {
			updateAlert.show();
		}
	}

	private void changeCity() {
		Intent intent = new Intent();
		intent.setClass(this, ChangeCityActivity.class);
		startActivityForResult(intent, REQ_CODE_CITY_CHOOSER);
	}

	/**
	 * Routing: with an existing booking the user goes to AppointmentActivity. With no factory, or
	 * a user not bound, the user goes to ChooseFactoryActivity. Otherwise ChoiceActivity opens
	 * with the factory discount text and the appointment and hotline buttons. The second check
	 * needs mUserInfo to be non-null.
	 */
	private void makeAppointment() {
		if (mCurBook != null) {
			jumpToActivity(AppointmentActivity.class);
		} else if (mFactoryInfo == null || !mUserInfo.isBind()) {
			jumpToActivity(ChooseFactoryActivity.class);
		} else {
			Bundle bundle = new Bundle(3);
			bundle.putString(CHOICE_TITLE_DESC,
					mFactoryInfo.getDiscountDesc());
			bundle.putBoolean(CHOICE_BTN_APPOINTMENT_ENABLE,
					true);
			bundle.putBoolean(CHOICE_BTN_HOTLINE_ENABLE, true);
			jumpToActivity(ChoiceActivity.class, bundle);
		}
	}

	private void onCityChanged(String cityName) {
		// Ignored when cityName is null or equals the cached weather's city, so picking the city
		// already shown starts no fetch. When no weather is cached, any non-null name triggers a
		// fetch.
		if (cityName != null
				&& (mCurWeather == null || !cityName.equals(mCurWeather
						.getCityName()))) {
			mCurWeather = null;
			if (mUpdateWeatherTask != null) {
				mUpdateWeatherTask.cancel();
			}

			mCurCityName = cityName;
			mCurWeather = null;
			// Blanks the forecast at once and shows the new city name, so the old city's weather
			// is not left on screen during the fetch.
			updateWeather();

			mUpdateWeatherTask = new UpdateWeatherTask(this,
					weatherUpdateListener);
			mUpdateWeatherTask.execute(mCurCityName);
		}
	}

	/**
	 * Forwards task results to onWeatherUpdated, which decides whether this screen may draw them.
	 */
	private UpdateWeatherTask.WeatherUpdateListener weatherUpdateListener = new UpdateWeatherTask.WeatherUpdateListener() {

		@Override
		public void onWeatherUpdated(WeatherForecastInfo weather) {
			MainActivity.this.onWeatherUpdated(weather);
		}
	};

	private void onWeatherUpdated(WeatherForecastInfo info) {
		// A successful result is saved even when this screen is not in front, so the next
		// updateActivity loads it. The forecast is drawn, or the failure popup shown, only when
		// this activity is the current one.
		if (info != null) {
			info.save();
		}
		if (ActivityManager.getCurActivity() != null
				&& ActivityManager.getCurActivity().equals(this)) {
			if (info == null) {
				popInfoDialog("获取天气失败！");
			} else {
				mCurWeather = info;
				updateWeather();
			}
		}
	}

	/**
	 * Sends the user's delay or close choice for a reminder. The reminder's guid is copied when
	 * the task is constructed, so clearing RemindInfo afterwards does not affect the request.
	 */
	private class RemindHandler extends UserTask<Void, Void, GeneralResponse> {
		UserInfo user;
		String remindGuid;
		int operate;
		int delay;

		RemindHandler(UserInfo user, RemindInfo remind, int operate) {
			this.user = user;
			this.remindGuid = remind.remindBook.getBespokeGuid();
			this.operate = operate;
		}

		RemindHandler(UserInfo user, RemindInfo remind, int operate, int delay) {
			this.user = user;
			this.remindGuid = remind.remindBook.getBespokeGuid();
			this.operate = operate;
			this.delay = delay;
		}

		@Override
		public GeneralResponse doInBackground(Void... params) {
			GeneralResponse response;
			// The new date is today plus delay days, formatted with FORMAT_FOR_WEB_IF.
			// Calendar.add carries across months, so the 30th of a 31-day month plus 3 days gives
			// the 2nd of the next month.
			if (USER_OPER_DELAY == operate) {
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				c.add(Calendar.DAY_OF_MONTH, delay);
				response = WebIF.RemindDelay(user, remindGuid,
						FORMAT_FOR_WEB_IF.format(c.getTime()));
			} else if (USER_OPER_CANCEL == operate) {
				response = WebIF.RemindClose(user, remindGuid);
			} else {
				// Any other operation code makes no call and yields null.
				response = null;
			}
			return response;
		}

		@Override
		public void onPostExecute(GeneralResponse result) {
			// Only the delay path opened a loading dialog, so only it dismisses that dialog and
			// reports the result. A null response counts as a failed submission.
			if (USER_OPER_DELAY == operate) {
				dismissLoadingDialog();
				if (result != null) {
					popInfoDialog(R.string.submit_ok);
				} else {
					popInfoDialog(R.string.submit_failed);
				}
			}
		}
	}

	private class NotifyHandler extends
			UserTask<Void, Void, GeneralResponse> {
		UserInfo user;
		BookInfo book;
		int operate;

		NotifyHandler(UserInfo user, BookInfo book, int operate) {
			this.user = user;
			this.book = book;
			this.operate = operate;
		}

		@Override
		public GeneralResponse doInBackground(Void... params) {
			GeneralResponse response = null;

			// Only the accept code makes a web call. Any other code returns null without
			// contacting the server.
			if (USER_OPER_ACCEPT == operate) {
				response = WebIF.BookConfirm(user, book.getBespokeGuid());
			}
			
			return response;
		}

		@Override
		public void onPostExecute(GeneralResponse result) {

		}
	}

	/**
	 * Runs iAutoUtil.updateSysData off the main thread and does nothing when it finishes.
	 */
	private class CheckSysDBTask extends UserTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			iAutoUtil.updateSysData();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

		}

	}

}
