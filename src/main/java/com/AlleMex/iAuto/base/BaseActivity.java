/*
 * Base for the app's screens. onCreate runs a fixed chain of overridable hooks and registers the
 * activity with ActivityManager. onPause cancels the tracked background tasks and onResume
 * reapplies the window background. It also offers shared helpers for navigation, dialing, loading
 * and confirmation dialogs, location refresh and resource formatting. Two background uploads of
 * the saved user info are also defined here.
 */
package com.AlleMex.iAuto.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.location.OnGetLocationListener;
import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.webservice.WebIF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class BaseActivity extends Activity {
	
	// 自定义中间View ViewId基址
	protected static final int CUSTOM_VIEW_ID_BASE = 0xff0000;
	
	static public final SimpleDateFormat WEEKMONTHDAY_FORMAT = new SimpleDateFormat("EEE    M月d日");
	static public final SimpleDateFormat YEARMONTH_FORMAT = new SimpleDateFormat("yyyy年M月");
	static public final SimpleDateFormat YEARMONTH_FORMAT2 = new SimpleDateFormat("yyyy-MM");
	static public final SimpleDateFormat YEARMONTHDAY_FORMAT = new SimpleDateFormat("yyyy年M月d日");
	static public final SimpleDateFormat YEARMONTHDAY_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
	static public final SimpleDateFormat YEARMONTHDAYHOURMIN_FORMAT = new SimpleDateFormat("yyyy年M月d日H:mm");
	static public final SimpleDateFormat HOURMIN_FORMAT = new SimpleDateFormat("HH:mm");
	static public final SimpleDateFormat FORMAT_FOR_WEB_IF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// Activity数据间传输的key值
	protected static final String QUERY_TYPE = "QUERY_TYPE";
	protected static final String QUERY_CONTENT = "QUERY_CONTENT";
	protected static final String VIOLATION_QUERY_RESULT = "VIOLATION_QUERY_RESULT";
	
	protected static final String CITY_CHOOSER_SELECTED_CITY = "CITY_CHOOSER_SELECTED_CITY";
	protected static final String CUR_LOCATION_CITY = "CUR_LOCATION_CITY";

	public static final String ROUTE_PLAN_POI_INFO = "ROUTE_PLAN_POI_INFO";
	
	protected static final String CARMODEL_CHOOSER_SELECTED_MODEL = "CARMODEL_CHOOSER_SELECTED_MODEL";
	
	protected static final String CHOICE_TITLE_DESC = "CHOICE_TITLE_DESC";
	protected static final String CHOICE_TITLE_DESC2 = "CHOICE_TITLE_DESC2";
	
	protected static final String CHOICE_BTN_APPOINTMENT_ENABLE = "CHOICE_BTN_APPOINTMENT_ENABLE";
	protected static final String CHOICE_BTN_CARCHECK_ENABLE = "CHOICE_BTN_CARCHECK_ENABLE";
	protected static final String CHOICE_BTN_LICENSECHECK_ENABLE = "CHOICE_BTN_LICENSECHECK_ENABLE";
	protected static final String CHOICE_BTN_INSURANCECHECK_ENABLE = "CHOICE_BTN_INSURANCECHECK_ENABLE";
	protected static final String CHOICE_BTN_HOTLINE_ENABLE = "CHOICE_BTN_HOTLINE_ENABLE";
	
	protected static final String DATE_CHOOSER_SELECTED_DATE = "DATE_CHOOSER_SELECTED_DATE";
	
	protected static final String TIME_PICKER_MODE = "TIME_PICKER_MODE";
	protected static final String TIME_PICKER_INIT_TIME = "TIME_PICKER_INIT_TIME";
	protected static final String TIME_PICKER_REQ_VIEW_ID = "TIME_PICKER_REQ_VIEW_ID";
	
	protected static final String ANNUAL_CHECK_TYPE = "ANNUAL_CHECK_TYPE";

    /**
     * Values passed under QUERY_TYPE to tell a result screen which kind of query to show.
     */
    protected static final int QUERY_TYPE_VIOLATION = 0;
	protected static final int QUERY_TYPE_GAS_STATION = 1;
	protected static final int QUERY_TYPE_PARKING = 2;
	protected static final int QUERY_TYPE_CAR_WASH = 3;

	// 跳转Activity需要的一系列ReqCode
	protected static final int REQ_CODE_DATE_CHOOSER = 100;
	protected static final int REQ_CODE_TIME_CHOOSER = 101;
	protected static final int REQ_CODE_CITY_CHOOSER = 102;
	protected static final int REQ_CODE_CARMODEL_CHOOSER = 103;

	/**
	 * ActivityTask instances add themselves here in onPreExecute and remove themselves in
	 * onCancelled. clearRunningTasks walks this list on pause.
	 */
	protected List<ActivityTask<?, ?, ?>> runningTasks = new ArrayList<ActivityTask<?,?,?>>();
	protected ProgressDialog mProgress;
	
	/**
	 * When true, setCurWindowBg leaves the window background untouched.
	 */
	protected boolean isDialog = false;
	
	// 确认对话框监听
	protected interface EnsureDialogListener {
		public abstract void onOKClicked();
	}
	
	// 延后提醒对话框监听
	protected interface DelayDialogListener {
		public abstract void onOKClicked(int delayDays);
	}
	
	// 列表选择对话框监听
	protected interface ChoiceDialogListener {
		public abstract void onItemClicked(int which);
	}
	
	// 更新背景图片
	protected void bgChangeTest() {
        // Posts an empty message. The handler advances drawCount and reapplies the current
        // background.
        handler.obtainMessage().sendToTarget();
	}
	
	/**
	 * Static, so the counter is shared by every activity instance.
	 */
	static int drawCount = 0;

    protected int[] drawable_array = {
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
    };

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Wraps around the array length; with ten entries, 9 becomes 0.
			drawCount = (drawCount+1)%drawable_array.length;	
			setCurWindowBg();
		}
	};

    Timer testTimer;

	protected void setCurWindowBg() {
		// Child 0 of the content frame is the root view installed by setLayout, so this depends on
		// setLayout having set content before onResume.
		if (!isDialog)
			((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundResource(iAutoSetup.load().getCurBackground());
	}
	
	protected void requestLocRefresh(boolean isNeedCity)
	{
		// Only address updates are forwarded. They are posted to the UI thread, so subclasses can
		// touch views in onAcitivyLocationUpdated.
		LocRefresh.instance().start(new OnGetLocationListener() {
			@Override
			public void onLocationUpdated(MyLocation location){
			}
			
			@Override
			public void onAddressUpdated(final MyLocation location) {
				runOnUiThread(new Runnable() {
					@Override
		            public void run() {
						onAcitivyLocationUpdated(location);
					}
				});
			}
		}, isNeedCity);
	}
	
	protected void stopLocRefresh()
	{
		LocRefresh.instance().stop();
	}

	/**
	 * Subclass this instead of UserTask when a task should be cancelled automatically when the
	 * activity pauses.
	 */
	abstract public class ActivityTask<Params, Progress, Result> extends
	UserTask<Params, Progress, Result> {
		@Override
		public void onPreExecute() {
			runningTasks.add(this);
		}
		
		@Override
		public void onCancelled() {
			runningTasks.remove(this);
		}
	}

	/**
	 * Null or finished tasks are dropped from the list. Still-running ones are cancelled with
	 * interruption, and they leave the list only when their own onCancelled removes them.
	 */
	private void clearRunningTasks()
	{
		Iterator<ActivityTask<?, ?, ?>> iter = runningTasks.iterator();
        while(iter.hasNext())
		{
			ActivityTask<?, ?, ?> task = iter.next();
			if (task == null)
				iter.remove();
			else if (UserTask.Status.FINISHED == task.getStatus())
				iter.remove();
			else 
				task.cancel(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, which is why this precedes
		// the hook that installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  

		// Hook order matters: parameters are read first, then the layout is set, then views are
		// looked up, and only then are the title and footer built on those views.
		initParams();
		setLayout();
		findViews();
		setTitle();
		setFooter();

		ActivityManager.addActivity(this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ActivityManager.removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
        // Tasks are cancelled on pause, so no tracked background work continues once the screen
        // leaves the foreground.
        clearRunningTasks();
		
		ActivityManager.setCurActivity(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setCurWindowBg();
		
		updateActivity();
		
		ActivityManager.setCurActivity(this);
	}

	// 每次onResume时调用
	protected void updateActivity() {
		
	}

	// 设置该Activity所需的Layout资源
	protected void setLayout() {
		
	}
	
	// 初始化所有的需要的View控件
	protected void findViews() {
		
	}
	
	// 初始化Activity的标题
	protected void setTitle() {
		
	}
	
	// 初始化Activity的Footer
	protected void setFooter() {
		
	}
	
	// 初始化传递进来的参数
	protected void initParams() {
		
	}

	protected void onLoadingDlgCanceled() {
		
	}
	
	protected void onAcitivyLocationUpdated(MyLocation loc) {
		
	}
	
	// 跳转到新Activity无参
	protected void jumpToActivity(Class<?> clz) {
		jumpToActivity(clz, null);
	}
	
	// 跳转到新Activity有参
	protected void jumpToActivity(Class<?> clz, Bundle b) {
		Intent intent = new Intent();
		intent.setClass(this, clz);
		// Extras are attached only when a bundle is given; the one-argument overload passes null.
		if(b != null)
			intent.putExtras(b);
		startActivity(intent);
	}
	
	protected void phoneCall(String phoneNum) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		startActivity(intent);
	}
	
	protected void setViewVisible(View view, boolean visible) {
		if(!visible)
			view.setVisibility(View.GONE);
		else
			view.setVisibility(View.VISIBLE);
	}
	
	// 编辑框可用
	protected void enableEditText(EditText e) {
		e.setTextColor(Color.BLACK);
		e.setEnabled(true);
		e.setFocusable(true);
		e.setClickable(true);
	}
	
	// 编辑框不可用
	protected void disableEditText(EditText e) {
		e.setTextColor(Color.GRAY);
		e.setEnabled(false);
		e.setFocusable(false);
		e.setClickable(false);
	}
	
	protected void popLoadingDialog(int titleResId, int contentResId) {
		popLoadingDialog(getResources().getString(titleResId), getResources().getString(contentResId));
	}
	
	protected void popLoadingDialog(int titleResId, String content) {
		popLoadingDialog(getResources().getString(titleResId), content);
	}

	/**
	 * Each call creates a new dialog and overwrites mProgress. Cancelling it, such as with the
	 * back key, routes to the onLoadingDlgCanceled hook.
	 */
	protected void popLoadingDialog(String title, String content) {
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(content);
		mProgress.setTitle(title);
		mProgress.show();
		mProgress.setOnCancelListener(new OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface arg0) {
				onLoadingDlgCanceled();
			}
		});
	}
	
	protected void dismissLoadingDialog() {
		// Guarded, so it can be called even when no loading dialog is open.
		if(mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	protected void changeLoadingTip(int resId) {
		changeLoadingTip(getResources().getString(resId));
	}
	
	protected void changeLoadingTip(String content) {
		// Updates the text only while the dialog is showing; otherwise the call has no effect.
		if(mProgress != null && mProgress.isShowing())
			mProgress.setMessage(content);
	}

	protected void popInfoDialog(int resId) {
		popInfoDialog(getResources().getString(resId));
	}
	
	protected void popInfoDialog(String content) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(content);
		builder.setPositiveButton(R.string.dialog_ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void popEnsureMessage(int ResId, final EnsureDialogListener listener) {
		popEnsureMessage(getResources().getString(ResId), listener);
	}

    protected void popEnsureMessage(String content, final EnsureDialogListener listener) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(content);
		// The positive button runs the listener's callback; the negative button only closes the
		// dialog.
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOKClicked();
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void popDelayDialog(final DelayDialogListener listener) {
		// Inflate xml custom layout
        View view = getLayoutInflater().inflate(R.layout.remind_delay_dlg, null);

        // Get & init UI Views
        final EditText input = (EditText) view.findViewById(R.id.delay_day_num);
		
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setView(view);
		builder.setPositiveButton("提交", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty or non-numeric input falls back to 0, for example "abc" gives 0 and "7"
				// gives 7, so the listener always receives a number.
				int num;
				try {
					num = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					num = 0;
				}
				listener.onOKClicked(num);
			}
		});
		builder.setNegativeButton("返回", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	protected void popChoiceDialog(String[] items, final ChoiceDialogListener listener) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setItems(items, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; the dialog then just closes on selection.
				if (listener != null)
					listener.onItemClicked(which);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 返回天气对应的id
	 * @param resName 不需要前面的weather_
	 * @return drawable.id
	 */
	protected int searchWeatherDrawable(String resName) {
		// Looks up a drawable by name with the "weather_" prefix added, for example "sunny" gives
		// weather_sunny. Android returns 0 when no such resource exists.
		return getResources().getIdentifier("weather_" + resName, "drawable", getPackageName());
	}
	
	protected String strFormat(int formatId, Object... args) {
		// The resource string is the String.format pattern and args fill its placeholders in
		// order.
		return String.format(getResources().getString(formatId), args);
	}
	
	/**
	 * Loads the saved user info and sends it through WebIF.BookFromPhone in the background. Since
	 * this is a plain UserTask, it is not tracked in runningTasks and is not cancelled on pause.
	 */
	public class BookFromPhone extends UserTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			UserInfo userInfo = UserInfo.load();
			WebIF.BookFromPhone(userInfo);
			return null;
		}

		@Override
		public void onPostExecute(Void result){
		}
	}
	
	/**
	 * Same pattern as BookFromPhone, but sends the saved user info through WebIF.UpdateUserInfo.
	 * Its result is ignored.
	 */
	public class UploadUserInfo extends UserTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {
			UserInfo userInfo = UserInfo.load();
			WebIF.UpdateUserInfo(userInfo);
			return null;
		}

		@Override
		public void onPostExecute(Void result){
		}
	}
}
