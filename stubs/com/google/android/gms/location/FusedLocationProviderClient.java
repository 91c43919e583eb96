// Stand-in for the store services location API (not served here): hands on LocationManager GPS fixes.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

public class FusedLocationProviderClient {

    private final Context mContext;

    public FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /** Each GPS fix goes to the callback on the looper (the main one when null). */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0f,
                location -> callback.onLocationResult(new LocationResult(location)),
                looper != null ? looper : Looper.getMainLooper());
    }
}
