// Stand-in for Huawei Location Kit's LocationRequest (com.huawei.hms.location).
package com.huawei.hms.location;

/**
 * Lacks the library's fastest interval, smallest displacement and expiration settings.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY, numUpdates = Integer.MAX_VALUE;
    private long interval = 5000;

    public int getPriority() { return priority; }
    public void setPriority(int p) { priority = p; }
    public int getNumUpdates() { return numUpdates; }
    public void setNumUpdates(int n) { numUpdates = n; }
    public long getInterval() { return interval; }
    public void setInterval(long ms) { interval = ms; }
}
