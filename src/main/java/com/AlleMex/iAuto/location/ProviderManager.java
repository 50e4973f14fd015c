/*
 * Registry of location providers keyed by name. The list keeps insertion order and the instances
 * themselves, and the set answers name checks. Each name is registered once, and a later addDevice
 * with the same name only copies its enable flag onto the existing instance. The bulk methods lock
 * on the manager.
 */
package com.AlleMex.iAuto.location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProviderManager {
	private List<LocProvider> providerList = new ArrayList<LocProvider>();
	private Set<String> providerSet = new HashSet<String>();
	
	public synchronized void addDevice(LocProvider provider) {
		if (!isProviderExist(provider.getProviderName())) {
			providerList.add(provider);
			providerSet.add(provider.getProviderName());
		} else {
			for (LocProvider p : providerList) {
				if (p.getProviderName().equals(provider.getProviderName())) {
					p.setEnable(provider.isEnable());
				}
			}
		}
	}
	
	public List<LocProvider> getProviderList() {
		return providerList;
	}
	
	public boolean isProviderExist(String provider) {
		return providerSet.contains(provider);
	}
	
	public synchronized void disableAllProvider() {
		for (LocProvider lp : providerList) {
			lp.setEnable(false);
		}
	}
	
	public synchronized void setKeepUpdateAllProvider(boolean keep) {
		for (LocProvider lp : providerList) {
			lp.keepUpdate(keep);
		}
	}
}
