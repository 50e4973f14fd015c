/*
 * Produces at most one driving-restriction reminder per calendar day for the user's car and city.
 * load reads or creates the stored object, runs checkAndGenerateNotify and saves the result, so
 * each load can refresh it. The check needs a valid car number from UserInfo and a city name from
 * WeatherForecastInfo. On a new day it clears needTopNotify and, from 06:00 on, records the
 * generation time and asks DrivingRestrictProvider for restrictions on that city and plate.
 */
package com.AlleMex.iAuto.bean;

import android.text.format.Time;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.db.DrivingRestrictProvider;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;

/**
 * 限行通知bean
 */
public class DrvRestrictNotify extends LocalData {

	private static final long serialVersionUID = -4439020999730647874L;

	private String remark;
	
	//上次生成提醒的时间
	private long generateTime = 0;
	
	//是否需要在首页提醒
	private boolean needTopNotify = false;
	
	public static DrvRestrictNotify load(){
		DrvRestrictNotify data = FileManager.loadData(MyApplication.instance(), DrvRestrictNotify.class);
		if(data == null){
			data = new DrvRestrictNotify();
		}
		
		data.checkAndGenerateNotify();
		data.save();
		
		return data;
	}
	
	/**
	 * 检查有没有到需要生成新的限行通知信息的时候了
	 * --每天6点之后才生成当天的限行提醒
	 */
	private void checkAndGenerateNotify(){
		UserInfo userInfo = UserInfo.load();
		if(userInfo == null || !iAutoUtil.checkCarNumValid(userInfo.getCarNumber())){
			return;
		}
		
		WeatherForecastInfo weather = WeatherForecastInfo.load();
		//weather表示本地，所以为空或城市名字为空都不需要提醒
		if(weather == null || UtilTools.isNullString(weather.getCityName())){
			return;
		}
		
		Time currentTime = new Time();
		currentTime.setToNow();
		
		Time lastGenerateTime = new Time();
		lastGenerateTime.set(generateTime);
		
		//日期发生变化后才重新生成限行提醒
		if(currentTime.year != lastGenerateTime.year || currentTime.yearDay != lastGenerateTime.yearDay){
			needTopNotify = false;
			//凌晨六点之前不生成新的限行提醒
			if(currentTime.hour >= 6){
				generateTime = currentTime.toMillis(false);
				
				DrivingRestrictProvider provider = new DrivingRestrictProvider(MyApplication.instance());
				String restricts = provider.getRestrictInfo(weather.getCityName(),
						userInfo.getCarNumber());
				if(!UtilTools.isNullString(restricts)){
					needTopNotify = true;
					// remark is replaced only when a restriction is found; otherwise the old text
					// stays but needTopNotify remains false.
					remark = weather.getCityName() + "：您的车辆今日限行！";
				}
			}
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isNeedTopNotify() {
		return needTopNotify;
	}

	public void setNeedTopNotify(boolean needTopNotify) {
		this.needTopNotify = needTopNotify;
	}

}
