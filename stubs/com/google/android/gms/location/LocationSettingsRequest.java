// Stand-in for the store services location API (not served here): what a settings check asks (only GPS is checked).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) { return this; }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
