/*
 * Holds the app's local settings: background drawable, trigger and click times, the first-run
 * flag, several feature toggles and the last viewed city, all kept through FileManager. load never
 * returns null, because a missing stored copy is replaced by a default that is saved at once. The
 * custom readObject gives any field missing from a stored stream the same default as its
 * initializer.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.util.FileManager;

import java.io.IOException;
import java.io.ObjectInputStream;

public class iAutoSetup extends LocalData {

    private static final long serialVersionUID = 5391286994598267595L;

	private int curBackground = R.drawable.bg1;

	private long lastTriggerTime = 0; //系统被触发的时间
	
	private boolean isFirstRun = true; // 第一次运行
	
	private boolean isNotifyEnable = true; // 提醒功能是否开启
	
	private boolean isTrafficInfoEnable = true; // 是否显示路况
	
	private boolean isDrvRestrictEnable = true;
	
	private boolean isStartupSoundEnable = true; // 开机播放音效
	
	private boolean isUpdateNotifyEnable = true; // 更新提醒
	
	private long drvRestrictClickTime = 0;
	
	private String lastViewCity = "";
	
	// 获取对象
	public static iAutoSetup load(){
		// When nothing is stored, a default instance is created and saved at once, so the first
		// call writes to storage and later calls read that copy back.
		iAutoSetup as = FileManager.loadData(MyApplication.instance(), iAutoSetup.class);
		if(as == null){
			as = new iAutoSetup();
			as.save();
		}
		return as;
	}
	
	 /**
	  * Reads each field by name with a default instead of calling defaultReadObject, so a stream
	  * lacking a field yields true, 0 or an empty string. Plain deserialization would give false,
	  * 0 or null there, since field initializers do not run. Any new field must be added here too,
	  * because readFields assigns nothing by itself, and a field left out stays at Java's zero
	  * default after loading.
	  */
	 private void readObject(ObjectInputStream stream)throws IOException, ClassNotFoundException{
		  ObjectInputStream.GetField field = stream.readFields();
		  curBackground = field.get("curBackground", R.drawable.bg1);
		  lastTriggerTime = field.get("lastTriggerTime", 0l);
		  isFirstRun = field.get("isFirstRun", true);
		  isNotifyEnable = field.get("isNotifyEnable", true);
		  isTrafficInfoEnable = field.get("isTrafficInfoEnable", true);
		  isDrvRestrictEnable = field.get("isDrvRestrictEnable", true);
		  isStartupSoundEnable = field.get("isStartupSoundEnable", true);
		  drvRestrictClickTime = field.get("drvRestrictClickTime", 0l);
		  setLastViewCity((String) field.get("lastViewCity", ""));
		  // A stream without isUpdateNotifyEnable still leaves update notices on, and
		  // VersionCheck.isNeedNotify reads this flag.
		  setUpdateNotifyEnable(field.get("isUpdateNotifyEnable", true));

	 } 
	 
	public long getLastTriggerTime() {
		return lastTriggerTime;
	}

	public void setLastTriggerTime(long lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}
	
	public boolean isFirstRun() {
		return isFirstRun;
	}

	public void setFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
	}

	public void setDrvRestrictEnable(boolean isDrvRestrictEnable) {
		this.isDrvRestrictEnable = isDrvRestrictEnable;
	}

	public boolean isDrvRestrictEnable() {
		return isDrvRestrictEnable;
	}

	public void setCurBackground(int curBackground) {
		this.curBackground = curBackground;
	}

	public int getCurBackground() {
		return curBackground;
	}

	public boolean isNotifyEnable() {
		return isNotifyEnable;
	}

	public void setNotifyEnable(boolean isNotifyEnable) {
		this.isNotifyEnable = isNotifyEnable;
	}

	public boolean isTrafficInfoEnable() {
		return isTrafficInfoEnable;
	}

	public void setTrafficInfoEnable(boolean isTrafficInfoEnable) {
		this.isTrafficInfoEnable = isTrafficInfoEnable;
	}

	public void setDrvRestrictClickTime(long drvRestrictClickTime) {
		this.drvRestrictClickTime = drvRestrictClickTime;
	}

	public long getDrvRestrictClickTime() {
		return drvRestrictClickTime;
	}
	
	public void setLastViewCity(String lastViewCity) {
		this.lastViewCity = lastViewCity;
	}

	public String getLastViewCity() {
		return lastViewCity;
	}

	public boolean isStartupSoundEnable() {
		return isStartupSoundEnable;
	}

	public void setStartupSoundEnable(boolean isStartupSoundEnable) {
		this.isStartupSoundEnable = isStartupSoundEnable;
	}

	public boolean isUpdateNotifyEnable() {
		return isUpdateNotifyEnable;
	}

	public void setUpdateNotifyEnable(boolean isUpdateNotifyEnable) {
		this.isUpdateNotifyEnable = isUpdateNotifyEnable;
	}
}
