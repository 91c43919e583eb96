// Stand-in for the maps library (not served here): the map's controls; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
