// Stand-in for the maps library (not served here): draws nothing; keeps markers, camera and map type.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom;
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No my-location dot is drawn here. */
    public void setMyLocationEnabled(boolean enabled) { }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Moves the camera at once; a set move-started listener hears of it (reason 3: by the app). */
    public void moveCamera(CameraUpdate update) {
        if (mCameraMoveStartedListener != null) {
            mCameraMoveStartedListener.onCameraMoveStarted(3);
        }
        mTarget = update.mTarget;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom, 0f, 0f);
    }

    /** The camera zooms in to at least this level. */
    public void setMinZoomPreference(float minZoomPreference) {
        mZoom = Math.max(mZoom, minZoomPreference);
    }

    /** Drops the bounds; the camera stays where it is (there are no gestures here to bound). */
    public void resetMinMaxZoomPreference() { }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }
}
