/*
 * Each handled intent moves the saved forecast on to the next of 32 weather types, writing both
 * today's image code and today's weather name and then saving it. Repeated starts therefore step
 * the widget through every weather look in turn. The position is a static counter shared within
 * the process, and nothing changes when no forecast is saved.
 */
package com.AlleMex.iAuto.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.AlleMex.iAuto.bean.WeatherForecastInfo;

public class WidgetCommonService extends IntentService {
    /**
     * An identity table from 0 to 31, so the stored image code is the same number as the index
     * into weatherNames.
     */
    private static int [] weatherid = new int [] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
                                             19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};

    /**
     * Advances only when a forecast exists, and the modulo wraps it around; for example, the 33rd
     * change uses index 32 % 32 = 0.
     */
    private static int weather_index = 0;
    static String [] weatherNames = new String [32];

    static {
        weatherNames[ 0] = "晴";
        weatherNames[ 1] = "多云";
        weatherNames[ 2] = "阴";
        weatherNames[ 3] = "阵雨";
        weatherNames[ 4] = "雷阵雨";
        weatherNames[ 5] = "雷阵雨伴有冰雹";
        weatherNames[ 6] = "雨夹雪";
        weatherNames[ 7] = "小雨";
        weatherNames[ 8] = "中雨";
        weatherNames[ 9] = "大雨";
        weatherNames[10] = "暴雨";
        weatherNames[11] = "大暴雨";
        weatherNames[12] = "特大暴雨";
        weatherNames[13] = "阵雪";
        weatherNames[14] = "小雪";
        weatherNames[15] = "中雪";
        weatherNames[16] = "大雪";
        weatherNames[17] = "暴雪";
        weatherNames[18] = "雾";
        weatherNames[19] = "冻雨";
        weatherNames[20] = "沙尘暴";
        weatherNames[21] = "小雨-中雨";
        weatherNames[22] = "中雨-大雨";
        weatherNames[23] = "大雨-暴雨";
        weatherNames[24] = "暴雨-大暴雨";
        weatherNames[25] = "大暴雨-特大暴雨";
        weatherNames[26] = "小雪-中雪";
        weatherNames[27] = "中雪-大雪";
        weatherNames[28] = "大雪-暴雪";
        weatherNames[29] = "浮尘";
        weatherNames[30] = "扬沙";
        weatherNames[31] = "强沙尘暴";
    }

    public WidgetCommonService() {
        super("com.allemex.iauto.service.widgetcommonservice");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WeatherForecastInfo info = WeatherForecastInfo.load();
        if (info != null) {
            info.setImageToday(String.valueOf(weatherid[weather_index % weatherid.length]));
            info.setWeatherToday(weatherNames[weather_index % weatherid.length]);  
            weather_index++;
            info.save();
        }
    }

}
