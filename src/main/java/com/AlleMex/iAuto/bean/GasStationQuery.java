/*
 * Serializable request parameters for a nearby gas-station search: a latitude and longitude centre
 * and an integer radius.
 */
package com.AlleMex.iAuto.bean;

import java.io.Serializable;

/**
 * 周边加油站信息请求数据bean
 */
public class GasStationQuery implements Serializable{
	private static final long serialVersionUID = 8169308078414877048L;

	public double latitude;
	
	public double longitude;
	
	public int radius;
	
	
}
