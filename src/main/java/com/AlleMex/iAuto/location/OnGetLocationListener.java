/*
 * onLocationUpdated receives raw fixes; onAddressUpdated receives fixes after address lookup.
 */
package com.AlleMex.iAuto.location;

public interface OnGetLocationListener {
    public void onLocationUpdated(MyLocation location);
    public void onAddressUpdated(MyLocation location);
}
