/*
 * Lets the user change the stored car plate. Pressing save always shows a confirmation. Only when
 * the plate differs from the stored one does it save a new UserInfo locally and start
 * ChangeUserTask, which verifies the plate with the server and applies the result through
 * iAutoUtil.userChange. Only the latest task is kept, and each new change cancels the one before
 * it.
 */
package com.AlleMex.iAuto.window.setting;

import android.view.View;
import android.widget.Button;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

public class MyCar extends BaseActivity {

	private CarPlateEdit carPlateEdit;
	private UserInfo userInfo;
	private Button saveBtn;
	
	private ChangeUserTask task;
	
	@Override
    protected void setLayout() {
        setContentView(R.layout.setting_mycar);
    }

	@Override
	protected void initParams() {
		userInfo = UserInfo.load();
	}
    
    @Override
    protected void findViews() {
    	carPlateEdit = (CarPlateEdit)findViewById(R.id.setting_mycar_plate);
    	saveBtn = (Button)findViewById(R.id.setting_save_btn);
    	
    	// Needs the UserInfo loaded in initParams to be non-null, since getCarNumber is called on
    	// it directly.
    	carPlateEdit.setText(userInfo.getCarNumber());
    	
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeUser(carPlateEdit.getText());
			}
		});
    }
    
    private void changeUser(String newCarPlate) {
    	popInfoDialog("保存成功");
    	// An unchanged plate does nothing beyond the confirmation message; a changed one replaces
    	// userInfo, so a later save compares against the new plate.
    	if (!userInfo.getCarNumber().equals(newCarPlate)) {
    		UserInfo newUser = new UserInfo(newCarPlate);
    		newUser.save();
    		userInfo = newUser;
    		
    		// Cancels the previous server update so an older plate's result is not applied after a
    		// newer change.
    		if (task != null) task.cancel(true);
    		task = (ChangeUserTask) new ChangeUserTask(newCarPlate).execute();
    	}
    }
    
    private class ChangeUserTask extends UserTask<Void, Void, Void> {
    	
    	@Override
    	public Void doInBackground(Void... params) {
    		// The verification result goes straight to userChange without checking its error code
    		// or whether it is null.
    		iAutoUtil.userChange(WebIF.UserVerify(carnum), true);
    		return null;
    	}

		@Override
		public void onPostExecute(Void ignore) {
		}
		
		String carnum;
		ChangeUserTask(String carnum) {
			this.carnum = carnum;
		}
    }
}
