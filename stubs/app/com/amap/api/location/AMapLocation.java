/*
 * Stand-in for AMap's location SDK result (com.amap.api.location, not usable here: see AMapLocationClient).
 * A position with an error code: 0 when the device knows where it is, 12 when it doesn't.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    AMapLocation(Location known) {
        super("lbs");
        if (known != null) {
            set(known);
        }
        errorCode = known == null ? 12 : 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
