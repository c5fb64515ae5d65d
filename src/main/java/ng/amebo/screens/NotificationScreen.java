/*
 * Shows notifications in a pull-to-refresh RecyclerView. loadNotifications calls the API on a
 * worker thread, then on the UI thread stops the spinner and reloads the adapter; the adapter
 * subclass puts the in-memory advert rows back after every reload. Each native ad source gets an
 * AdvertRowListener that turns a loaded ad into an advert row and reloads. Opening the screen
 * records the current time as the last run time. Any exception during setup is logged, and the
 * screen keeps whatever was set up before it.
 */
package ng.amebo.screens;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.ads.NativeAd;
import ng.amebo.ads.NativeAdFacebook;
import ng.amebo.ads.NativeAdFlurry;
import ng.amebo.ads.NativeAdRequestListener;
import ng.amebo.api.ApiClient;
import ng.amebo.data.NativeAdvert;
import ng.amebo.data.Notification;
import ng.amebo.data.NotificationAdapter;
import ng.amebo.data.Settings;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.util.Logger;

/**
 * Lists the user's notifications, newest first, with one advert row per loaded native ad.
 */
public class NotificationScreen extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate; the worker thread builds its ApiClient from it.
     */
    public NotificationScreen activity = null;

    public NativeAd facebookAd = null;
    public NativeAd flurryAd = null;

    HeaderTitleBarFragment headerFragment = null;
    SwipeRefreshLayout refreshLayout = null;
    RecyclerView notificationList = null;
    NotificationAdapter notificationAdapter = null;

    /**
     * Advert rows are kept here, not in the database, and put back after every reload.
     */
    List<Notification> adverts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.notification_screen);
            activity = this;
            MainActivity.initializeMain(this);

            headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
            headerFragment.setTxtTitle("Notifications");

            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
            refreshLayout.setOnRefreshListener(this);

            notificationList = (RecyclerView) findViewById(R.id.notificationRecyclerView);
            notificationList.setLayoutManager(new LinearLayoutManager(activity));

            notificationAdapter = new NotificationAdapter(this) {
                @Override
                public void reload() {
                    super.reload();
                    // The adverts go in as the second rows, or last when the list is shorter.
                    if (allItems != null) {
                        for (Notification advert : adverts)
                            allItems.add(Math.min(1, allItems.size()), advert);
                        notifyDataSetChanged();
                    }
                }
            };
            notificationList.setAdapter(notificationAdapter);

            // Runs before the ad listeners are set; the adverts list is still empty, so this first
            // reload shows stored rows only.
            loadNotifications();

            facebookAd = new NativeAdFacebook(this);
            facebookAd.setNativeAdRequestListener(new AdvertRowListener(facebookAd, "5facebook"));
            flurryAd = new NativeAdFlurry(this);
            flurryAd.setNativeAdRequestListener(new AdvertRowListener(flurryAd, "5flurry"));

            // Stored as milliseconds since the epoch.
            new Settings(this).setLastRunTime(Calendar.getInstance().getTime().getTime());
        } catch (Exception e) {
            Logger.err("Error opening Notification Screen", e);
        }
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    /**
     * Fetches the notifications off the UI thread; the adapter then reloads what was stored. A
     * failed fetch leaves the stored list as it was.
     */
    public void loadNotifications() {
        // Turned on here as well, so a load started in code shows the spinner too, not just a
        // pull.
        refreshLayout.setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient apiClient = new ApiClient(activity);
                    // Stays empty when there is no signed-in profile.
                    String userId = "";
                    if (apiClient.getUserProfile() != null)
                        userId = apiClient.getUserProfile().getUser_id();
                    apiClient.getNotifications("0", userId, "20", "0");
                } catch (Exception e) {
                    Logger.err(e);
                }
                // Reached whether the fetch returned or threw an Exception, so the spinner is
                // switched off either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        notificationAdapter.reload();
                    }
                });
            }
        }).start();
    }

    /**
     * Adds one advert row, built from the loaded ad's view, that the adapter registers with the ad
     * by its content type.
     */
    class AdvertRowListener implements NativeAdRequestListener {

        /**
         * The content type also serves as object_id, so rows from the two sources stay apart.
         */
        NativeAd nativeAd;
        String contentType;

        AdvertRowListener(NativeAd nativeAd, String contentType) {
            this.nativeAd = nativeAd;
            this.contentType = contentType;
        }

        @Override
        public void onNativeRequestSuccess() {
            try {
                NativeAdvert advert = nativeAd.getNativeAdvert();
                JsonObject row = new JsonObject();
                // These keys must match the names Gson maps onto Notification's fields, or those
                // fields stay unset.
                row.addProperty("object_type", Notification.ObjectType.ADVERT);
                row.addProperty("content_type", contentType);
                row.addProperty("object_id", contentType);
                row.addProperty("title", advert.getTitle());
                row.addProperty("content", advert.getDescription());
                row.addProperty("image_url", advert.getImage_url());
                // The ad's call-to-action text goes in object_event.
                row.addProperty("object_event", advert.getCta_text());
                // Plain Gson: the row is not saved, so a refresh never drops it.
                adverts.add(new Gson().fromJson(row, Notification.class));
                notificationAdapter.reload();
            } catch (Exception e) {
                Logger.err(e);
            }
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
}
