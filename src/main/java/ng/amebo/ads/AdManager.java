/*
 * Chooses and rotates ad providers for an AppActivity. Construction initialises the Facebook and
 * Flurry SDKs. It then reads the enabled banner and interstitial networks from local storage,
 * ordered by ascending Priority, creates two native ads, and builds the current network's banner
 * class by reflection. Banners and interstitials report back through the listener callbacks here.
 * A failure destroys the current ad and moves to the next network, wrapping round, until the try
 * count reaches AD_RETRY_COUNT. The static indices are shared by every instance of this class.
 */
package ng.amebo.ads;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.api.ApiClient;
import ng.amebo.util.Logger;
import ng.amebo.data.BannerAdNetwork;
import ng.amebo.data.InterstitialAdNetwork;

/**
 * Manages all the Adverts, banners, natives, and interstitials
 */
public final class AdManager implements BannerAdRequestListener, InterstitialAdRequestListener, NativeAdRequestListener {
    public static final String FB_NATIVE_PLACEMENT_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static final String FB_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";
    public static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
    public static final String INMOBI_APP_ID = "YOUR_INMOBI_APP_ID";
    public static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";
    /**
     * Positions in the ordered network lists of the networks in use; because they are static,
     * every AdManager reads and resets the same values.
     */
    public static int BANNER_AD_INDEX =0;
    public static int INTERSTITIAL_AD_INDEX =0;
    /**
     * Upper bound on failed banner attempts, counting both reflection failures and failed
     * requests, and on failed interstitial requests.
     */
    public static int AD_RETRY_COUNT=10;
    /**
     * Native ads keyed by the decimal string of each ad's own hashCode, as assigned in
     * loadNativeAd.
     */
    public HashMap<String, NativeAd> nativeAdsMap = null;
    public BannerAd bannerAd=null;
    public InterstitialAdvert interstitialAd = null;
    List<BannerAdNetwork> bannerAdNetworks = null;
    List<InterstitialAdNetwork> interstitialAdNetworks = null;
    /**
     * These counters only rise, and nothing in this class lowers them, so once AD_RETRY_COUNT
     * failures have built up the manager stops switching networks for that ad type.
     */
    public int bannerTryCount=0;
    public int interstitialTryCount=0;
    AppActivity activity;

