// Stand-in for the ads library (not served here): an ad request (nothing to ask for here).
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
