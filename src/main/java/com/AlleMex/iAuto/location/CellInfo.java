/*
 * Plain holder for one serving cell's identifiers and radio type.
 */
package com.AlleMex.iAuto.location;

public class CellInfo {
	public int cellId;
	public int locationAreaCode;
	public int mobileCountryCode;
	public int mobileNetworkCode;
	public String radioType;
}
