// Stand-in for the maps library (not served here): a marker image (never drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
