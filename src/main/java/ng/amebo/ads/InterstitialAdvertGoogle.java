/*
 * Wraps an AdMob InterstitialAd. The constructor creates it for the activity, maps its
 * load-failure, open and load events to the inherited failure, impression and success callbacks,
 * and starts the first load. showInterstitial shows the ad only after a load has succeeded, then
 * defers to the parent's showInterstitial.
 */
package ng.amebo.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ng.amebo.AppActivity;
import ng.amebo.library.Validator;

/**
 * AdMob interstitial that reports through the InterstitialAdvert callbacks; the constructor
 * starts loading an ad at once.
 */
public class InterstitialAdvertGoogle extends InterstitialAdvert {
    public static final String ADMOB_MY_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    InterstitialAd mInterstitialGoogle;

    public InterstitialAdvertGoogle(AppActivity activity){
        this.activity =activity;
        mInterstitialGoogle = new InterstitialAd(activity);
        mInterstitialGoogle.setAdUnitId(ADMOB_MY_INTERSTITIAL_AD_UNIT_ID);
        mInterstitialGoogle.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The error code is ignored, so every failure is reported the same way.
                onRequestFailed();
            }

            // Showing the ad is reported as an impression.
            @Override
            public void onAdOpened() {
                onImpressionLogged();
            }

            @Override
            public void onAdLoaded() {
                onRequestSuccess();
            }
        });
        loadInterstitial();
    }

    @Override
    public void loadInterstitial() {
        // Each request carries the location that Validator.getFastLocation returns for the
        // activity.
        mInterstitialGoogle.loadAd(new AdRequest.Builder().setLocation(Validator.getFastLocation(activity)).build());
    }

    @Override
    public void showInterstitial(){
        // If no ad has loaded, nothing is shown, but the parent's showInterstitial still runs.
        if(isLoaded())
            mInterstitialGoogle.show();
        super.showInterstitial();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Only the loaded flag is cleared; the AdMob object is kept.
        isLoaded =false;
    }
}
