// Stand-in for Huawei Location Kit's LocationResult (com.huawei.hms.location).
package com.huawei.hms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) { this.locations = Collections.unmodifiableList(new ArrayList<>(locations)); }

    public List<Location> getLocations() { return locations; }

    public Location getLastLocation() { return locations.isEmpty() ? null : locations.get(locations.size() - 1); }

    public List<HWLocation> getHwLocationList() {
        List<HWLocation> out = new ArrayList<>();
        for (Location l : locations) out.add(new HWLocation(l));
        return out;
    }
}
