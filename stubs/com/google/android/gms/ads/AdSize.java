// Stand-in for the Google Mobile Ads SDK's ad sizes (the ad service is not rebuilt): width and height in dp
// (0 width: as wide as the parent).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(0, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
