/*
 * Runs the app's main screen: it sizes story tiles from the display, builds a two-page pager of
 * latest stories and comments under a sliding tab strip, and wires the header fragment's search,
 * notification, profile and category controls. Tile sizes, the selected category and a few flags
 * live in static fields, so other code reads them without an instance. onCreate computes
 * dimensions first, then builds the pager, then loads categories, either from local storage or
 * from the API on a background thread. Picking a category stores its id and refreshes both pages.
 * Dialog button callbacks handle the forced-upgrade prompt and an invite prompt.
 */
package ng.amebo;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ng.amebo.ads.AdManager;
import ng.amebo.api.ApiClient;
import ng.amebo.util.Logger;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.data.StoryCategory;
import ng.amebo.data.StoryCategoryAdapter;
import ng.amebo.fragments.CommentsFragment;
import ng.amebo.fragments.HeaderBarFragment;
import ng.amebo.fragments.LatestStoriesFragment;
import ng.amebo.fragments.LoadingFragment;
import ng.amebo.fragments.NotifyDialogFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.SlidingTabLayout;
import ng.amebo.library.Validator;
import ng.amebo.push.AlarmReceiver;
import ng.amebo.screens.InviteScreen;
import ng.amebo.screens.NotificationScreen;
import ng.amebo.screens.SearchScreen;
import ng.amebo.screens.UserSummaryScreen;

public class MainActivity extends AppActivity implements ISimpleDialogListener {

    /**
     * Static and volatile, so these sizes are shared by every instance and visible across threads;
     * they are recomputed by setButtonDimensions and initializeMain.
     */
    public static volatile int halfScreenWidth = 0;
    public static volatile int tabHeight = 0;
    /**
     * Kept private and exposed only through getStoryWidth and getStoryHeight, so only this class
     * writes it.
     */
    private static volatile int storyWidth = 0;
    private static volatile int storyHeight = 0;
    public static int columnCount = 0;
    public static int columnGap = 0;

    public static volatile int screenWidth = 0;
    /**
     * Stays 1 on phones; on tablets it is set once per start by setButtonDimensions until onStop
     * clears scaleApplied.
     */
    static float scaleFactor = 1f;
    static boolean scaleApplied = false;

    /**
     * Id of the selected story category; "0" until the user picks one, and reset to "0" in
     * onDestroy.
     */
    public static String categoryId = "0";

    public static LoadingFragment loadingFragment = null;
    public static android.widget.TextView statusText = null;

    public static boolean isTablet = false;

    public static volatile int initCounter = 0;

    ViewPager pager;
    TabPagerAdapter pagerAdapter;

    private SlidingTabLayout tabLayout;

    /**
     * Self reference used inside the anonymous listeners and runnables below.
     */
    public MainActivity activity = null;

    HeaderBarFragment headerFragment = null;

    public static AdManager adManager = null;

    /**
     * Set by onResume when the rate prompt is due; this class never clears it.
     */
    public static volatile boolean showRateDialog = false;


