/*
 * Gates entry to the app on a car plate. If a saved UserInfo already exists, the screen goes
 * straight to the main activity; otherwise the user types a plate and submits it. An invalid plate
 * brings up a dialog that either returns to editing or saves a local UserInfo without asking the
 * server. A valid plate starts VerifyTask, and an error-free result is saved and handed to
 * UpdateUserInfoTask before the main activity opens. One loading dialog stays up across both
 * tasks, and cancelling it cancels only the verify task.
 */
package com.AlleMex.iAuto.window;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.adapter.ArrayWheelAdapter;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.customcomponent.WheelView;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.widget.TimeUpdateService;

public class VerifyActivity extends BaseActivity {

    /**
     * Kept so onLoadingDlgCanceled can cancel the request in flight; it is replaced on each submit
     * and stays null until the first one.
     */
    private VerifyTask mVerifyTask;
    
    private CarPlateEdit carPlateEdit;
	private TextView mSubmitBtn;
    
    @Override
    protected void setLayout() {
        setContentView(R.layout.verify);
    }
    
    @Override
    protected void setCurWindowBg() {
    }

    @Override
    protected void findViews() {
    	carPlateEdit = (CarPlateEdit)findViewById(R.id.verify_car_plate);
    	mSubmitBtn = (TextView)findViewById(R.id.verify_submit_btn);
    	
    	mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSubmitClicked();
			}
    	});
    }
    
    @Override
    protected void initParams() {
    	UserInfo info = UserInfo.load();
    	// Any saved user info counts as an earlier successful verification, so the form is skipped
    	// on later launches.
    	if (info != null) {
    		//verify successfully
    		jumpToMain();
    	}
    }

	@Override
	protected void onLoadingDlgCanceled() {
		if (mVerifyTask != null) {
			mVerifyTask.cancel(true);
		}
	}

    @Override
    protected void updateActivity() {
    	
    }
    
    private class VerifyTask extends ActivityTask<Void, Void, UserInfo> {
        
        String mCarNum;

        VerifyTask(String carnum) {
        	mCarNum = carnum;
        }

        @Override
        public UserInfo doInBackground(Void... params) {
        	// Runs off the UI thread; onVerifyFinished treats a null result or a non-zero error
        	// code as failure.
        	return WebIF.UserVerify(mCarNum);
        }

        @Override
        public void onPostExecute(UserInfo result) {
        	onVerifyFinished(result);
        }
    }
    
    private class UpdateUserInfoTask extends UserTask<Void, Void, Void> {
    	
    	UserInfo userInfo;
    	
    	UpdateUserInfoTask(UserInfo userInfo) {
    		this.userInfo = userInfo;
    	}
    	
    	public Void doInBackground(Void... params) {
    		// Applies the verified user in the background with the flag set to true; whatever
    		// happens here, onPostExecute then closes the dialog and opens the main screen.
    		iAutoUtil.userChange(userInfo, true);
    		return null;
    	}
    	
    	@Override
    	public void onPostExecute(Void ignore) {
    		onUserInfoUpdateFinished();
    	}
    }
    
    private boolean checkDataValid() {
    	// Returns true only for a valid plate. Otherwise it shows the dialog and returns false, so
    	// the caller starts no verification and the dialog buttons decide what happens next.
    	if (carPlateEdit.isPlateValid()) return true;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("您输入的车牌号无效，将无法使用i车助理的全部功能，是否继续？");
		builder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The "re-enter" button only closes the dialog and leaves the user on the form.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("进入程序", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The "enter app" button saves a UserInfo built from the raw plate text without
				// server verification and goes to the main screen; the loading-dialog dismiss
				// inside onUserInfoUpdateFinished has nothing shown at this point.
				new UserInfo(carPlateEdit.getText()).save();
				onUserInfoUpdateFinished();
			}
		});
		builder.create().show();
    	return false;
    }
    
    private void onSubmitClicked() {
    	if (checkDataValid()) {
    		String carnum = carPlateEdit.getText();
    		// The task is started before the loading dialog is shown, and the task is stored so
    		// the dialog's cancel can reach it.
    		mVerifyTask = (VerifyTask) new VerifyTask(carnum)
	        	.execute();
    		popLoadingDialog(R.string.app_name, "正在连接服务器。。。");
        }
    }
    
    private void onVerifyFinished(UserInfo result) {
    	// Success needs both a non-null result and ERROR_CODE_NOERR; the same loading dialog stays
    	// open and only its tip text changes for the second step.
    	if (result != null && result.getErrorCode() == WebIF.ERROR_CODE_NOERR) {
    		changeLoadingTip("正在获取服务器数据。。。");
    		// Saved before the update task runs, so initParams on a later launch finds it and
    		// skips this screen.
    		result.save();
    		
    		new UpdateUserInfoTask(result).execute();
    	} else {
    		// Every failure, whether a null result or a server error code, gets the same
    		// network-failure message.
    		dismissLoadingDialog();
    		popInfoDialog("由于网络故障，暂时无法登录i车助理，见谅！");
    	}
    }
    
    private void onUserInfoUpdateFinished() {
    	dismissLoadingDialog();
    	jumpToMain();
    }
    
    private void test() {
    	View popupWindow_view = getLayoutInflater().inflate(R.layout.time_picker, null, false);    
        PopupWindow popupWindow = new PopupWindow(popupWindow_view, 320, 240, true);
        WheelView month = (WheelView)popupWindow_view.findViewById(R.id.picker_month); 
        WheelView day = (WheelView)popupWindow_view.findViewById(R.id.picker_day);
        WheelView hour = (WheelView)popupWindow_view.findViewById(R.id.picker_hour);
        WheelView min = (WheelView)popupWindow_view.findViewById(R.id.picker_min);
    	
        String months[] = {"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
        String days[] = {"1日 周一","2日 周一","3日 周一","4日 周一","5日 周一","6日 周一","7日 周一","8日 周一","9日 周一","10日 周一"};
        String hours[] = {"8时", "9时", "10时", "11时", "12时", "13时", "14时", "15时", "16时","17时","18时","19时","20时"};
        String mins[] = {"00分", "15分", "30分", "45分"};
        
        month.setAdapter(new ArrayWheelAdapter<String>(months, 4));
        day.setAdapter(new ArrayWheelAdapter<String>(days, 8));
        hour.setAdapter(new ArrayWheelAdapter<String>(hours, 4));
        min.setAdapter(new ArrayWheelAdapter<String>(mins, 4));
        min.setCyclic(true);

        View v = carPlateEdit.getRootView();
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }
    
    private void jumpToMain() {
    	// Finishing this activity keeps Back from returning to the plate form; both background
    	// services are started each time the app leaves this screen this way.
    	Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
        
        //start service
        startService(new Intent(this, UpdateService.class));
        startService(new Intent(this, TimeUpdateService.class));
    }
}
