// Stand-in for the store services location API (not served here): states a resolution reports (none here).
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    /** Null: no states come back with the answer. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