    /**
     * Steps run inside one try, so a failure skips every later step, yet initCounter is still
     * reset and the last run time is still saved. The header fragment must be found before
     * initNewsCategory, which dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);

            this.activity = this;
            // Computes tile dimensions before the pager and its fragments are built.
            initializeMain(this);

            // Locate the ViewPager
            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);

            tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.setDividerColors(0xFFFFFF);
            tabLayout.setSelectedIndicatorColors(0xFFD40000);
            tabLayout.setTitleColorStateList(getResources().getColorStateList(R.color.sliding_tab_color));

            tabLayout.setFittingChildren(true);
            tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);

            tabLayout.setViewPager(pager);

            FragmentManager mgr = getSupportFragmentManager();
            loadingFragment = (LoadingFragment) mgr.findFragmentById(R.id.loading_frag);
            headerFragment = (HeaderBarFragment) mgr.findFragmentById(R.id.header_frag);

            headerFragment.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, SearchScreen.class);
                    activity.startActivity(i);
                }
            });
            headerFragment.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, NotificationScreen.class);
                    activity.startActivity(i);
                }
            });
            headerFragment.profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, UserSummaryScreen.class);
                    activity.startActivity(i);
                }
            });
            initNewsCategory(true);

            adManager = new AdManager(this);
            adManager.loadAds();

            Stats stats = new Stats(activity);

            // The notify dialog appears only while the skip-signup count is 0 or 1, for example 1
            // shows it and 2 does not.
            if(stats.getSkip_signup() <= 1) {
                NotifyDialogFragment notifyFrag = new NotifyDialogFragment();
                notifyFrag.show(activity.getSupportFragmentManager(), "notify");
            }

            // Runs on every create; rescheduling with the same pending intent replaces the earlier
            // alarm rather than adding one.
            enableAlarmIntent();

        }catch(Exception e){
            Logger.err(e);
        }
        initCounter = 0;

        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        Settings settings = new Settings(this);
        // Stores the current time in milliseconds as the last run time, even when setup above
        // failed.
        settings.setLastRunTime(today.getTime());
    }

    /**
     * The category button toggles the list. Categories come from local storage; when none are
     * stored, they are fetched first and the view is built afterwards.
     */
    public void initNewsCategory(boolean regularLoading){
        headerFragment.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCategoryView();
            }
        });

        List<StoryCategory> allCategories = StoryCategory.listAll(StoryCategory.class);
        if(allCategories == null || allCategories.isEmpty()){
            // The network fetch runs off the UI thread; loadCategoryView is posted back to the UI
            // thread because it touches views. If the fetch throws, the view is not built.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApiClient apiClient = new ApiClient(activity);
                        apiClient.getNewsCategories();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadCategoryView();
                            }
                        });
                    }catch(Exception e){
                        Logger.err(e);
                    }
                }
            }).start();
        }else{
            loadCategoryView();
        }
    }

    /**
     * Shows the category bar and fills its list. Each pick updates the header title and icon,
     * closes the list, stores the category id and refreshes both pages.
     */
    public void loadCategoryView(){
        try {
            final StoryCategoryAdapter adapter = new StoryCategoryAdapter(activity);

            headerFragment.categoryBar.setVisibility(View.VISIBLE);
            LayoutTransition lt = new LayoutTransition();
            headerFragment.categoryList.setLayoutTransition(lt);
            headerFragment.categoryList.setAdapter(adapter);

            headerFragment.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StoryCategory category = (StoryCategory) adapter.getItem(position);
                    headerFragment.categoryTitle.setText(category.getTitle());
                    // Icon size is 20 dp converted to pixels, used as both width and height.
                    int dim = (int) Validator.convertDpToPixel(20f, activity);
                    // Icon values beginning with "http" are loaded remotely; any other value is
                    // treated as a bundled resource name.
                    if(category.getIcon_url().startsWith("http"))
                        Glide.with(headerFragment).load(category.getIcon_url()).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().override(dim, dim).into(headerFragment.categoryIcon);
                    else{
                        // Bundled icon: resolve the drawable id by its field name
                        Class<Attrs.IconResources> res = Attrs.IconResources.class;
                        try {
                            // The ".png" suffix is stripped and the rest is looked up as a public
                            // static field, so a value like "sports.png" resolves the field
                            // sports. If no such field exists, the exception is printed and the
                            // icon stays unchanged.
                            Field field = res.getField(category.getIcon_url().replace(".png", ""));
                            // The field is static, so getInt takes null for the instance.
                            int drawableId = field.getInt(null);
                            headerFragment.categoryIcon.setImageDrawable(getResources().getDrawable(drawableId));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The list was visible for the click, so this toggle hides it.
                    resetCategoryView();

                    categoryId = category.getCategory_id();

                    // getItem returns the cached instances, which instantiateItem keeps to the
                    // fragments the pager shows, also those restored with a recreated activity.
                    LatestStoriesFragment latestFragment = (LatestStoriesFragment) pagerAdapter.getItem(0);
                    CommentsFragment commentsFragment = (CommentsFragment) pagerAdapter.getItem(1);

                    // Both pages refresh after categoryId is set, so they load with the new
                    // category.
                    latestFragment.onRefresh();
                    commentsFragment.onRefresh();

                }
            });
        }catch(Exception e){
            Logger.err(e);
        }
    }

    /**
     * Toggles the category list: a visible list is hidden, and a hidden one fades in from
     * transparent to opaque over 200 ms.
     */
    public void resetCategoryView(){
        // Guards against calls after onDestroy has cleared headerFragment.
        if(headerFragment == null || headerFragment.categoryList == null)
            return;
        if(headerFragment.categoryList.getVisibility() == View.VISIBLE) {
            headerFragment.categoryList.setVisibility(View.GONE);
        }else{
            headerFragment.categoryList.setAlpha(0f);
            headerFragment.categoryList.setVisibility(View.VISIBLE);
            headerFragment.categoryList.animate()
                    .alpha(1f)
                    .setDuration(200);
        }
        headerFragment.categoryList.invalidate();
    }

    public static int getStoryHeight(){ return storyHeight; }

    public static int getStoryWidth(){ return storyWidth; }


    /**
     * Derives the tile grid from the screen width in dp. Example, phone at 360 dp with scaleFactor
     * 1: 360 / 150 = 2.4, truncated to 2 columns, and (360 - 20) / 2 = 170 dp per tile before
     * conversion.
     */
    public static void setButtonDimensions(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidthDp = dm.widthPixels / dm.density;
        screenWidth = dm.widthPixels;
        // On a tablet the scale is computed once, for example 800 dp gives 800 / 300 = 2.67, so
        // the nominal tile width is (int)(150 * 2.67) = 400 dp.
        if(isTablet && !scaleApplied) {
            scaleFactor = screenWidthDp / 300f;
            scaleApplied = true;
        }
        storyWidth = Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, (screenWidthDp - 20f) / (int) (screenWidthDp / (int)(150f * scaleFactor)));

        // Tiles are 90 percent as tall as they are wide, for example 340 gives 306.
        storyHeight = (int) (storyWidth * .9);

        columnCount = (dm.widthPixels / storyWidth);
        // Leftover width is split into gaps before, between and after the columns. Example: 720 px
        // wide with 340 px tiles gives 2 columns and (720 - 680) / 3 = 13 px per gap.
        columnGap = (dm.widthPixels - (storyWidth * columnCount)) / (columnCount + 1);

        halfScreenWidth = screenWidth / 2;
        tabHeight = Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 40f);
    }

    /**
     * True only for a LARGE or XLARGE screen whose density is one of the five listed values; any
     * other density, such as 480, returns false even on a large screen.
     */
    public static boolean isTabletDevice(Context context) {
        // A tablet has a LARGE or XLARGE generalized screen size
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // ...and one of the listed generalized densities
        if (large || xlarge) {
            // Requires an Activity as the context; any other context throws here, and
            // initializeMain catches it.
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160, DENSITY_TV=213, DENSITY_XHIGH=320
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }

    /**
     * Schedules the AlarmReceiver service to fire now and then about every hour, waking the
     * device. FLAG_UPDATE_CURRENT reuses the same pending intent with request code 0.
     */
    public void enableAlarmIntent(){
        try {
            Calendar calendar = Calendar.getInstance();
            Intent i = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        }catch(Exception e){
            Logger.err(e);
        }
    }

    /**
     * The tile width only grows: a newly computed width larger than the stored button width
     * replaces it, otherwise the stored width wins. Height, half width and tab height are then
     * recomputed from the result.
     */
    public static void initializeMain(AppActivity context){
        try {
            isTablet = isTabletDevice(context);

            MainActivity.setButtonDimensions(context);

            Settings settings = new Settings(context);
            if (MainActivity.storyWidth > settings.getButtonWidth())
                settings.setButtonWidth(MainActivity.storyWidth);
            // Example: computed 300 with stored 340 keeps 340; computed 360 stores and uses 360.
            MainActivity.storyWidth = settings.getButtonWidth();
            MainActivity.storyHeight = (int) (MainActivity.storyWidth * .9);
            MainActivity.halfScreenWidth = MainActivity.screenWidth / 2;
            MainActivity.tabHeight = Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 40f);
            ApiClient apiClient = new ApiClient(context);
            apiClient.registerReadStory(true);
        }catch(Exception e){
            Logger.err(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes sizes from the new screen width, for example after rotation; the tablet scale
        // stays as first computed.
        MainActivity.setButtonDimensions(this);
    }

    @Override
    public void onStop(){
        try {
            super.onStop();
            // Clearing the flag lets the next setButtonDimensions call recompute the tablet scale.
            scaleApplied = false;
        }catch(Exception e){
            Logger.err(e);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Settings settings = new Settings(this);
        if(settings.isRateApp()) {
            Stats stats = new Stats(activity);
            // The rate prompt is flagged at every positive multiple of ten posts read: 20 sets it,
            // while 0 and 25 do not.
            if ((stats.getTotal_posts_read() % 10 == 0) && stats.getTotal_posts_read() > 0) {
                showRateDialog = true;
            }
        }
    }


    /**
     * Shows a blocking upgrade dialog whose request code 88 is handled by the button callbacks
     * below. The context must be a FragmentActivity.
     */
    public static void upgradeApp(Context context){
        SimpleDialogFragment.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
                .setTitle("UPGRADE")
                .setMessage("APP UPGRADE IS REQUIRED. PLEASE UPGRADE NOW.")
                .setPositiveButtonText("OK")
                .setRequestCode(88)
                .setTag("UPGRADE")
                .show();

    }


    /**
     * Supplies the two pages and keeps one instance of each, so loadCategoryView can reach the
     * live fragments through getItem.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        LatestStoriesFragment latestFragment = null;
        CommentsFragment commentsFragment = null;

        int pageCount = 2;

        String tabTitles[] = new String[] {"LATEST", "COMMENTS" };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount(){
            return pageCount;
        }

        /**
         * Creates each fragment lazily and returns the cached one afterwards; any position other
         * than 1 returns the latest-stories page.
         */
        @Override
        public Fragment getItem(int position){
            Fragment f = null;
            switch(position){
                case 0:
                    if(latestFragment == null)
                        latestFragment = LatestStoriesFragment.newInstance();
                    f = latestFragment;
                    break;
                case 1:
                    if(commentsFragment == null)
                        commentsFragment = CommentsFragment.newInstance();
                    f = commentsFragment;
                    break;
                default:
                    if(latestFragment == null)
                        latestFragment = LatestStoriesFragment.newInstance();
                    f = latestFragment;
            }

            return f;
        }

        /**
         * Replaces the cached references with the instance the fragment manager actually attached.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // After a recreation the fragment manager hands back the restored page, not getItem's.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if(position == 1)
                commentsFragment = (CommentsFragment) f;
            else
                latestFragment = (LatestStoriesFragment) f;
            return f;
        }

        /**
         * Valid only for positions 0 and 1, which matches getCount.
         */
        @Override
        public CharSequence getPageTitle(int position){
            return tabTitles[position];
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Drops view and fragment references and resets the shared loadingFragment and categoryId, so
     * a new instance starts on category "0".
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        this.headerFragment = null;
        this.pager = null;
        this.pagerAdapter = null;
        this.tabLayout = null;
        this.loadingFragment = null;
        this.categoryId = "0";

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // For the upgrade dialog, opens the upgrade page in a viewer and closes this screen.
        if (requestCode == 88) {
            String APP_STORE_PAGE = "http://storyapp.example/api/" + ApiClient.upgradePage;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_PAGE));
            startActivity(i);
            finish();
        }else if(requestCode == 99){
            // The invite screen opens after a 100 ms delay, and the action is reported to
            // analytics right away.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, InviteScreen.class);
                    startActivity(i);
                }
            }, 100);

            activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory, "Open Invite Screen");
        }
    }

    /**
     * Dismissing the upgrade dialog with the negative button also opens the upgrade page and
     * closes this screen.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if(requestCode == 88) {
            String APP_STORE_PAGE = "http://storyapp.example/api/" + ApiClient.upgradePage;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_STORE_PAGE));
            startActivity(i);
            finish();
        }
    }

    /**
     * Neutral clicks are ignored for every request code.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
