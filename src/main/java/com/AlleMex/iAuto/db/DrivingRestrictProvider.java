/*
 * Checks whether a car plate is restricted from driving today in a given city. getRestrictInfo
 * validates the plate and loads the city's restriction string through getCityRestrictDays. It then
 * picks today's entry for the current year and returns that entry when it contains the plate's
 * last digit, otherwise null.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;

public class DrivingRestrictProvider extends DataProvider {

    public DrivingRestrictProvider(Context context) {
        super(context);
    }

    public String getRestrictInfo(String cityName, String carNum) {
        if (!iAutoUtil.isCarPlateValid(carNum)) return null;

        // Null when the city has no row, the column is null or the query failed.
        String limitInfo = getCityRestrictDays(cityName);
        if(UtilTools.isNullString(limitInfo)) return null;

        Time now = new Time();
        now.setToNow();
        //获取当日限号
        String[] yearLimits = limitInfo.split(";");
        for(String yearLimit : yearLimits) {
            String[] limit = yearLimit.split(":");
            if(2 > limit.length) continue;
            if(!String.valueOf(now.year).equals(limit[0])) //该年份没有限号信息
                continue;

            String[] dayLimits = limit[1].split(",");
            //按距年末的天数从列表末尾取当日限号
            int offset = UtilTools.getYearDays(now.year) - now.yearDay;
            if(dayLimits.length < offset || UtilTools.isNullString(dayLimits[dayLimits.length - offset]))
                continue;

            //获得限号的最后一位
            String numLimits = iAutoUtil.getCarPlateLastNum(carNum).toString();

            //判断当天是否限号
            if(dayLimits[dayLimits.length - offset].contains(numLimits))
                return dayLimits[dayLimits.length - offset];
        }

        return null;
    }

    private String getCityRestrictDays(String cityName) {
        String ret = null;
        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);

            String sql = "select DrvRestrictDay from offencecity where CityName=?";

            // Bound parameter; only the first matching row is read.
            Cursor cursor = db.rawQuery(sql, new String[]{cityName});
            if (cursor.moveToNext()) {
                ret = cursor.getString(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }
}
