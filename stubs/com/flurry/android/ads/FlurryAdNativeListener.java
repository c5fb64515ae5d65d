// Stand-in for Flurry's native ad listener (the ad service is not rebuilt).
package com.flurry.android.ads;

public interface FlurryAdNativeListener {
    void onFetched(FlurryAdNative ad);

    void onError(FlurryAdNative ad, String message);
}
