// Stand-in for the Google Mobile Ads SDK's banner view base (the ad service is not rebuilt): each
// loadAd answers with a plain blank ad (a grey box of the ad size) through the AdListener, on the
// main thread, after the call returns; a tap on it is reported as the ad being opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        adListener = null;
    }
}
