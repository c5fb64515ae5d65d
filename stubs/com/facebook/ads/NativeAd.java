// Stand-in for Facebook Audience Network's native ad (the ad service is not rebuilt): each loadAd
// answers with a plain blank ad through the AdListener, on the main thread, after the call returns.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd {
    AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return "Facebook advert";
    }

    public String getAdBody() {
        return "A plain blank advert.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdImageUrl() {
        return "http://cdn.newsapp.example/classes/timthumb.php?src=ad.png";
    }
}
