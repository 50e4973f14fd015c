/*
 * Fetches a city's forecast from three sources at once and passes results to one listener,
 * preferring China, then iAuto, then Google. execute starts one UpdateTask per source, and each
 * calls fetch in the background and routes its result by source to a handler. The handlers share
 * the task and result fields: a null task means that source has finished or been cancelled. A
 * better result cancels lower-ranked tasks, and a null result is reported only when no other
 * source is still running or has succeeded.
 */
package com.AlleMex.iAuto.util;

import android.content.Context;

import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.db.CityDataProvider;
import com.AlleMex.iAuto.webservice.GoogleWeatherApi;
import com.AlleMex.iAuto.webservice.WeatherApi;
import com.AlleMex.iAuto.webservice.WebIF;

public class UpdateWeatherTask {
	public static final int WEATHER_SOURCE_GOOGLE = 0;
	public static final int WEATHER_SOURCE_CHINA = 1;
	public static final int WEATHER_SOURCE_IAUTO = 2;
	public static final String TAG = "UpdateWeatherTask";
	
	WeatherForecastInfo googleWeather,iautoWeather,chinaWeather;
	UpdateTask googleWeatherTask,iautoWeatherTask,chinaWeatherTask;
	WeatherUpdateListener listener;
	Context context;
	
	public UpdateWeatherTask(Context context,WeatherUpdateListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	public void setListener(WeatherUpdateListener listener){
		this.listener = listener;
	}
	
	public void execute(String cityName){
		// Clears earlier tasks and results first, so answers for a previous city cannot affect the
		// ranking of this run.
		cancel();
		
		chinaWeatherTask = (UpdateTask)new UpdateTask(cityName,WEATHER_SOURCE_CHINA).execute();
		
		iautoWeatherTask = (UpdateTask)new UpdateTask(cityName,WEATHER_SOURCE_IAUTO).execute();
		
		googleWeatherTask = (UpdateTask)new UpdateTask(cityName,WEATHER_SOURCE_GOOGLE).execute();
	}
	
	public void cancel(){
		if(googleWeatherTask!=null){
			googleWeatherTask.cancel(true);
			googleWeatherTask = null;
		}
		
		if(iautoWeatherTask!=null){
			iautoWeatherTask.cancel(true);
			iautoWeatherTask = null;
		}
		
		if(chinaWeatherTask!=null){
			chinaWeatherTask.cancel(true);
			chinaWeatherTask = null;
		}
		chinaWeather = null;
		iautoWeather = null;
		googleWeather = null;
	}
	
	private void onWeatherUpdated(WeatherForecastInfo weather){
		if(listener!=null){
			listener.onWeatherUpdated(weather);
		}
	}
	
	/**
	 * The listener may be called more than once per run. If Google answers first, its forecast is
	 * shown; a later China result is then shown again and cancels the rest.
	 */
	private void onChinaWeatherUpdated(WeatherForecastInfo result){
		if(result!=null){
			//取消正在运行的任务
			if(googleWeatherTask!=null){
				googleWeatherTask.cancel(true);
				googleWeatherTask=null;
			}
			
			if(iautoWeatherTask!=null){
				iautoWeatherTask.cancel(true);
				iautoWeatherTask=null;
			}
			
			chinaWeather = result;
			onWeatherUpdated(result);
		}else {
			//如果中国气象获取天气为null
			//判断是否有其他的结果可以显示
			if(googleWeatherTask==null&&googleWeather==null&&iautoWeatherTask==null&&iautoWeather==null){
				//其他没有获取到的结果，返回null-天气获取失败
				onWeatherUpdated(null);
			}
		}
		chinaWeatherTask=null;
	}
	
	void onIAutoWeatherUpdated(WeatherForecastInfo result){
		if(result!=null){
			// A China result that was already shown outranks this one, so this one is kept but not
			// sent.
			if(chinaWeather==null){
			//中国气象局天气还未获取，显示iauto web service天气
				onWeatherUpdated(result);
			}
			
			//取消google天气
			if(googleWeatherTask!=null){
				googleWeatherTask.cancel(true);
				googleWeatherTask=null;
			}
			iautoWeather = result;
		}else {
			//iauto天气获取失败
			if(chinaWeatherTask==null&&chinaWeather==null&&googleWeatherTask==null&&googleWeather==null){
				//其他天气任务已返回值，没有结果，返回null--天气获取失败
				onWeatherUpdated(null);
			}
		}
		iautoWeatherTask = null;
	}
	
	void onGoogleWeatherUpdated(WeatherForecastInfo result){
		if(result!=null){
			if(chinaWeather==null&&iautoWeather==null){
			//中国气象局天气还未获取，显示google天气
				onWeatherUpdated(result);
			}
			googleWeather = result;
		}else {
			//google天气获取失败
			if(chinaWeatherTask==null&&chinaWeather==null&&iautoWeatherTask==null&&iautoWeather==null){
				//其他天气任务已返回值，没有结果，返回null--天气获取失败
				onWeatherUpdated(null);
			}
		}
		googleWeatherTask=null;
	}
	
	// 在调用线程取一个来源的天气，iAutoUtil.fetchWeather 也用它
	static WeatherForecastInfo fetch(Context context, String cityName, int source) {WeatherForecastInfo result;
		// Any source other than CHINA or GOOGLE, including IAUTO, falls through to WebIF.
		if(WEATHER_SOURCE_CHINA == source){
			CityDataProvider cp = new CityDataProvider(context);
			String cityCode = cp.queryCityCode(cityName);
			result = WeatherApi.WeatherForecasts(cityName, cityCode);
		}else if(source == WEATHER_SOURCE_GOOGLE){
			result = GoogleWeatherApi.WeatherForecasts(cityName);
		}else {
			result = WebIF.WeatherForecasts(cityName);
		}
		return result;
	}
	
	private class UpdateTask extends UserTask<Void, Void, WeatherForecastInfo>{

		String cityName;
		int source;
		
		UpdateTask(String cityName,int source){
			this.cityName = cityName;
			this.source = source;
		}
		
		@Override
		public WeatherForecastInfo doInBackground(Void... params) {
			return fetch(context, cityName, source);
		}

		@Override
		public void onPostExecute(WeatherForecastInfo result) {
			if(result!=null){
				// The requested name is set on every non-null result, so the listener sees the
				// same city name whichever source answered.
				result.setCityName(cityName);
			}
			
			if(WEATHER_SOURCE_CHINA == source){
				onChinaWeatherUpdated(result);
			}else if(source == WEATHER_SOURCE_GOOGLE){
				onGoogleWeatherUpdated(result);
			}else {				
				onIAutoWeatherUpdated(result);
			}
		}
		
	}

	public interface WeatherUpdateListener{
		void onWeatherUpdated(WeatherForecastInfo weather);
	}
}
