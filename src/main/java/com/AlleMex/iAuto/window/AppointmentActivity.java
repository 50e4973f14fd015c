/*
 * Lets a user book, reschedule or cancel a maintenance appointment. The form is filled from the
 * stored booking when one is valid, and from the saved user profile otherwise. Date and car model
 * come back from two picker screens through onActivityResult. Each network call runs in an
 * ActivityTask: SubmitBookTask for new bookings and BookModifyTask for changes and cancellation.
 * Each task first syncs the user profile through updateUserInfo, except cancellation, which uses
 * the profile as loaded. Its result handler then saves or clears the local BookInfo and calls
 * updateActivity to swap the visible buttons.
 */
package com.AlleMex.iAuto.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.GeneralResponse;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Date;

/**
 * 预约保养，在此界面负责预约保养相关的所有操作
 * Screen for booking, rescheduling and cancelling a maintenance appointment; which buttons
 * show depends on whether a valid booking is stored locally.
 */
public class AppointmentActivity extends BaseActivity {
	private Button mCarmodelChooser;
	private Button mDateChooser;
	private Button mBack;
	private Button mSubmit;
	private Button mModify;
	private Button mCancel;
	private CarPlateEdit mCarNum;
	private EditText mUserName;
	private EditText mPhone;
		
	private TextView mTip;
	private EditText mMileage;
	private UserInfo mUserInfo;
	/**
	 * Last booking read from local storage; it may be non-null yet invalid, so callers test
	 * isValid() before treating it as an active booking.
	 */
	private BookInfo mCurBook;
	
	/**
	 * Kept so onLoadingDlgCanceled can cancel whichever request is in flight.
	 */
	private SubmitBookTask mSubmitBookTask;
	private BookModifyTask mBookModifyTask;
	
