/*
 * Adapts Facebook's native ad callbacks to the NativeAd base. On load, the ad's title, body, image
 * URL and call to action are copied into a NativeAdvert before onRequestSuccess runs. Any error
 * calls onRequestFailed and the message is dropped.
 */
package ng.amebo.ads;

import com.facebook.ads.AdListener;

import ng.amebo.AppActivity;
import ng.amebo.data.NativeAdvert;

/**
 * Facebook Audience Network native ad; the constructor starts loading an ad at once.
 */
public class NativeAdFacebook extends NativeAd {
    com.facebook.ads.NativeAd fbNativeAd;

    public NativeAdFacebook(AppActivity activity){
        this.activity =activity;
        fbNativeAd = new com.facebook.ads.NativeAd(activity, AdManager.FB_NATIVE_PLACEMENT_ID);
        fbNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.NativeAd ad) {
                // Must be set before onRequestSuccess, because saveStory reads the title and image
                // URL from nativeAdvert.
                nativeAdvert = new NativeAdvert(ad.getAdTitle(), ad.getAdBody(), ad.getAdImageUrl(), ad.getAdCallToAction());
                onRequestSuccess();
            }

            @Override
            public void onError(com.facebook.ads.NativeAd ad, String message) {
                onRequestFailed();
            }
        });
        fbNativeAd.loadAd();
    }
}
