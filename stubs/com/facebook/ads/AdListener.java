// Stand-in for Facebook Audience Network's native ad listener (the ad service is not rebuilt).
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, String message);
}
