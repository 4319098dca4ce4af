/*
 * Stand-in for AMap's location SDK listener (com.amap.api.location, not usable here: see AMapLocationClient).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
