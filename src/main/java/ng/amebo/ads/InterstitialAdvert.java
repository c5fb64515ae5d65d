/*
 * Base class for interstitial ad networks: subclasses implement loading and the lifecycle, and
 * call the request, impression and click methods from their SDK callbacks. Each of those methods
 * logs and sends an advert analytics event labelled with the concrete class name. Each also
 * updates the loaded flag where relevant and forwards to the listener when one is set. A subclass
 * must set the activity field before any callback runs, because every one of them uses it.
 */
package ng.amebo.ads;

import java.util.Date;

import ng.amebo.AppActivity;
import ng.amebo.util.Logger;
import ng.amebo.library.AnalyticsTracker;

public abstract class InterstitialAdvert {
    AppActivity activity;
    boolean isLoaded =false;
    /**
     * Milliseconds since the epoch of the last successful load; it stays 0 until the first one.
     */
    public long lastLoadTime=0l;
    InterstitialAdRequestListener interstitialAdRequestListener;

    public void setInterstitialAdRequestListener(InterstitialAdRequestListener interstitialAdRequestListener) {
        this.interstitialAdRequestListener = interstitialAdRequestListener;
    }

    /**
     * Showing uses up the loaded ad, so isLoaded returns false until the next successful request.
     */
    public void showInterstitial(){
        isLoaded =false;
    }

    public boolean isLoaded(){
        return isLoaded;
    }

    public abstract void loadInterstitial();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();

    public void onRequestSuccess(){
        Logger.out("onRequestSuccess");
        lastLoadTime =new Date().getTime();
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Successful Request", this.getClass().getSimpleName(), 0l);
        isLoaded =true;
        if(interstitialAdRequestListener !=null)
            interstitialAdRequestListener.onInterstitialRequestSuccess();
    }

    public void onRequestFailed(){
        Logger.out("onRequestFailed");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Failed Request", this.getClass().getSimpleName(), 0l);
        isLoaded =false;
        if(interstitialAdRequestListener !=null)
            interstitialAdRequestListener.onInterstitialRequestFailed();
    }

    public void onImpressionLogged(){
        Logger.out("onImpressionLogged");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Log Impression", this.getClass().getSimpleName(), 0l);
        if(interstitialAdRequestListener !=null)
            interstitialAdRequestListener.onInterstitialImpressionLogged();
    }

    /**
     * A click also clears isLoaded, so the same ad is not treated as ready again.
     */
    public void onClick(){
        Logger.out("onClick");
        isLoaded =false;
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Clicked", this.getClass().getSimpleName(), 0l);
        if(interstitialAdRequestListener !=null)
            interstitialAdRequestListener.onInterstitialClick();
    }
}
