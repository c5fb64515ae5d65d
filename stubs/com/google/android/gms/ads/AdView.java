// Stand-in for the Google Mobile Ads SDK's banner view (the ad service is not rebuilt): see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
