/*
 * Application subclass that keeps a static reference to itself, starts the Baidu map manager with
 * an API key when the process is created, and destroys it on termination. Network and permission
 * callbacks from the map library go to one static listener, which any caller can replace.
 */
package com.AlleMex.iAuto;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MyApplication extends Application{
	public static MyApplication sApp;
	public BMapManager mBMapMan=null;
	/**
	 * Static so that the nested static MyGeneralListener can reach it; each setBaiduListener call
	 * replaces the previous listener.
	 */
	static private BaiduListener baiduListener=null;
	public static String BAIDU_API_KEY="YOUR_BAIDU_API_KEY";
	
	public void setBaiduListener(BaiduListener listener){
		baiduListener=listener;
	}

	public static interface BaiduListener{
		public void onError(int errCode);
	}
	public static class MyGeneralListener implements MKGeneralListener {
		
	    @Override
	    public void onGetNetworkState(int iError) {
	        if(baiduListener!=null){
	        	baiduListener.onError(iError);
	        }
	    }

	    @Override
	    public void onGetPermissionState(int iError) {
	        if(baiduListener!=null){
	        	baiduListener.onError(iError);
	        }
	    }
	}
    

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication instance()
	{
		return sApp;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		sApp = this;
		
		//百度地图：
		mBMapMan = new BMapManager(this);
         mBMapMan.init(BAIDU_API_KEY, new MyGeneralListener());
	}
	
	@Override
	public void onTerminate()
	{
	    super.onTerminate();
	    if(mBMapMan!=null)
	    {
	        mBMapMan.destroy();
	        mBMapMan=null;
	    }
	}
}
