// Stand-in for the maps library (not served here): a new marker's options (keeps what a Marker reports).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    float mRotation;
    String mTitle;
    String mSnippet;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /**
     * These four ignore their arguments in this stub; the maps library keeps them on the options.
     */
    public MarkerOptions flat(boolean flat) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions alpha(float alpha) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
}
