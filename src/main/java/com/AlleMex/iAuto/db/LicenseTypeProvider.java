/*
 * Supplies the fixed set of driving license classes and, for each, an interval number used in the
 * annual-check text. The data is built in code into static collections on the first construction
 * and shared by all instances.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;

import com.AlleMex.iAuto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提供驾照数据
 */
public class LicenseTypeProvider extends DataProvider{

    private static List<String> licenseType = null;
    private static Map<String, Integer> licenseTypeMap = null;

    public LicenseTypeProvider(Context context) {
        super(context);
        init();
    }

    private void init() {
        if(null != licenseType && null != licenseTypeMap)
            return;

        // Display order of the nine classes; getAllTypes returns this list itself.
        licenseType = new ArrayList<String>();
        licenseTypeMap = new HashMap<String, Integer>();

        licenseType.add("C1照");
        licenseType.add("C2照");
        licenseType.add("C3照");
        licenseType.add("C4照");
        licenseType.add("B1照");
        licenseType.add("B2照");
        licenseType.add("A1照");
        licenseType.add("A2照");
        licenseType.add("A3照");

        // C classes map to 6, and B and A classes map to 2.
        licenseTypeMap.put("C1照", 6);
        licenseTypeMap.put("C2照", 6);
        licenseTypeMap.put("C3照", 6);
        licenseTypeMap.put("C4照", 6);
        licenseTypeMap.put("B1照", 2);
        licenseTypeMap.put("B2照", 2);
        licenseTypeMap.put("A1照", 2);
        licenseTypeMap.put("A2照", 2);
        licenseTypeMap.put("A3照", 2);
    }

    public List<String> getAllTypes() {
        return  licenseType;
    }

    public String getTypeDesc(String type){
        // type must be one of the listed names; a missing key unboxes null and throws
        // NullPointerException, as getTypeInterval also does.
        int interval = licenseTypeMap.get(type);
        // The resource string is used as a format pattern that takes the interval, e.g. 6 for C1照.
        return String.format(context.getResources().getString(R.string.annual_check_interval), interval);
    }

    public String getTypeIntervalStr(String type){
        // Returns the text "null" for an unknown type instead of throwing.
        return String.valueOf(licenseTypeMap.get(type));
    }

    public int getTypeInterval(String type) {
        return licenseTypeMap.get(type);
    }
}
