/*
 * Adapts Flurry's native ad fetch to the NativeAd base. On fetch, the ad's title, summary, image
 * URL and call to action become a NativeAdvert before onRequestSuccess runs. An error drops its
 * message and calls onRequestFailed.
 */
package ng.amebo.ads;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import ng.amebo.AppActivity;
import ng.amebo.data.NativeAdvert;

/**
 * Flurry native ad; the constructor starts fetching an ad at once.
 */
public class NativeAdFlurry extends NativeAd {
    public static final String FLURRY_NATIVE_AD_SPACE = "YOUR_FLURRY_NATIVE_AD_SPACE";
    FlurryAdNative flurryAdNative;

    public NativeAdFlurry(AppActivity activity){
        this.activity =activity;
        flurryAdNative = new FlurryAdNative(activity, FLURRY_NATIVE_AD_SPACE);
        flurryAdNative.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative ad) {
                // The summary fills the description slot. This must happen before
                // onRequestSuccess, because saveStory reads nativeAdvert.
                nativeAdvert = new NativeAdvert(ad.getTitle(), ad.getSummary(), ad.getImageUrl(), ad.getCallToAction());
                onRequestSuccess();
            }

            @Override
            public void onError(FlurryAdNative ad, String message) {
                onRequestFailed();
            }
        });
        flurryAdNative.fetchAd();
    }
}
