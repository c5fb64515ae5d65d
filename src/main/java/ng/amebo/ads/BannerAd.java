/*
 * Gives every banner network one set of outcome callbacks. Each of onRequestSuccess,
 * onRequestFailed, onImpressionLogged and onClick logs a line, sends an advert-category analytics
 * event labelled with the runtime subclass name, and then forwards to the optional
 * BannerAdRequestListener. isLoaded is the shared state: success sets it, and failure and
 * onDestroy clear it. Subclasses supply the view and lifecycle hooks and call these callbacks from
 * their own network's listener.
 */
package ng.amebo.ads;

import android.view.View;

import ng.amebo.AppActivity;
import ng.amebo.util.Logger;
import ng.amebo.library.AnalyticsTracker;

/**
 * Base for banner networks. Subclasses must set activity before any callback fires, since each
 * one sends an analytics event through it.
 */
public abstract class BannerAd {
    /**
     * Each callback gets its tracker through this activity, and AppActivity creates that tracker
     * on first use.
     */
    AppActivity activity;
    boolean isLoaded =false;
    /**
     * Optional: every callback checks for null, so a banner with no listener still reports
     * analytics.
     */
    BannerAdRequestListener bannerAdRequestListener;

    public void setBannerAdRequestListener(BannerAdRequestListener bannerAdRequestListener) {
        this.bannerAdRequestListener = bannerAdRequestListener;
    }

    public boolean isLoaded(){
        return isLoaded;
    }

    public abstract View getBanner();
    public abstract void refreshBanner();
    public abstract void onResume();
    public abstract void onPause();

    /**
     * Subclasses free their view only when this returns true.
     */
    public boolean onDestroy(){
        isLoaded =false;
        return true;
    }

    public void onRequestSuccess(){
        Logger.out("onRequestSuccess");
        // getSimpleName is taken from the runtime class, so the label names the concrete network
        // subclass rather than BannerAd. The event value is always 0.
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Successful Request", this.getClass().getSimpleName(), 0l);
        // Set before the listener runs, so a listener that calls isLoaded() already sees true.
        isLoaded =true;
        if(bannerAdRequestListener !=null)
            bannerAdRequestListener.onBannerRequestSuccess();
    }

    public void onRequestFailed(){
        Logger.out("onRequestFailed");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Failed Request", this.getClass().getSimpleName(), 0l);
        // Cleared before the listener runs, so a listener that checks isLoaded() sees the failure.
        isLoaded =false;
        if(bannerAdRequestListener !=null)
            bannerAdRequestListener.onBannerRequestFailed();
    }

    public void onImpressionLogged(){
        Logger.out("onImpressionLogged");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Log Impression", this.getClass().getSimpleName(), 0l);
        if(bannerAdRequestListener !=null)
            bannerAdRequestListener.onBannerImpressionLogged();
    }

    public void onClick(){
        Logger.out("onClick");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Clicked", this.getClass().getSimpleName(), 0l);
        if(bannerAdRequestListener !=null)
            bannerAdRequestListener.onBannerClick();
    }
}
