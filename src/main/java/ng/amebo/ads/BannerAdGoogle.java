/*
 * Shows a Google Mobile Ads medium-rectangle banner as one BannerAd network. The view and its
 * location-tagged request are built and loaded as soon as the object is created. The SDK's load,
 * failure and open events are forwarded to the BannerAd callbacks. The lifecycle methods pass
 * pause, resume and destroy on to the view, and the view is rebuilt on demand after it has been
 * destroyed.
 */
package ng.amebo.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ng.amebo.AppActivity;
import ng.amebo.library.Validator;

public class BannerAdGoogle extends BannerAd {
    public static final String ADMOB_MY_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    AdView mAdViewGoogle;
    AdRequest adRequestBanner;

    public BannerAdGoogle(AppActivity activity){
        this.activity =activity;
        initBanner();
    }

    public void initBanner() {
        mAdViewGoogle = new AdView(activity);
        mAdViewGoogle.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdViewGoogle.setAdUnitId(ADMOB_MY_BANNER_AD_UNIT_ID);

        // Maps SDK events onto the BannerAd callbacks; opening the ad counts as a click.
        mAdViewGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                onRequestFailed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                onClick();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onRequestSuccess();
            }
        });

        // The request carries the device location from Validator.getFastLocation and is kept so
        // that refreshBanner can send it again.
        adRequestBanner = new AdRequest.Builder().setLocation(Validator.getFastLocation(activity)).build();
        mAdViewGoogle.loadAd(adRequestBanner);
    }

    @Override
    public View getBanner() {
        if(mAdViewGoogle ==null){
            initBanner();
        }
        // Detaches the view from any previous container so the caller can add it elsewhere, since
        // Android rejects adding a view that already has a parent.
        ViewGroup vp = (ViewGroup) mAdViewGoogle.getParent();
        if(vp!=null){
            vp.removeView(mAdViewGoogle);
            vp.invalidate();
        }
        return mAdViewGoogle;
    }

    @Override
    public void refreshBanner() {
        if(mAdViewGoogle!=null)
            mAdViewGoogle.loadAd(adRequestBanner);
        else initBanner();
    }

    @Override
    public void onResume(){
        if(mAdViewGoogle !=null)
            mAdViewGoogle.resume();
    }
    @Override
    public void onPause(){
        if(mAdViewGoogle !=null)
            mAdViewGoogle.pause();
    }
    @Override
    public boolean onDestroy(){
        // The view is torn down only when the base class returns true, but this method returns
        // true either way.
        if(super.onDestroy()) {
            if(mAdViewGoogle !=null) {
                mAdViewGoogle.removeAllViews();
                mAdViewGoogle.destroy();
                mAdViewGoogle =null;
            }
        }
        return true;
    }
}
