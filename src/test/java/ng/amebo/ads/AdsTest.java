/*
 * Tests AdManager's choice of banner network, its retries and its native ads, along with how ads
 * show up in the story feed and on AdvertScreen. Each test hosts a bare AppActivity, saves
 * BannerAdNetwork rows or uses the server's ad config, and sets the static MainActivity.adManager
 * when a feed adapter or screen needs it. The class also serves as the native ad listener so it
 * can count clicks.
 */
package ng.amebo.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ng.amebo.AppActivity;
import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.component.GenericViewItem;
import ng.amebo.component.NativeAdViewItem;
import ng.amebo.component.StoryButtonView;
import ng.amebo.data.BannerAdNetwork;
import ng.amebo.data.InterstitialAdNetwork;
import ng.amebo.data.Story;
import ng.amebo.data.StoryRecyclerViewAdapter;
import ng.amebo.screens.AdvertScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Only onNativeClick does anything, and clicks lets a test check that tapping an ad row reached
 * the ad.
 */
public class AdsTest extends AppTestBase implements NativeAdRequestListener {
    AppActivity activity;
    int clicks;

    @Before
    public void setUp() {
        MainActivity.adManager = null;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Saves one banner network row. In the test below, priority 1 is tried first, then 2, then 3.
     */
    void network(String className, int priority) {
        new Gson().fromJson("{class_name:'" + className + "',priority:" + priority + "}", BannerAdNetwork.class).save();
    }

    /** Binds the adapter's row at pos into a new holder. */
    View bind(StoryRecyclerViewAdapter adapter, int pos) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new RecyclerView(activity), adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    @Test
    public void firstStartFetchesConfigThenLoadsFirstEnabledBanner() {
        // With the first banner disabled, the wait expects the config fetch to store 2 banner and
        // 1 interstitial network, and loadAds to pick NativeAdExGoogle.
        server.data.getAsJsonObject("ads").getAsJsonArray("bannerads").get(0).getAsJsonObject().addProperty("enabled", false);
        AdManager manager = new AdManager(activity);
        waitFor(() -> BannerAdNetwork.count(BannerAdNetwork.class) == 2 && InterstitialAdNetwork.count(InterstitialAdNetwork.class) == 1);
        manager.loadAds();
        assertEquals(NativeAdExGoogle.class, manager.bannerAd.getClass());
        idle();
        assertTrue(manager.bannerAd.isLoaded());
    }

    @Test
    public void failedBannerIsDestroyedAndNextTriedUntilRetriesRunOut() {
        network("ng.amebo.ads.BannerAdGoogle", 1);
        // NativeAdFacebook is skipped after the first failure, so the manager goes straight from
        // priority 1 to priority 3.
        network("ng.amebo.ads.NativeAdFacebook", 2); // not a BannerAd: skipped
        network("ng.amebo.ads.NativeAdExGoogle", 3);
        AdManager manager = new AdManager(activity);
        BannerAdGoogle first = (BannerAdGoogle) manager.bannerAd;
        first.onRequestFailed();
        assertNull(first.mAdViewGoogle);
        assertEquals(NativeAdExGoogle.class, manager.bannerAd.getClass());
        // Each further failure uses up a try. Once bannerTryCount reaches AD_RETRY_COUNT, no
        // banner is left.
        while (manager.bannerTryCount < AdManager.AD_RETRY_COUNT)
            manager.bannerAd.onRequestFailed();
        assertNull(manager.bannerAd);
    }

    @Test
    public void unloadableOnlyBannerIsRetriedUntilRetriesRunOut() {
        // A class that cannot be loaded uses up all the retries inside the constructor itself.
        network("ng.amebo.ads.NoSuchBanner", 1);
        AdManager manager = new AdManager(activity);
        assertNull(manager.bannerAd);
        assertEquals(AdManager.AD_RETRY_COUNT, manager.bannerTryCount);
    }

    @Test
    public void feedMrecSlotShowsTheBanner() {
        network("ng.amebo.ads.BannerAdGoogle", 1);
        MainActivity.adManager = new AdManager(activity);
        Story slot = new Story();
        slot.setStory_id("mrec1");
        slot.setAd_type("mrec");
        // The saved slot is the only Story, so the new adapter shows it at row 0.
        slot.save();
        GenericViewItem item = (GenericViewItem) bind(new StoryRecyclerViewAdapter(activity), 0);
        assertSame(((BannerAdGoogle) MainActivity.adManager.bannerAd).mAdViewGoogle, item.contentLayout.getChildAt(0));
    }

    @Test
    public void loadedNativeAdIsAFeedStoryWithImageAndTitleAndTapIsItsClick() {
        MainActivity.adManager = new AdManager(activity);
        idle();
        // Each loaded native ad is stored as one Story, so the number of rows matches the map.
        assertEquals(MainActivity.adManager.nativeAdsMap.size(), Story.count(Story.class));
        StoryRecyclerViewAdapter adapter = new StoryRecyclerViewAdapter(activity);
        Story row = (Story) adapter.getItemObject(0);
        // The row's story_id is the key for its ad in nativeAdsMap.
        NativeAd ad = MainActivity.adManager.nativeAdsMap.get(row.getStory_id());
        assertEquals("5", row.getContent_type_id());
        ad.setNativeAdRequestListener(this);
        final StoryButtonView view = (StoryButtonView) bind(adapter, 0);
        assertEquals(ad.nativeAdvert.getTitle(), view.story.getTitle());
        // The image arrives asynchronously, so the test waits for the view's private field to be
        // set before tapping.
        waitFor(() -> ReflectionHelpers.getField(view, "image") != null);
        view.performClick();
        assertEquals(1, clicks);
        // The tap goes to the ad's click handler and does not open an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void advertScreenShowsAHeldNativeAdElseTheBannerAndClosesWhenLeft() {
        network("ng.amebo.ads.BannerAdGoogle", 1);
        MainActivity.adManager = new AdManager(activity);
        MainActivity.adManager.loadAds();
        idle();
        View banner = ((BannerAdGoogle) MainActivity.adManager.bannerAd).mAdViewGoogle;
        // Every open picks one of the held native ads; the banner stands in only when none is held.
        for (int i = 0; i <= 20; i++) {
            // On the 21st open no native ad is held, so the screen must fall back to the banner's
            // view.
            if (i == 20)
                MainActivity.adManager.nativeAdsMap.clear();
            ActivityController<AdvertScreen> screen = Robolectric.buildActivity(AdvertScreen.class).setup();
            idle();
            GenericViewItem item = (GenericViewItem) screen.get().findViewById(R.id.adItemLayout);
            View shown = item.contentLayout.getChildAt(0);
            if (i < 20) {
                assertTrue(shown instanceof NativeAdViewItem);
                assertEquals("Advertisment", item.headerView.getText().toString());
            } else {
                assertSame(banner, shown);
            }
            // Pausing the screen must finish it.
            screen.pause();
            assertTrue(screen.get().isFinishing());
        }
    }

    public void onNativeClick() {
        clicks++;
    }

    public void onNativeRequestFailed() {
    }

    public void onNativeRequestSuccess() {
    }

    public void onNativeImpressionLogged() {
    }
}
