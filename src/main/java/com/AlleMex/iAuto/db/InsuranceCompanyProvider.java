/*
 * Loads insurance company names and their service phone numbers from the system database into
 * static collections shared by every instance. The lookups that follow answer from memory.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供保险公司数据
 */
public class InsuranceCompanyProvider extends DataProvider {

    private static Map<String, String> companyMap = null;
    private static List<String> companyList = null;

    public InsuranceCompanyProvider(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Skips the query once both caches exist; after a failed load they stay empty and the
        // query is not retried.
        if (null != companyMap && null != companyList) return;

        companyMap = new HashMap<String, String>();
        companyList = new ArrayList<String>();
        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);

            // DISTINCT applies to the name/phone pair, so a name with two phones appears twice in
            // the list while the map keeps the later phone.
            String sql = "select DISTINCT CompanyName,ServicePhoneNum from insurancecompany order by Id";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                companyMap.put(cursor.getString(0), cursor.getString(1));
                companyList.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取公司列表
    public List<String> queryCompanies() {
        return companyList;
    }

    //获取报案电话
    public String getCompanyCall(String companyName) {
        // Null for an unknown name.
        return companyMap.get(companyName);
    }
}
