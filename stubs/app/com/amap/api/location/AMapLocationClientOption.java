/*
 * Stand-in for AMap's location SDK options (com.amap.api.location, not usable here: see AMapLocationClient).
 * The stand-in answers once from the device's last known position, so these settings change nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setHttpTimeOut(long millis) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
