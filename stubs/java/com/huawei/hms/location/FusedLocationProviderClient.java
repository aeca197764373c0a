// Stand-in for Huawei Location Kit's FusedLocationProviderClient (com.huawei.hms.location): answers from Android's
// LocationManager, first with the newest last known fix, then with live updates until numUpdates fixes were reported.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> active = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Task<Location> t = new Task<>();
        try { t.setResult(lastKnown()); } catch (SecurityException e) { t.setException(e); }
        return t;
    }

    private Location lastKnown() {
        Location best = null;
        for (String p : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Task<Void> task = new Task<>();
        Looper lp = looper != null ? looper : Looper.getMainLooper();
        try {
            removeLocationUpdates(callback);
            // Only high accuracy prefers GPS, and the balanced and low power priorities are
            // treated alike, each picking a single platform provider, whereas the library fuses
            // its sources.
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            Location last = lastKnown();
            if (provider == null && last == null) throw new IllegalStateException("no location provider enabled");
            final int[] left = {request.getNumUpdates()};
            LocationListener listener = new LocationListener() {
                @Override public void onLocationChanged(Location l) {
                    if (left[0] <= 0) return;
                    if (--left[0] == 0) removeLocationUpdates(callback);
                    callback.onLocationResult(new LocationResult(Collections.singletonList(l)));
                }
                @Override public void onStatusChanged(String p, int s, Bundle b) { }
                @Override public void onProviderEnabled(String p) { }
                @Override public void onProviderDisabled(String p) { }
            };
            active.put(callback, listener);
            if (last != null) new Handler(lp).post(() -> { if (active.get(callback) == listener) listener.onLocationChanged(last); });
            if (provider != null && (last == null || left[0] > 1))
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, lp);
            task.setResult(null);
        } catch (Exception e) {
            active.remove(callback);
            task.setException(e);
        }
        return task;
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener l = active.remove(callback);
        if (l != null) manager.removeUpdates(l);
        Task<Void> t = new Task<>();
        t.setResult(null);
        return t;
    }
}
