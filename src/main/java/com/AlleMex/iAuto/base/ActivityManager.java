/*
 * Static registry of live BaseActivity instances plus the one currently in the foreground.
 * BaseActivity adds itself on create, removes itself on destroy, sets itself current on resume and
 * clears the current slot on pause. Between a pause and the next resume, getCurActivity returns
 * null.
 */
package com.AlleMex.iAuto.base;

import java.util.ArrayList;

/**
 * 维护当前活动的Activity
 */
public class ActivityManager {
	private static ArrayList<BaseActivity> mAllActivity = new ArrayList<BaseActivity>();
	private static BaseActivity mCurActivity = null;

	public static void setCurActivity(BaseActivity activity) {
		mCurActivity = activity;
	}
	
	public static BaseActivity getCurActivity() {
		return mCurActivity;
	}
	
	public static void addActivity(BaseActivity activity) {
		mAllActivity.add(activity);
	}
	
	public static void removeActivity(BaseActivity activity) {
		mAllActivity.remove(activity);
	}
	
	public static BaseActivity getActivityByName(String name) {
		for (BaseActivity activity : mAllActivity) {
			// Matches on a substring of the fully qualified class name and returns the first hit
			// in insertion order, so a short name can match several activities.
			if (activity.getClass().getName().indexOf(name) >= 0) {
				return activity;
			}
		}
		return null;
	}
}
