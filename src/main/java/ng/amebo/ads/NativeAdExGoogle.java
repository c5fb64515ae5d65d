/*
 * Wraps one NativeExpressAdView as a BannerAd. The constructor builds the view at once through
 * initBanner, which routes ad events to the BannerAd callbacks and starts the first load.
 * getBanner hands out that same view for placement, and refreshBanner reloads it with the stored
 * request. The lifecycle calls are passed on to the view, and once onDestroy clears it, getBanner
 * and refreshBanner rebuild it through initBanner.
 */
package ng.amebo.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import ng.amebo.AppActivity;
import ng.amebo.library.Validator;

public class NativeAdExGoogle extends BannerAd {

    public static final String ADMOB_MY_NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    NativeExpressAdView mAdViewGoogle;
    AdRequest adRequestBanner;

    public NativeAdExGoogle(AppActivity activity) {
        super();
        this.activity = activity;
        // activity must be set before initBanner runs, since both the view and the location lookup
        // use it.
        initBanner();
    }

    public void initBanner() {

        // Create the ad view.
        mAdViewGoogle = new NativeExpressAdView(activity);
        mAdViewGoogle.setAdUnitId(ADMOB_MY_NATIVE_AD_UNIT_ID);
        mAdViewGoogle.setAdSize(AdSize.SMART_BANNER);


        mAdViewGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The error code is ignored, so every load failure is reported the same way.
                NativeAdExGoogle.this.onRequestFailed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                // Opening the ad's overlay is what is reported as a click.
                NativeAdExGoogle.this.onClick();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                NativeAdExGoogle.this.onRequestSuccess();

            }
        });

        // Attach the device location to the ad request
        adRequestBanner = new AdRequest.Builder()
                .setLocation(Validator.getFastLocation(activity))
                .build();

        // Load the ads
        mAdViewGoogle.loadAd(adRequestBanner);
    }

    @Override
    public View getBanner() {
        if (mAdViewGoogle == null) {
            initBanner();
        }

        // A view can have only one parent, so it is detached first to let the caller add it to a
        // new container.
        ViewGroup parent = (ViewGroup) mAdViewGoogle.getParent();
        if (parent != null) {
            parent.removeView(mAdViewGoogle);
            parent.invalidate();
        }
        return mAdViewGoogle;
    }

    @Override
    public void refreshBanner() {
        // Request for another new ad
        if (mAdViewGoogle != null) {
            // Reuses the request built in initBanner, so the location sent is the one read at that
            // time.
            mAdViewGoogle.loadAd(adRequestBanner);
        } else {
            initBanner();
        }
    }

    @Override
    public void onResume() {
        if (mAdViewGoogle != null) {
            mAdViewGoogle.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdViewGoogle != null) {
            mAdViewGoogle.pause();
        }
    }

    @Override
    public boolean onDestroy() {
        if (super.onDestroy()) {
            // Release the NativeExpressAdView.
            if (mAdViewGoogle != null) {
                mAdViewGoogle.removeAllViews();
                mAdViewGoogle.destroy();
                mAdViewGoogle = null;
            }
        }
        // Returns true even when super.onDestroy() declined and the view was kept.
        return true;
    }
}
