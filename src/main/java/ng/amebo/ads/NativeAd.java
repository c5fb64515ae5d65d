package ng.amebo.ads;

import android.view.View;

import ng.amebo.AppActivity;
import ng.amebo.component.NativeAdViewItem;
import ng.amebo.data.NativeAdvert;
import ng.amebo.data.Story;
import ng.amebo.util.Logger;
import ng.amebo.library.AnalyticsTracker;

/**
 * Base for native ad networks. A subclass sets nativeAdvert from its network's ad before calling
 * onRequestSuccess; getNativeAd shows it in a NativeAdViewItem.
 */
public abstract class NativeAd {
    AppActivity activity;
    boolean isLoaded =false;
    String nativeAdId;
    NativeAdvert nativeAdvert;
    NativeAdViewItem nativeAdView;
    NativeAdRequestListener nativeAdRequestListener;

    /**
     * A click on any registered view counts as a click on this ad.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NativeAd.this.onClick();
        }
    };

    public void setNativeAdRequestListener(NativeAdRequestListener nativeAdRequestListener) {
        this.nativeAdRequestListener = nativeAdRequestListener;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public void setNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    public boolean isLoaded(){
        return isLoaded;
    }

    /**
     * Null until the ad has loaded.
     */
    public NativeAdViewItem getNativeAd(){
        if(nativeAdView ==null && nativeAdvert !=null)
            nativeAdView = new NativeAdViewItem(activity, nativeAdvert);
        return nativeAdView;
    }

    public NativeAdvert getNativeAdvert(){
        return nativeAdvert;
    }

    public void registerView(View view){
        view.setOnClickListener(clickListener);
    }

    public void unregisterView(View view){
        view.setOnClickListener(null);
    }

    /**
     * An ad held in the AdManager's nativeAdsMap also gets a story row (content type "5", keyed
     * by its id) so that the feed shows it.
     */
    public void onRequestSuccess(){
        Logger.out("onRequestSuccess");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Successful Request", this.getClass().getSimpleName(), 0l);
        isLoaded =true;
        nativeAdView =null;
        if(nativeAdRequestListener instanceof AdManager && this == ((AdManager) nativeAdRequestListener).nativeAdsMap.get(nativeAdId))
            saveStory();
        if(nativeAdRequestListener !=null)
            nativeAdRequestListener.onNativeRequestSuccess();
    }

    /**
     * Stores this ad's feed row, again after a feed load has erased the stories.
     */
    public void saveStory(){
        Story story = new Story();
        story.setStory_id(nativeAdId);
        story.setContent_type_id("5");
        story.setTitle(nativeAdvert.getTitle());
        story.setPhoto_url(nativeAdvert.getImage_url());
        story.setDateadded(System.currentTimeMillis());
        story.save();
    }

    public void onRequestFailed(){
        Logger.out("onRequestFailed");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Failed Request", this.getClass().getSimpleName(), 0l);
        isLoaded =false;
        if(nativeAdRequestListener !=null)
            nativeAdRequestListener.onNativeRequestFailed();
    }

    public void onImpressionLogged(){
        Logger.out("onImpressionLogged");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Log Impression", this.getClass().getSimpleName(), 0l);
        if(nativeAdRequestListener !=null)
            nativeAdRequestListener.onNativeImpressionLogged();
    }

    public void onClick(){
        Logger.out("onClick");
        activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.advertCategory, "Clicked", this.getClass().getSimpleName(), 0l);
        if(nativeAdRequestListener !=null)
            nativeAdRequestListener.onNativeClick();
    }
}
