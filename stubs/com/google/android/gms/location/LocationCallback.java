// Stand-in for the store services location API (not served here): told of new fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) { }
}