    public AdManager(final AppActivity activity){
        this.activity =activity;
        List<BannerAdNetwork> banners = BannerAdNetwork.listAll(BannerAdNetwork.class);
        // With no banner networks stored, the ads config is fetched on a background thread; the
        // constructor does not wait, so loadAds below works from whatever is stored right now.
        if(banners==null || banners.isEmpty()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ApiClient(activity).getAdsConfig();
                }
            }).start();
        }
        // Must exist before loadAds runs, because loadNativeAd puts into it.
        this.nativeAdsMap = new HashMap<>(2);
        initSDKs();
        loadAds();
    }

    public void initSDKs(){
        try {
            FacebookSdk.sdkInitialize(activity.getApplication());
            FlurryAgent.init(activity, FLURRY_APIKEY);
            // Flurry runs here with crash capture, logging, event logging, pulse and location
            // reporting all switched off.
            FlurryAgent.setCaptureUncaughtExceptions(false);
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.setLogEvents(false);
            FlurryAgent.setPulseEnabled(false);
            FlurryAgent.setReportLocation(false);
        }catch (Exception s){
            Logger.err(s);
        }
    }

    public void loadAds(){
        try {
            // Only enabled rows are read, lowest Priority value first, so index 0 is the preferred
            // network.
            bannerAdNetworks = BannerAdNetwork.findWithQuery(BannerAdNetwork.class, "SELECT * FROM BANNER_AD_NETWORK WHERE Enabled ORDER BY Priority ASC", null);
            interstitialAdNetworks = BannerAdNetwork.findWithQuery(InterstitialAdNetwork.class, "SELECT * FROM INTERSTITIAL_AD_NETWORK WHERE Enabled ORDER BY Priority ASC", null);
            // Rotation restarts from the preferred network whenever the lists are reloaded; the
            // try counters keep their values.
            BANNER_AD_INDEX =0;
            INTERSTITIAL_AD_INDEX =0;
            // Only native ads and the banner start here; interstitials load through
            // loadInterstitialAd or swapInterstitialAd.
            loadNativeAd();
            loadBannerAd();
        }catch (Exception s){
            Logger.err(s);
        }
    }

    public void loadNativeAd(){
        try {
            // Each native ad reports to this manager and is stored under its own hashCode string.
            NativeAd naFB = new NativeAdFacebook(activity);
            naFB.setNativeAdRequestListener(this);
            naFB.setNativeAdId(String.valueOf(naFB.hashCode()));
            NativeAd naFlurry = new NativeAdFlurry(activity);
            naFlurry.setNativeAdRequestListener(this);
            naFlurry.setNativeAdId(String.valueOf(naFlurry.hashCode()));
            nativeAdsMap.put(naFB.getNativeAdId(), naFB);
            nativeAdsMap.put(naFlurry.getNativeAdId(), naFlurry);
        }catch (Exception s){
            Logger.err(s);
        }

    }

    /**
     * The stored class name must name a BannerAd with a public constructor taking AppActivity. Any
     * failure, such as an unknown class or a wrong type, is logged, counts toward AD_RETRY_COUNT, and
     * the next network is tried.
     */
    public void loadBannerAd(){
        try {
            // An index past the end, including the case of an empty list, loads nothing and leaves
            // bannerAd as it was.
            if (bannerAdNetworks.size()>BANNER_AD_INDEX){
                Class bannerClass = Class.forName(bannerAdNetworks.get(BANNER_AD_INDEX).getClass_name());
                Constructor bannerBuilder = bannerClass.getConstructor(AppActivity.class);
                // Clearing first means a failed construction leaves bannerAd null rather than
                // holding the previous network's instance.
                bannerAd = null;
                bannerAd = (BannerAd)bannerBuilder.newInstance(activity);
                bannerAd.setBannerAdRequestListener(this);
            }
        }catch (Exception s){
            Logger.err(s);
            // This counter bounds the loadBannerAd and swapBannerAd recursion: if every network
            // fails to construct, the tenth failure ends the loop.
            if(++bannerTryCount <AD_RETRY_COUNT)
                swapBannerAd(activity);
        }
    }

    public void loadInterstitialAd(){
        try {
            // A failure on this path is only logged; it does not advance to the next network or
            // count toward AD_RETRY_COUNT.
            if (interstitialAdNetworks.size()>INTERSTITIAL_AD_INDEX) {
                Class interstitialClass = Class.forName(interstitialAdNetworks.get(INTERSTITIAL_AD_INDEX).getClass_name());
                Constructor interstitialBuilder = interstitialClass.getConstructor(AppActivity.class);
                interstitialAd = null;
                interstitialAd = (InterstitialAdvert) interstitialBuilder.newInstance(activity);
                interstitialAd.setInterstitialAdRequestListener(this);
            }
        }catch (Exception s){
            Logger.err(s);
        }

    }

    public void swapBannerAd(final AppActivity activity){
        try {
            if(bannerAdNetworks!=null && bannerAdNetworks.size()>0) {
                // Advance and wrap: with three networks, index 2 becomes 3 and then 3 % 3 gives 0;
                // with one network the index stays 0.
                BANNER_AD_INDEX += 1;
                if(bannerAdNetworks.size() ==1)
                    BANNER_AD_INDEX =0;
                else if (BANNER_AD_INDEX >=bannerAdNetworks.size())
                    BANNER_AD_INDEX = BANNER_AD_INDEX %bannerAdNetworks.size();
                loadBannerAd();
            }
            else {
                // With no stored networks, falls back to a Google banner, which starts loading in
                // its own constructor.
                bannerAd = new BannerAdGoogle(activity);
            }
        }catch (Exception s){
            Logger.err(s);
        }
    }

    public void swapInterstitialAd(final AppActivity activity){
        try {
            if(interstitialAdNetworks!=null && interstitialAdNetworks.size()>0){
                // Follows the same wrap rule as swapBannerAd; with no stored networks a Google
                // interstitial is used instead.
                INTERSTITIAL_AD_INDEX +=1;
                if(interstitialAdNetworks.size() ==1)
                    INTERSTITIAL_AD_INDEX =0;
                else if(INTERSTITIAL_AD_INDEX >= interstitialAdNetworks.size())
                    INTERSTITIAL_AD_INDEX =INTERSTITIAL_AD_INDEX %interstitialAdNetworks.size();
                loadInterstitialAd();
            }
            else {
                interstitialAd = new InterstitialAdvertGoogle(activity);
            }
        }catch (Exception s){
            Logger.err(s);
        }
    }

    @Override
    public void onBannerRequestSuccess() {
    }

    @Override
    public void onBannerRequestFailed() {
        // The failed banner is destroyed before swapping replaces the reference; once the count
        // reaches AD_RETRY_COUNT the banner is dropped and no further network is tried.
        bannerTryCount++;
        if(bannerTryCount <AD_RETRY_COUNT) {
            bannerAd.onDestroy();
            swapBannerAd(activity);
        }
        else {
            bannerAd.onDestroy();
            bannerAd = null;
        }
    }

    @Override
    public void onBannerImpressionLogged() {

    }

    @Override
    public void onBannerClick() {

    }

    @Override
    public void onInterstitialRequestSuccess() {

    }

    @Override
    public void onInterstitialRequestFailed() {
        // Mirrors onBannerRequestFailed, using the interstitial counter.
        interstitialTryCount++;
        if(interstitialTryCount <AD_RETRY_COUNT) {
            interstitialAd.onDestroy();
            swapInterstitialAd(activity);
        }
        else {
            interstitialAd.onDestroy();
            interstitialAd = null;
        }
    }

    @Override
    public void onInterstitialImpressionLogged() {

    }

    @Override
    public void onInterstitialClick() {

    }

    /**
     * Tears down the banner and the interstitial; native ads in nativeAdsMap are left as they are.
     */
    public void destroy(){
        try {
            if (bannerAd != null) {
                bannerAd.onDestroy();
                bannerAd = null;
            }
            if (interstitialAd != null) {
                interstitialAd.onDestroy();
                interstitialAd = null;
            }
        }catch (Exception s){
            Logger.err(s);
        }
    }

    @Override
    public void onNativeRequestSuccess() {

    }

    @Override
    public void onNativeRequestFailed() {

    }

    @Override
    public void onNativeImpressionLogged() {

    }

    @Override
    public void onNativeClick() {

    }
}
