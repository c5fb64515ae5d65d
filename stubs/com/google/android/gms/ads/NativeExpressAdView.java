// Stand-in for the Google Mobile Ads SDK's native express view (the ad service is not rebuilt): see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
