/*
 * Reads which cities support violation queries and, for one city, what the query form needs: the
 * allowed plate provinces with their per-province values, and the input fields.
 * queryCityViolationFields fetches the city row and loads every violation_field row with
 * queryAllFields on the same open database. cursor2violationInfo then parses the row's plate bound
 * and field id columns into a CityViolationInfo, resolving the ids through queryFieldById.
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
 * 违章城市表的提供类
 */
public class ViolationCityProvider extends DataProvider{

    /**
     * All 31 default province abbreviations, used in this order when a city has no plate bound
     * set.
     */
    private static final String[] provinces = new String[]{"京","津","冀","晋","蒙","辽","吉","黑",
            "沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","粤","桂","琼","渝","川","贵","云","藏",
            "陕","甘","青","宁","新"};

    public ViolationCityProvider(Context context) {
        super(context);
    }

    public List<String> querySupportCitys() {
        List<String> citys = new ArrayList<String>();
        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
            // Ordered by the sort column for display.
            Cursor cursor = db.rawQuery("select DISTINCT city_name from violation_city order by sort", null);
            while (cursor.moveToNext()) {
                citys.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return citys;
    }

    public CityViolationInfo queryCityViolationFields(String cityName) {
        CityViolationInfo cityInfo = null;
        try {
            SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
            // All columns are requested and read by position later, so the table's column order
            // must stay name, description, plate bound, field ids.
            Cursor cursor = db.query("violation_city", null, "city_name = ?", new String[]{cityName}, null, null, null);
            if(null != cursor && cursor.moveToNext()){
                // Only the first matching row is used; null is returned when none matches or the
                // query fails.
                cityInfo = cursor2violationInfo(cursor, queryAllFields(db));
            }
            cursor.close();
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return cityInfo;
    }

    private CityViolationInfo cursor2violationInfo(Cursor cursor, List<ViolationField> allFields) {
        CityViolationInfo info;
        if(null == cursor) {
            info = null;
        } else {
            info = new CityViolationInfo();
            info.cityName = cursor.getString(0);
            info.cityDesc = cursor.getString(1);
            info.plateBounds = new HashMap<String, String>();
            info.mapKeys = new ArrayList<String>();
            info.inputFields = new ArrayList<ViolationField>();

            String plateBound = cursor.getString(2);
            // A null or empty plate bound allows every default province, each with a null value.
            if(null == plateBound || plateBound.equals("")) {
                for(String province : provinces) {
                    info.plateBounds.put(province, null);
                    info.mapKeys.add(province);
                }
            } else {
                // Format is comma-separated abbr or abbr:value items; e.g. "京:7,津" gives {京=7,
                // 津=null} and mapKeys [京, 津].
                String[] bounds = plateBound.trim().split(",");
                for(String plate : bounds) {
                    String[] mapValue = plate.trim().split(":");
                    if(2 > mapValue.length) {
                        info.plateBounds.put(mapValue[0], null);
                    } else {
                        info.plateBounds.put(mapValue[0], mapValue[1]);
                    }
                    // mapKeys keeps the source order, which the HashMap does not.
                    info.mapKeys.add(mapValue[0]);
                }
            }

            String fields = cursor.getString(3);
            if(null != fields && !fields.equals("")) {
                String[] field_ids = fields.split(",");
                for(String id : field_ids) {
                    // An id with no matching field adds null, so inputFields can contain nulls.
                    info.inputFields.add(queryFieldById(allFields, id));
                }
            }
        }

        return info;
    }

    private ViolationField queryFieldById(List<ViolationField> fields, String id) {

        for(ViolationField field : fields) {
            // Ids compare as strings and are not trimmed, so an item such as " 3" does not match
            // field 3.
            if(String.valueOf(field.fieldId).equals(id)){
                return field;
            }
        }

        return null;
    }

    private List<ViolationField> queryAllFields(SQLiteDatabase database) {
        ArrayList<ViolationField> fields = new ArrayList<ViolationField>();
        // Columns are read by position as id, name, JSON text and input type; the caller closes
        // the database.
        Cursor cursor = database.rawQuery("select * from violation_field", null);
        while (cursor.moveToNext()){
            ViolationField field = new ViolationField();
            field.fieldId = cursor.getInt(0);
            field.fieldName = cursor.getString(1);
            field.fieldJson = cursor.getString(2);
            field.fieldType = cursor.getInt(3);
            fields.add(field);
        }

        cursor.close();

        return fields;
    }

    public static class CityViolationInfo {
        public String cityName; //城市名
        public String cityDesc; //城市描述
        public Map<String, String> plateBounds; //省级缩写与查询号
        public List<String> mapKeys; //保存Map的键名称，顺序用于显示
        public List<ViolationField> inputFields; //输入域
    }

    public static class ViolationField {

        /**
         * Values for fieldType.
         */
        public static final int INPUT_TYPE_TEXT = 0; //输入文本框
        public static final int INPUT_TYPE_DATE = 1; //输入日期
        public static final int INPUT_TYPE_PWD = 2; //输入密码

        public int fieldId;
        public String fieldName;
        public String fieldJson;
        public int fieldType;
    }
}
