/*
 * Lists cities that have traffic administration offices and the offices in a chosen city. On first
 * construction the static cityMap is filled with city id to name from offencecity and then shared
 * by every instance. querySupportCitys turns the ids found in trafficadminlist into names through
 * it. queryAdminInCity resolves a name back to its id with getCityIdByName before querying the
 * offices. Offices come back as TrafficAdminInfo items for CommonListAdapter.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.AlleMex.iAuto.adapter.CommonListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供交通管理部门列表
 */
public class TrafficAdminProvider extends DataProvider {

    private static Map<Integer, String> cityMap = null;

    public TrafficAdminProvider(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Loaded only once; if the load fails the map stays empty and later name lookups find
        // nothing.
        if (null != cityMap) return;
        cityMap = new HashMap<Integer, String>();

        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);

            String sql = "select DISTINCT CityId,CityName from offencecity";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                cityMap.put(cursor.getInt(0), cursor.getString(1));
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询有交通管理部门的城市列表
    public List<String> querySupportCitys() {
        List<String> citys = new ArrayList<String>();
        try {

            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
            String sql = "select DISTINCT CityId from trafficadminlist";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                // An id with no entry in offencecity adds a null name to the list.
                citys.add(cityMap.get(cursor.getInt(0)));
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return citys;
    }

    //根据城市名查询交通管理部门列表
    public List<TrafficAdminInfo> queryAdminInCity(String cityName) {
        List<TrafficAdminInfo> admins = new ArrayList<TrafficAdminInfo>();
        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
            // The id is an int from getCityIdByName, so it is concatenated rather than bound. A
            // lookup failure throws, and the catch below returns the empty list.
            String sql = "select OrgName,Description from trafficadminlist where CityId = " + getCityIdByName(cityName);
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                admins.add(new TrafficAdminInfo(cursor.getString(0), cursor.getString(1)));
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return admins;
    }

    /**
     * Reverse lookup by a linear scan over the map; if two ids share a name, which one is returned
     * depends on HashMap iteration order.
     */
    private int getCityIdByName(String name) throws Exception {
        if (null == cityMap) {
            throw new Exception("class not initialized");
        }

        if (null == name || name.equals("")) {
            throw new Exception("cityname null");
        }

        for (Integer id : cityMap.keySet()) {
            if (name.equals(cityMap.get(id))) return id;
        }

        throw new Exception("cannot find city name");
    }

    /**
     * Adapts an office row for the common list, with the name as title, the description as
     * content, white color and no title extra.
     */
    public static class TrafficAdminInfo extends CommonListAdapter.CommonListItem{

        public String adminName;
        public String adminDesc;

        public TrafficAdminInfo(String name, String desc) {
            this.adminName = name;
            this.adminDesc = desc;
        }

        @Override
        public String getListContent() {
            return adminDesc;
        }

        @Override
        public String getListTitle() {
            return adminName;
        }

        @Override
        public int getListColor() {
            return Color.WHITE;
        }

        @Override
        public String getListTitleExtra() {
            return null;
        }
    }
}
