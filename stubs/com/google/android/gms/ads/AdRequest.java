// Stand-in for the Google Mobile Ads SDK's ad request (the ad service is not rebuilt): the stand-in
// ads answer every request alike, so it holds nothing.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    public static final class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