	/**
	 * Stays null until the user picks a date or a stored booking's time parses; submit and modify
	 * both refuse to proceed while it is null.
	 */
	private Date mCurAppointmentDate = null;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.appointment);
	}

	@Override
	protected void initParams() {
		mUserInfo = UserInfo.load();
	}

	@Override
	protected void findViews() {
		mTip = (TextView)findViewById(R.id.appointment_tip);
		mCarmodelChooser = (Button)findViewById(R.id.choose_carmodel_btn);
		mDateChooser = (Button)findViewById(R.id.choosedate_btn);
		mCarNum = (CarPlateEdit)findViewById(R.id.appoint_car_num);
		mUserName = (EditText)findViewById(R.id.appoint_user_name);
		mPhone = (EditText)findViewById(R.id.appoint_user_phone);
		mMileage = (EditText)findViewById(R.id.appoint_mileage);
		mBack = (Button)findViewById(R.id.appointment_btn_back);
		mSubmit = (Button)findViewById(R.id.appointment_btn_submit);
		mModify = (Button)findViewById(R.id.appointment_btn_modify);
		mCancel = (Button)findViewById(R.id.appointment_btn_cancel);
		
		mCarmodelChooser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseCarmodel();
			}
		});
		
		mDateChooser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseDate();
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSubmitClicked();
			}
		});
		
		mModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBookModify();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBookCancel();
			}
		});
		
		// Prefills the form once the views exist, before any button can be pressed.
		updateTextInfo();
	}
	
	/**
	 * Cancels both tasks when the loading dialog is dismissed, since either one may be the running
	 * request.
	 */
	@Override
	protected void onLoadingDlgCanceled() {
		if(mSubmitBookTask != null){
			mSubmitBookTask.cancel(true);
		}	
		if(mBookModifyTask != null){
			mBookModifyTask.cancel(true);
		}	
	}

	/**
	 * Submit is shown only when no valid booking exists; modify and cancel replace it otherwise,
	 * so a user cannot book twice from this screen.
	 */
	@Override
	protected void updateActivity() {
		mCurBook = BookInfo.load();
		if(mCurBook != null && mCurBook.isValid()){
			mSubmit.setVisibility(View.GONE);
			mModify.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.VISIBLE);
			
			mTip.setText(mCurBook.getContent()+"如需修改，请点击改期键。");
		}
		else{
			mSubmit.setVisibility(View.VISIBLE);
			mModify.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
			mTip.setText(R.string.appointment_tip_none);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Ignores results unless the picker returned RESULT_OK, so backing out of a picker leaves
		// the current choice unchanged.
		if(Activity.RESULT_OK == resultCode){
			if(REQ_CODE_DATE_CHOOSER == requestCode){
				Date date = (Date)data.getExtras().getSerializable(
						DATE_CHOOSER_SELECTED_DATE);
				
				// A null date extra keeps the previous choice rather than clearing it.
				if(date != null){
					mCurAppointmentDate = date;
					mDateChooser.setText(YEARMONTHDAYHOURMIN_FORMAT.format(mCurAppointmentDate));
				}
			} 
			else if(REQ_CODE_CARMODEL_CHOOSER == requestCode){
				String carModel = data.getExtras().getString(CARMODEL_CHOOSER_SELECTED_MODEL);
				mCarmodelChooser.setText(carModel);
			}
		}
	}
	
	/**
	 * The booking's plate, mileage and car type take precedence over the profile when the booking
	 * is valid. Name and phone always come from the profile.
	 */
	private void updateTextInfo(){
		mCurBook = BookInfo.load();
		
		if(mCurBook != null && mCurBook.isValid()){			
			mCarNum.setText(mCurBook.getCarNumber());
			mUserName.setText(mUserInfo.getUserName());
			mPhone.setText(mUserInfo.getPhone());
			mMileage.setText(String.valueOf(mCurBook.getMileage()));
			// An empty car type leaves the button's current label in place instead of blanking it.
			if(mCurBook.getCarType() != null && !mCurBook.getCarType().equals("")){
				mCarmodelChooser.setText(mCurBook.getCarType());
			}
		}
		else{			
			mCarNum.setText(mUserInfo.getCarNumber());
			mUserName.setText(mUserInfo.getUserName());
			mPhone.setText(mUserInfo.getPhone());	
			mMileage.setText(String.valueOf(mUserInfo.getMileage()));
			if(mUserInfo.getCarType() != null && !mUserInfo.getCarType().equals("")){
				mCarmodelChooser.setText(mUserInfo.getCarType());
			}
		}
		
		// Parses the booked time only when no date has been chosen yet, so a date picked in this
		// session is not overwritten. This runs even for an invalid booking. A parse failure is
		// only printed, and the date stays null.
		if(mCurAppointmentDate == null && mCurBook != null){
			try{
				mCurAppointmentDate = FORMAT_FOR_WEB_IF.parse(mCurBook.getBespokeTime());
				mDateChooser.setText(YEARMONTHDAYHOURMIN_FORMAT.format(mCurAppointmentDate));
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when no booking was loaded. Otherwise it builds a fresh UserInfo from the form
	 * fields and sends it with the existing booking GUID and the new time.
	 */
	private void onBookModify(){
		if(mCurBook != null){
			if(mCurAppointmentDate == null){
				popInfoDialog("您还未选择时间");
			}
			else{
				UserInfo userInfo = new UserInfo();
				userInfo.setCarNumber(mCarNum.getText().toString());
				userInfo.setUserName(mUserName.getText().toString());
				userInfo.setPhone(mPhone.getText().toString());
				try{
					userInfo.setMileage(Integer.valueOf(mMileage.getText().toString()));
				}
				catch(NumberFormatException e){
					// An empty field also throws NumberFormatException, so the length check picks
					// the right message: "" gives the empty message, "12a" gives the
					// not-an-integer message.
					popInfoDialog(mMileage.getText().length() == 0 ? "保养里程不能为空" : "保养里程必须为整数");
					return;
				}
				userInfo.setCarType(mCarmodelChooser.getText().toString());
								
				mBookModifyTask = (BookModifyTask) new BookModifyTask(
						userInfo, mCurBook.getBespokeGuid(), FORMAT_FOR_WEB_IF.format(mCurAppointmentDate), BookModifyTask.USER_MODIFY)
				.execute();
				
				popLoadingDialog(R.string.app_name, "修改提交中。。。");
			}
		}
	}
	
	private void onBookModifyFinished(boolean success){
		dismissLoadingDialog();
		
		if(!success){
			popInfoDialog("失败！");
		}
		else{
			popInfoDialog("修改成功！");
			updateActivity();
		}
	}
	
	/**
	 * Sends the loaded profile rather than the form values, with a null date, because cancelling
	 * only needs the booking GUID.
	 */
	private void onBookCancel(){
		if(mCurBook != null){
			mBookModifyTask = (BookModifyTask) new BookModifyTask(
					mUserInfo, mCurBook.getBespokeGuid(), null, BookModifyTask.USER_CANCEL)
			.execute();
			
			popLoadingDialog(R.string.app_name, "正在取消预约。。。");
		}
	}
	
	private void onBookCancelFinished(boolean success){
		dismissLoadingDialog();
		
		if(!success){
			popInfoDialog("网络错误，请稍后重试");
		}
		else{
			popInfoDialog("预约取消成功！");
			updateActivity();
		}
	}
	
	private void chooseDate(){
		Bundle bundle = new Bundle(2);
		bundle.putInt(TIME_PICKER_MODE, TimePickerActivity.PICKER_MODE_MDHM);
		bundle.putSerializable(TIME_PICKER_INIT_TIME, mCurAppointmentDate);
		
		Intent intent = new Intent();
        intent.setClass(this, TimePickerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_DATE_CHOOSER);
	}
	
	private void chooseCarmodel(){
		Intent intent = new Intent();
        intent.setClass(this, CarmodelActivity.class);
        startActivityForResult(intent, REQ_CODE_CARMODEL_CHOOSER);
	}
	
	/**
	 * Returns true only when every check passes. Checks run in order and
	 * only the first failure is shown. Name and phone are required only for users who are not
	 * bound. Mileage must be a non-empty integer, and the date must be set and not in the past.
	 */
	private boolean checkDataValid(){
		boolean result = false;
		
		String userName = mUserName.getText().toString();
		String phone = mPhone.getText().toString();
		String mileage = mMileage.getText().toString();
		
		// Each later branch runs only if every earlier one passed, so for a bound user with a
		// valid plate the next check reached is mileage.
		if(!mCarNum.isPlateValid()){
			popInfoDialog("无效的车牌号");
		}
		else if(!mUserInfo.isBind() &&
				(userName == null || userName.equals(""))){
			popInfoDialog("请留下您的姓名和电话，以便更好的服务于您");
		}
		else if(!mUserInfo.isBind() &&
				(phone == null || phone.equals(""))){
			popInfoDialog("请留下您的姓名和电话，以便更好的服务于您");
		}
		else if(mileage != null && !mileage.equals("")){
			try{
				Integer.parseInt(mileage);
			}
			catch(NumberFormatException e){
				popInfoDialog("保养里程必须为整数");
				return false;
			}
			
			if(mCurAppointmentDate == null){
				popInfoDialog("请选择预约日期");
			}
			else if(mCurAppointmentDate.before(new Date())){
				popInfoDialog("您选择的时间已过期，请重新选择");
			}
			else{
				result = true;
			}
		}
		else{
			popInfoDialog("保养里程不能为空");
		}
		
		return result;
	}

	/**
	 * Validation runs first; the booking task starts only after the user confirms the chosen time
	 * in the dialog.
	 */
	private void onSubmitClicked(){
		if(checkDataValid()){

			BaseActivity.EnsureDialogListener dialogListener = new BaseActivity.EnsureDialogListener(){
				@Override
				public void onOKClicked() {
					
					UserInfo userInfo = new UserInfo();
					userInfo.setCarNumber(mCarNum.getText().toString());
					userInfo.setUserName(mUserName.getText().toString());
					userInfo.setPhone(mPhone.getText().toString());
					// Cannot throw here, because checkDataValid has already parsed the same
					// mileage text.
					userInfo.setMileage(Integer.valueOf(mMileage.getText().toString()));
					userInfo.setCarType(mCarmodelChooser.getText().toString());

					mSubmitBookTask = (SubmitBookTask) new SubmitBookTask(userInfo, FORMAT_FOR_WEB_IF.format(mCurAppointmentDate)).execute();
					popLoadingDialog(R.string.app_name, "提交预约中。。。");
				}
			};
			
			popEnsureMessage("您是否确定于" + YEARMONTHDAYHOURMIN_FORMAT.format(mCurAppointmentDate) + "前来我店进行保养?", dialogListener);
		}
	}
	
	private void onSubmitFinished(BookInfo result){
		dismissLoadingDialog();
		
		// Drops the result if the user cancelled the loading dialog, so no message or save happens
		// after cancellation.
		if(mSubmitBookTask != null && mSubmitBookTask.isCancelled()){
			return;
		}
		
		if(result == null){
			popInfoDialog("网络错误，请稍后重试");
		}
		else if(1 == result.getErrorCode()){
			popInfoDialog("您的爱车暂无对应的4S店预约保养服务");
		}
		else if(!result.isValid()){
			popInfoDialog("网络错误，请稍后重试");
		}
		else{
			popInfoDialog(result.getRemark());

			// Saving the returned booking lets updateActivity reload it and switch to the modify
			// and cancel buttons.
			result.save();
			updateActivity();			
		}
	}
	
	
	/**
	 * Runs on the task's background thread because the plate-change branch makes a network call.
	 * For the same plate it just overwrites and saves the local profile. For a new plate it
	 * verifies that plate with the server and switches the app's user to the returned profile. It
	 * then copies the form's name, phone, mileage and car type onto that profile and makes it the
	 * current mUserInfo. Returns false only when verification yields null or an error code.
	 */
	private boolean updateUserInfo(UserInfo newInfo){
		boolean isSuccess = true;
		
		if(mUserInfo.getCarNumber().equals(newInfo.getCarNumber())){
			mUserInfo.setUserName(newInfo.getUserName());
			mUserInfo.setPhone(newInfo.getPhone());
			mUserInfo.setMileage(newInfo.getMileage());
			mUserInfo.setCarType(newInfo.getCarType());
			
			mUserInfo.save();
		}
		else{
			UserInfo tmpUserInfo = WebIF.UserVerify(newInfo.getCarNumber());
			
			if(tmpUserInfo == null || tmpUserInfo.getErrorCode() != WebIF.ERROR_CODE_NOERR){
				isSuccess = false;
			}
			else{

				iAutoUtil.userChange(tmpUserInfo, false);
				
				tmpUserInfo.setUserName(newInfo.getUserName());
				tmpUserInfo.setPhone(newInfo.getPhone());
				tmpUserInfo.setMileage(newInfo.getMileage());
				tmpUserInfo.setCarType(newInfo.getCarType());
				
				tmpUserInfo.save();
				
				mUserInfo = tmpUserInfo;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Submits a new booking. It sends mUserInfo rather than mInfo because updateUserInfo may have
	 * replaced the current profile.
	 */
	private class SubmitBookTask extends ActivityTask<Void, Void, BookInfo>{		
		UserInfo mInfo;
		String mBookDate;
		
		SubmitBookTask(UserInfo info, String bookDate){
			mInfo = info;
			mBookDate = bookDate;
		}
		
		@Override
		public BookInfo doInBackground(Void... params) {
			boolean isUserUpdateSucceed = updateUserInfo(mInfo);
			// A null GUID marks a new booking; BookModifyTask passes the existing GUID to the same
			// call to reschedule.
			BookInfo result = isUserUpdateSucceed ? WebIF.SubmitBook(mUserInfo, null, mBookDate) : null;
			
			return result;
		}
		
		@Override
		public void onPostExecute(BookInfo result) {
			onSubmitFinished(result);
		}
		
	}
	
	/**
	 * One task type serves both rescheduling and cancellation; mOperate selects the branch in
	 * doInBackground and the callback in onPostExecute.
	 */
	private class BookModifyTask extends ActivityTask<Void, Void, Boolean>{	
		public final static int USER_MODIFY = 0;
		public final static int USER_CANCEL = 1;
		
		UserInfo mInfo;
		String mBookGuid;
		String mBookDate;
		int mOperate;
		
		BookModifyTask(UserInfo info, String bookGuid, String bookDate, int operate){
			mInfo = info;
			mBookGuid = bookGuid;
			mBookDate = bookDate;
			mOperate = operate;
		}
		
		@Override
		public Boolean doInBackground(Void... params) {
			Boolean result = false;
			
			if(USER_MODIFY == mOperate){
				result = updateUserInfo(mInfo);
				
				if(result == true){
					// The server's reply replaces and saves the local booking, so updateActivity
					// shows the new time and content.
					BookInfo bookInfo = WebIF.SubmitBook(mUserInfo, mBookGuid, mBookDate);
					if(bookInfo == null || !bookInfo.isValid()){
						result = false;
					}
					else{
						result = true;
						
						mCurBook = bookInfo;
						
						mCurBook.save();
					}
				}
			}
			else if(USER_CANCEL == mOperate){
				GeneralResponse resp = WebIF.BookClose(mInfo, mBookGuid);
				
				if(resp == null || resp.getErrorCode() != WebIF.ERROR_CODE_NOERR){
					result = false;
				}
				else{
					result = true;
					
					// Clearing both the field and stored BookInfo makes updateActivity fall back
					// to the submit button.
					mCurBook = null;
					BookInfo.clear();
				}
			}
			
			return result;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			if(USER_MODIFY == mOperate){
				onBookModifyFinished(result);
			}
			else if(USER_CANCEL == mOperate){
				onBookCancelFinished(result);
			}
		}
		
	}
}
