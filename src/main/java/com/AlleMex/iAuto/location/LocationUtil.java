package com.AlleMex.iAuto.location;

public class LocationUtil {
	/**
	 * 获取<LatLng>两点间的距离<br>Distance
	 */
	public static double getDistance(MyLocation loc1, MyLocation loc2) {
		if (loc1 == null || loc2 == null) {
			return Double.MAX_VALUE;
		}
		return getDistance(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude());
	}
	
	/**
	 * 根据经纬度计算距离<br>
	 * Calculate Distance according to latitude and longitude
	 * @param x1 第一个点的纬度
	 * @param y1 第一个点的经度
	 * @param x2 第二个点的纬度
	 * @param y2 第二个点的经度
	 * @return 两点间的距离，单位M
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		double jl_wd = 111712.69150641056;//纬度1°实际距离单位M （约为111712.69米）
		double jl_jd = 102834.74258026089; //经度1°实际距离单位M （约为102834.74米）
		double a = Math.abs((x1-x2)*jl_wd);//纬距
		double b = Math.abs((y1-y2)*jl_jd);//经距
		return Math.sqrt((a*a+b*b));
    }
}
