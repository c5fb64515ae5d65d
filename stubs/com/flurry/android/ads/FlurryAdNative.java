// Stand-in for Flurry's native ad (the ad service is not rebuilt): each fetchAd answers with a plain
// blank ad through the FlurryAdNativeListener, on the main thread, after the call returns.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdNative {
    FlurryAdNativeListener listener;

    public FlurryAdNative(Context context, String adSpace) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFetched(FlurryAdNative.this);
            }
        });
    }

    public String getTitle() {
        return "Flurry advert";
    }

    public String getSummary() {
        return "A plain blank advert.";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getImageUrl() {
        return "http://cdn.newsapp.example/classes/timthumb.php?src=ad.png";
    }
}
