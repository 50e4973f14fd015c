/*
 * Runs a time-limited location session as a process-wide singleton. start makes it the
 * LocationHandler's listener, triggers every provider and turns on repeated updates. Address
 * results arrive on the main looper, update bestLoc and are passed on to the registered listeners.
 * The session ends after 12 s, or once gps, network and cell results have each arrived. stop hands
 * bestLoc to each listener a final time and then clears them. bestLoc survives across sessions and
 * is saved through FileManager after every update.
 */
package com.AlleMex.iAuto.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;

import java.util.ArrayList;
import java.util.List;

public class LocRefresh extends Handler implements
		OnGetLocationListener {

    static LocRefresh instance;
    Context context;
    static List<OnGetLocationListener> listeners = new ArrayList<OnGetLocationListener>();
    
    MyLocation gpsLoc = null;
    MyLocation networkLoc = null;
    MyLocation cellLoc = null;
    
    /**
     * The first address result of the current session. curValidLoc refuses bestLoc while it is
     * still this object.
     */
    MyLocation firstFix = null;
    MyLocation bestLoc = null;//调用者需要的最终结果
    
    boolean isWorking = false;
    boolean isNeedCity = false;
    
    private final static int TIMEOUT_TOTAL = 12000;  //获取定位超时时间
    
    public static final String TAG = "LocRefresh";

    /**
     * 定位结果有效期． Time after which a location is considered as invalid
     * (currently 5 minutes).
     */
	public static final int LOCATION_VALID_INTERVAL = 1000 * 60 * 5;
    
    private LocRefresh(){
    	// The 12 s timeout runs on the main looper, whichever thread first asks for the session:
    	// UpdateService's thread blocks while it waits for the session's result.
    	super(Looper.getMainLooper());
    	context = MyApplication.instance();
    }
    
    public static LocRefresh instance(){
    	if (instance == null){
    		instance = new LocRefresh();
    	}
    	return instance;
    }
    
    /**
     * Returns null when no result exists, when the best result is only the session's first fix, or
     * when isValid rejects it.
     */
    public MyLocation curValidLoc(){
    	if(bestLoc == null || firstFix == bestLoc || !bestLoc.isValid()) return null;
    	else return bestLoc;
    }
    

	/**
	 * Every caller's listener is added, and isNeedCity is overwritten even during a running
	 * session. Providers and the timeout start only when no session is active.
	 */
	public void start(OnGetLocationListener listener, boolean isNeedCity) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		this.isNeedCity = isNeedCity;
		if (!isWorking){
				LocationHandler handler = LocationHandler.Instance();
				handler.setOnGetLocationListener(this);
				// 请求定位
				handler.updateLocation();
				handler.setKeepUpdateLocation(true);
				
				//定时停止
				postDelayed(new Runnable(){
					@Override
					public void run(){
						stop();
					}
				}, TIMEOUT_TOTAL);
				
				//初始化成员变量
				firstFix = null;
				gpsLoc = networkLoc = cellLoc = null;
					
				isWorking = true;
		}
	}

	public void stop() {
		if (isWorking){
			LocationHandler handler = LocationHandler.Instance();
			handler.setKeepUpdateLocation(false);
			// Removing the pending timeout keeps an old runnable from ending a later session.
			removeCallbacksAndMessages(null);
			
			synchronized (listeners) {
				for (OnGetLocationListener l : listeners) {
					// Listeners receive null here if no result has ever arrived.
					l.onAddressUpdated(bestLoc);
				}
			}
			
			firstFix = null;
			isWorking = false;
			isNeedCity = false;
			synchronized (listeners) {
				listeners.clear();
			}
		}
	}

	/**
	 * A new result replaces the best one when distanceto reports more than 100, treated as
	 * movement, or when its accuracy value is smaller. For example, against a best result with
	 * accuracy 50, a result 30 away with accuracy 20 replaces it, while one with accuracy 80 does
	 * not.
	 */
	private void updateBestLoc(MyLocation loc){
		if(bestLoc == null) bestLoc = loc;
		else if(100 < bestLoc.distanceto(loc)){ //认为是移动
			bestLoc = loc;
		}
		else if(bestLoc.getAccuracy() > loc.getAccuracy()){
			bestLoc = loc;
		}
		FileManager.saveData(context, bestLoc);		
	}
	/**
	 * Raw fixes are ignored, because only address-bearing results count toward the session.
	 */
	@Override
	public void onLocationUpdated(MyLocation location) {
		
	}

	@Override
	public void onAddressUpdated(MyLocation location) {
		if(location!=null){		
			//最优定位保存
			if(gpsLoc == null && location.getSource() == "gps")
				gpsLoc = location;
			if(networkLoc == null && location.getSource() == "network")
				networkLoc = location;
			if(cellLoc == null && location.getSource() == "cell")
				cellLoc = location;
			if(firstFix == null){
				firstFix = location;
			}
			updateBestLoc(location);
			
			//通知外部调用者定位结果
			if (isNeedCity == true || firstFix != location || "cell" != location.getSource()) {
				for (OnGetLocationListener l : listeners) {
					l.onAddressUpdated(bestLoc);
				}
			}
			
			//当拿到三种定位结果后结束服务
			if (gpsLoc != null && networkLoc != null && cellLoc != null){
				stop();
			}
		}
	}
}
