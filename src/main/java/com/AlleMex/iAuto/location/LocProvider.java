/*
 * Common contract for location sources: name, enable flag, one-shot update and repeated updates.
 */
package com.AlleMex.iAuto.location;

public interface LocProvider {
	String getProviderName();
	
	boolean isEnable();
	
	boolean isKeepUpdate();
	
	void keepUpdate(boolean bKeep);
	
	void setEnable(boolean bEnable);
	
	void updateLocation();
}
