// Stand-in for Huawei Location Kit's HWLocation (com.huawei.hms.location): a fix taken from an android.location.Location.
package com.huawei.hms.location;

import android.location.Location;

public class HWLocation {
    private final Location location;

    public HWLocation(Location l) { location = l; }

    public double getLatitude() { return location.getLatitude(); }
    public double getLongitude() { return location.getLongitude(); }
    public double getAltitude() { return location.getAltitude(); }
    public float getAccuracy() { return location.getAccuracy(); }
    public long getTime() { return location.getTime(); }
    public String getProvider() { return location.getProvider(); }
}
