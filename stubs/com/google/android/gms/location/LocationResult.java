// Stand-in for the store services location API (not served here): a delivered fix.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {

    private final Location mLocation;

    LocationResult(Location location) {
        mLocation = location;
    }

    public Location getLastLocation() {
        return mLocation;
    }
}
