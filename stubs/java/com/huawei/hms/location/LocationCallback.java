// Stand-in for Huawei Location Kit's LocationCallback (com.huawei.hms.location).
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) { }
}
