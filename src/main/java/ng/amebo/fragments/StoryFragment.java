/*
 * Shows one story inside the story screen and chooses how from the story's content type: an
 * embedded WebView for the AMP and web types, an external browser for the browser type, or
 * otherwise a native layout with title, text, photo, media buttons, an image grid and a share bar.
 * The story comes from StoryScreen.currentStory in onCreate or from setStory, and createView is
 * the one routine that both onCreateView and setStory use to build the content. In native mode
 * loadNativeView binds the views and calls loadView, which fills them and may call loadUrlAction
 * and loadImages; both of those append to layouts that loadView empties first. Analytics events
 * are sent on open, share, media and close actions, and StoryScreen's static commentMode flag is
 * set when the comment fragment replaces this one and cleared again in onResume.
 */
package ng.amebo.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.reflect.Method;
import java.net.URL;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.data.Photo;
import ng.amebo.data.Story;
import ng.amebo.data.StoryImageAdapter;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.Base36Encoder;
import ng.amebo.library.CachingWebViewClient;
import ng.amebo.library.StringUtils;
import ng.amebo.screens.StoryScreen;
import ng.amebo.screens.WebviewScreen;
import ng.amebo.util.Logger;

/**
 * View fields are looked up again on every createView call and cleared in onDestroy. The anonymous
 * listeners read the story field when clicked, not when created, so after a setStory they act on
 * the new story.
 */
public class StoryFragment extends Fragment
{

    /**
     * Reference to this fragment that the anonymous listeners use to reach the host activity;
     * onDestroy sets it to null along with the other fields.
     */
    StoryFragment self = null;
    Story story = null;
    /**
     * Holds the bitmap that the Glide callback in loadView delivers for the story photo, just
     * before it is put into storyImage.
     */
    Bitmap photoBitmap = null;
    RelativeLayout nativeLayout;
    LinearLayout webLayout;
    WebView webView;
    ProgressBar progressBar;
    LinearLayout actionButtonLayout;
    LinearLayout storyImagesLayout;
    LinearLayout commentLayout;
    GridView imagesGrid;
    ScrollView scrollView;
    TextView commentCount;
    TextView storyTitle;
    TextView storySourceTime;
    TextView storyContentPart1;
    TextView storyContentPart2;
    TextView viewOriginal;
    ImageView contentTypeImage;
    ImageView storyImage;
    /**
     * Inflated layout kept by onCreateView so that setStory can rebuild the same view tree; while
     * it is null, setStory only stores the story.
     */
    View rootView = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        self = this;
        // Keeps the soft keyboard hidden when the host window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The story is read from StoryScreen's static currentStory, so that field must be set
        // before this fragment is created; setStory can replace it later.
        story = StoryScreen.currentStory;
        ApiClient apiClient = new ApiClient(self.getActivity());
        // Called once for every onCreate, so a recreated fragment calls registerReadStory again;
        // the false argument is passed as it stands.
        apiClient.registerReadStory(false);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

    }


    public void setStory(Story m_story)
    {

        story = m_story;

        try
        {

            // Before onCreateView has run there are no views to fill, so the story is only stored
            // and onCreateView builds the content with it later.
            if (rootView != null)
            {
                createView(rootView);
                rootView.invalidate();
            }

        } catch (Exception e)
        {
            // A failure during the rebuild is printed and swallowed, and whatever had already been
            // set up stays on screen.
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.story_fragment, container, false);

        return createView(rootView);
    }


    public View createView(View myView)
    {

        try
        {

            nativeLayout = (RelativeLayout) myView.findViewById(R.id.nativeLayout);
            webLayout = (LinearLayout) myView.findViewById(R.id.webLayout);


            // share button on top bar
            ContentBarFragment contentBar = (ContentBarFragment) StoryScreen.instance.getSupportFragmentManager().findFragmentById(R.id.content_frag);
            // The top-bar share button belongs to ContentBarFragment in StoryScreen, outside this
            // fragment; its listener is replaced on every createView.
            contentBar.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    ShareDialogFragment.show(self.getActivity(), story);

                }
            });


            // Content types are matched exactly and case-sensitively, and a null or unknown type
            // falls through to the native layout. AMP_VIEW passes a null URL so that loadWebView
            // renders the story's inline AMP HTML.
            if (story.getContent_type()!=null && story.getContent_type().equals("AMP_VIEW"))
            {
                webLayout.setVisibility(View.VISIBLE);
                myView = loadWebView(myView, null);
            }
            else if (story.getContent_type()!=null && story.getContent_type().equals("AMP_WEB_VIEW"))
            {
                webLayout.setVisibility(View.VISIBLE);
                // The story id must parse as a decimal long and is base-36 encoded into the AMP
                // reading path; a non-numeric id throws NumberFormatException, the catch below
                // handles it, and no page is loaded.
                String ampUrl = "http://storyapp.example/read_amp/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));
                myView = loadWebView(myView, ampUrl);
            }
            else if (story.getContent_type()!=null && story.getContent_type().equals("WEB_VIEW"))
            {
                webLayout.setVisibility(View.VISIBLE);
                String title = "http://storyapp.example/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));
                // WEB_VIEW loads the story's own URL directly in the embedded WebView.
                myView = loadWebView(myView, story.getStory_url());
            }
            else if (story.getContent_type()!=null && story.getContent_type().equals("BROWSER_VIEW"))
            {
                // BROWSER_VIEW hands the URL to an external app, records the event and then
                // finishes the host activity, so the story screen does not stay open behind the
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(story.getStory_url()));
                startActivity(intent);
                ((AppActivity) self.getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Browser View - " + story.getSource(), story.getTitle(), 0l);
                self.getActivity().finish();
            }
            else
            {
                nativeLayout.setVisibility(View.VISIBLE);
                myView = loadNativeView(myView);
            }

        } catch (Exception e)
        {
            // Exceptions here, including those from a null story, are printed, and the view is
            // returned as far as it had been set up.
            e.printStackTrace();
        }
        return myView;
    }


    public View loadWebView(View myView, String url)
    {

        // progressBar and webView are looked up in the given view on every call, so a rebuild
        // through setStory reconfigures the same WebView.
        progressBar = (ProgressBar) myView.findViewById(R.id.progressBar);

        webView = (WebView) myView.findViewById(R.id.webView);
        // The caching client gets the progress bar, and the chrome client below also updates it,
        // so both work on the same ProgressBar.
        webView.setWebViewClient(new CachingWebViewClient(progressBar));
        WebSettings webSettings = webView.getSettings();

        // JavaScript, the web database and DOM storage are enabled for the AMP and web pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

            /* zoom */
        webSettings.setSupportZoom(true);
        // With a wide viewport and overview mode, pages are laid out at their declared width and
        // first shown zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        //Hide the zoom controls for HONEYCOMB+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On API 11 and later, built-in pinch zoom stays enabled but the on-screen zoom
            // buttons are hidden.
            webSettings.setDisplayZoomControls(false);
        }
        else
        {
            try
            {
                //Below API 11, try to hide the controls via reflection
                Method getControls = null;
                // Older WebViews reach their zoom buttons through a method looked up by name; if
                // the lookup or the call fails, the exception is logged and the buttons stay
                // visible.
                getControls = webView.getClass().getMethod("getZoomButtonsController");

                final ZoomButtonsController zoomCtrl = (ZoomButtonsController) getControls.invoke(webView);
                zoomCtrl.setVisible(false);
                zoomCtrl.getZoomControls().setVisibility(View.GONE);
            } catch (Exception e)
            {
                Logger.err(e);
            }
        }

        // Steps the zoom out once from the current scale, right after setup.
        webView.zoomOut();

        webView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int progress)
            {

                // onDestroy sets progressBar to null while a page can still be reporting progress,
                // so the update is skipped once it is gone.
                if (progressBar != null)
                    progressBar.setProgress(progress);
            }
        });


        // A null URL means inline content: the story's AMP HTML is loaded with no base URL, so
        // relative links in it have no page address to resolve against.
        if (url != null)
            webView.loadUrl(url);

        else
            webView.loadDataWithBaseURL(null, story.getContent_amp(), "text/html", "utf-8", null);


        return myView;
    }


    public View loadNativeView(View myView)
    {

        try
        {
            scrollView = (ScrollView) myView.findViewById(R.id.scrollView);
            // The scroll view stays hidden until loadView finds a non-null story, so a missing
            // story leaves the native layout empty.
            scrollView.setVisibility(View.GONE);
            storyTitle = (TextView) myView.findViewById(R.id.storyTitle);
            storySourceTime = (TextView) myView.findViewById(R.id.storySourceTime);
            storyContentPart1 = (TextView) myView.findViewById(R.id.storyContent1);
            storyContentPart2 = (TextView) myView.findViewById(R.id.storyContent2);
            commentCount = (TextView) myView.findViewById(R.id.txtCommentCount);
            viewOriginal = (TextView) myView.findViewById(R.id.viewOriginal);
            contentTypeImage = (ImageView) myView.findViewById(R.id.contentTypeImage);
            storyImage = (ImageView) myView.findViewById(R.id.storyImage);
            commentLayout = (LinearLayout) myView.findViewById(R.id.commentLayout);
            actionButtonLayout = (LinearLayout) myView.findViewById(R.id.actionButtonLayout);
            storyImagesLayout = (LinearLayout) myView.findViewById(R.id.storyImagesLayout);

            // loadView relies on every view looked up above. If a lookup returned null, its first
            // setter would throw and its catch would skip the rest of the fill.
            loadView();

            // send event to analytics tracker
            if (getActivity() != null)
            {
                ((AppActivity) getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Open - " + story.getSource(), story.getTitle(), 0l);
            }

        } catch (Exception e)
        {

            // Only logged; the view is still returned, so the screen shows whatever had been
            // filled in.
            Logger.err(e);
        }

        return myView;
    }

    public void loadView()
    {
        try
        {

            if (story != null)
            {

                // The null check lets loadView run even when scrollView has not been looked up
                // yet.
                if (scrollView != null)
                    scrollView.setVisibility(View.VISIBLE);

                storyTitle.setText(story.getTitle());
                storyTitle.requestFocus();
                // The source name and the time text that StringUtils.getTimeString makes from the
                // datestamp are joined with " . ".
                storySourceTime.setText(story.getSource() + " . " + StringUtils.getTimeString(story.getDatestamp()));

                String storyContent = story.getContent();
                // The content is split with a size of 180. Only the first two parts are displayed,
                // each trimmed; later parts are not shown, and an empty result leaves both text
                // views unchanged.
                String[] storyParts = StringUtils.splitTextBySize(storyContent, 180);

                if (storyParts.length > 0)
                {

                    storyContentPart1.setText(storyParts[0].trim());

                    if (storyParts.length > 1)
                    {
                        storyContent = storyParts[1];
                        storyContent = storyContent.trim();
                        storyContentPart2.setText(storyContent.trim());
                    }

                }

                // Singular only for exactly one: 1 gives "1 comment", while 0 gives "0 comments"
                // and 5 gives "5 comments".
                if(story.getTotal_comments() == 1)
                    commentCount.setText(story.getTotal_comments() + " comment");
                else
                    commentCount.setText(story.getTotal_comments() + " comments");

                viewOriginal.setClickable(true);
                viewOriginal.setMovementMethod(LinkMovementMethod.getInstance());
                // The label is wrapped in an anchor to the story URL and rendered through
                // Html.fromHtml; the click listener below also opens that URL in WebviewScreen.
                String viewText = "<a href='" + story.getStory_url() +"'>" + " " + "View Original Article" +" </a>";
                viewOriginal.setText(Html.fromHtml(viewText));
                viewOriginal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // CLEAR_TOP closes any screens above an existing WebviewScreen in the task
                        // before it shows the new URL.
                        Intent intent = new Intent(self.getActivity(), WebviewScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", story.getStory_url());
                        startActivity(intent);
                        ((AppActivity) self.getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "View Original Article - " + story.getSource(), story.getTitle(), 0l);
                    }
                });

                // The text icon is the default and is kept for any id that matches none of the
                // cases below.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.text);

                // Ids are trimmed and compared ignoring case: "1" to "4" choose the text, video,
                // audio and pictures icons. A null id throws here, and the catch at the end of
                // this method skips the rest of the setup.
                if (story.getContent_type_id().trim().equalsIgnoreCase("1"))
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.text);
                else if (story.getContent_type_id().trim().equalsIgnoreCase("2"))
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.video);
                else if (story.getContent_type_id().trim().equalsIgnoreCase("3"))
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
                else if (story.getContent_type_id().trim().equalsIgnoreCase("4"))
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pictures);


                contentTypeImage.setImageBitmap(bmp);

                storyImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // The full-size view gets the raw photo_url, while the thumbnail below is
                        // loaded from the same value with ApiClient's photo prefix added.
                        Intent intent = new Intent(self.getActivity(), WebviewScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setType("image/*");
                        intent.putExtra("url", story.getPhoto_url());
                        startActivity(intent);
                        ((AppActivity) self.getActivity()).getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Open Image");
                    }

                });


                // Only a non-empty photo URL is loaded, with the prefix from GET_PHOTO() in front;
                // otherwise the image view is removed from the layout.
                if(story.getPhoto_url()!= null && story.getPhoto_url().length() > 0)
                {

                    ApiClient apc = new ApiClient(self.getActivity());
                    String photoStr = apc.GET_PHOTO() + story.getPhoto_url();

                    // Glide loads in the background and calls onResourceReady later, when
                    // onDestroy may already have cleared storyImage, hence the null check. SOURCE
                    // caching keeps the original download on disk.
                    Glide.with(getActivity())
                        .load(photoStr)
                        .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            photoBitmap = resource;
                            if (photoBitmap != null && storyImage != null)
                                storyImage.setImageBitmap(photoBitmap);
                        }
                    });
                }
                else
                    storyImage.setVisibility(View.GONE);


                // on click on comment layout goto comments
                commentLayout.setClickable(true);

                // Puts StoryScreen's shared comment fragment into fragment_holder in place of this
                // one, under its simple class name as tag.
                commentLayout.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        try
                        {
                            FragmentManager fManager = StoryScreen.instance.getSupportFragmentManager();
                            FragmentTransaction transaction = fManager.beginTransaction();
                            String fragmentTag = StoryScreen.commentFragment.getClass().getSimpleName();
                            transaction.replace(R.id.fragment_holder, StoryScreen.commentFragment, fragmentTag);
                            transaction.commit();
                            // Set once the transaction is committed; onResume sets it back to
                            // false when this fragment is shown again.
                            StoryScreen.commentMode = true;

                        } catch (Exception e)
                        {
                            Logger.err(e);
                        }

                    }
                });


                // The buttons and grid of a story shown before in this view are removed first.
                actionButtonLayout.removeAllViews();
                storyImagesLayout.removeAllViews();

                // A video button is added for type "2" or for any video URL longer than 4
                // characters. A null video or audio URL adds no button.
                if (story.getContent_type_id().equalsIgnoreCase("2") || (story.getVideo_url() != null && story.getVideo_url().length() > 4))
                    loadUrlAction("Watch Video", story.getVideo_url());

                // The video and audio checks are separate, so one story can get both buttons. The
                // picture grid is chained to the audio check, so a type "4" story gets the grid
                // only when it has no audio URL longer than 4 characters.
                if (story.getContent_type_id().equalsIgnoreCase("3") || (story.getAudio_url() != null && story.getAudio_url().length() > 4))
                    loadUrlAction("Play Audio", story.getAudio_url());

                else if (story.getContent_type_id().equalsIgnoreCase("4"))
                    loadImages();


                // The share bar is a child fragment inside story_fragment, found through the child
                // fragment manager; its four buttons get new listeners on every loadView.
                ShareBarFragment shareBar = (ShareBarFragment) getChildFragmentManager().findFragmentById(R.id.share_frag);

                shareBar.facebookButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Titles longer than 100 characters are cut: a 120-character title keeps
                        // its first 96 characters, passes through StringUtils.truncateWord and
                        // gets an ellipsis and the hashtag. A title of exactly 100 characters is
                        // kept whole and only gets the hashtag.
                        int titleLength = story.getTitle().length();
                        String shareTitle = "";
                        // The short link is the base-36 form of the numeric story id, made the
                        // same way for every share button.
                        String shortUrl = "http://storyapp.example/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));

                        if (titleLength > 100)
                        {
                            shareTitle = StringUtils.truncateWord(story.getTitle().substring(0, 96)) + "... #StoryApp";
                        }
                        else
                            shareTitle = story.getTitle() + " #StoryApp";


                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(shareTitle)
                                .setContentUrl(Uri.parse(shortUrl))
                                .setImageUrl(Uri.parse(story.getPhoto_url()))
                                .build();


                        ShareDialog.show(self, content);

                        // send event to analytics tracker
                        ((AppActivity) self.getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Share Facebook - " + story.getSource(), story.getTitle(), 0l);

                    }

                });

                shareBar.whatsappButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        try
                        {
                            String shortUrl = "http://storyapp.example/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, story.getTitle() + " " + shortUrl);
                            sendIntent.setType("text/plain");
                            // Limiting the intent to WhatsApp's package makes startActivity throw
                            // when WhatsApp is not installed, and the catch turns that into a
                            // toast.
                            sendIntent.setPackage("com.whatsapp");

                            startActivity(sendIntent);

                            // send event to analytics tracker
                            if (getActivity() != null)
                            {
                                ((AppActivity) getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Share WhatsApp - " + story.getSource(), story.getTitle(), 0l);
                            }

                        } catch (Exception e)
                        {

                            Toast.makeText(self.getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

                shareBar.twitterButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        int titleLength = story.getTitle().length();
                        String shareTitle = "";
                        String shortUrl = "http://storyapp.example/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));

                        // Same cut at 100 characters as the Facebook share, with a different
                        // hashtag.
                        if (titleLength > 100)
                            shareTitle = StringUtils.truncateWord(story.getTitle().substring(0, 96)) + "... #GetStoryApp";
                        else
                            shareTitle = story.getTitle() + " #GetStoryApp";


                        Uri photoUri = Uri.parse(story.getPhoto_url());

                        // If the short link cannot be parsed, myUrl becomes null and the tweet is
                        // composed without a link.
                        URL myUrl;
                        try {
                            myUrl = new URL(shortUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            myUrl = null;
                        }

                        // Opens the composer with the title, the link and the raw photo URI
                        // together.
                        new TweetComposer.Builder(getContext()).text(shareTitle).url(myUrl).image(photoUri) .show();

                        if (getActivity() != null)
                        {
                            ((AppActivity) getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Share Twitter - " + story.getSource(), story.getTitle(), 0l);
                        }

                    }

                });

                shareBar.shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        String shortUrl = "http://storyapp.example/" + Base36Encoder.encode(Long.parseLong(story.getStory_id()));

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, story.getTitle() + " " + shortUrl);
                        sendIntent.setType("text/plain");
                        // The chooser lets the user pick any app that accepts plain text, with the
                        // title from R.string.share.
                        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
                    }

                });

            }

        } catch (Exception e)
        {

            Logger.err(e);
        }

    }


    public void loadUrlAction(final String actionLabel , final String url)
    {

        try
        {

            // The action buttons are built in code and appended to actionButtonLayout. Each call
            // adds another button; loadView removes them before a story is shown again.
            Button button = new Button(getActivity());

            Drawable background = getResources().getDrawable(R.drawable.selector_action_button);

            // ColorStateList uses the first row that matches: a pressed or focused button gets
            // black text, and any other state matches a negated row and gets white text.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed}, // pressed
                    new int[] { android.R.attr.state_focused}, // focused
                    new int[] { -android.R.attr.state_pressed}, // not pressed
                    new int[] { -android.R.attr.state_focused}  // not focused
            };

            int[] colors = new int[] {
                    Color.BLACK,
                    Color.BLACK,
                    Color.WHITE,
                    Color.WHITE
            };

            ColorStateList textColors = new ColorStateList(states, colors);

            button.setBackgroundDrawable(background);
            button.setTextColor(textColors);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = 20;
            params.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(params);
            button.setText(actionLabel);
            // The view id is the URL's hash code; a null URL throws here, the outer catch logs it,
            // and no button is added.
            button.setId(url.hashCode());
            button.setPadding(5, 5, 5, 5);

            button.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    try
                    {

                        // Only URLs starting with "http" are opened; for any other value the
                        // button does nothing when clicked.
                        if (url != null && url.length() >= 4 && url.startsWith("http"))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);

                            if (getActivity() != null)
                            {
                                ((AppActivity) getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, actionLabel + " - " + story.getSource(), story.getTitle(), 0l);
                            }

                        }

                    } catch (Exception e)
                    {
                        Logger.err("Error LoadUrlAction", e);
                    }
                }

            });


            // Shown only once it holds a button, which makes the layout visible even if it started
            // out hidden.
            if (actionButtonLayout != null)
            {

                actionButtonLayout.addView(button);
                actionButtonLayout.setVisibility(View.VISIBLE);
                actionButtonLayout.invalidate();
            }


        } catch (Exception e)
        {
            Logger.err("", e);
        }

    }

    public void loadImages()
    {

        // The adapter is built from the story, and its allItems list sets both the grid cells and
        // the height calculation below.
        final StoryImageAdapter adapter = new StoryImageAdapter(getActivity(), story);

        imagesGrid = new GridView(getActivity());
        imagesGrid.setSmoothScrollbarEnabled(true);
        imagesGrid.setFastScrollEnabled(true);
        // Each column is 10 px narrower than MainActivity's story width; AUTO_FIT places as many
        // as fit, and uniform stretch spreads the leftover width between them.
        imagesGrid.setColumnWidth(MainActivity.getStoryWidth() - 10);
        imagesGrid.setNumColumns(GridView.AUTO_FIT);
        imagesGrid.setVerticalSpacing(6);
        imagesGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        imagesGrid.setGravity(Gravity.FILL);

        // This is the whole display width rather than the grid's own width, so columnCount is an
        // estimate of the count AUTO_FIT will choose.
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int columnCount = (w / (MainActivity.getStoryWidth() - 10));
        // Rows are the item count divided by the column count, rounded up. With a 1080 px
        // window and a story width of 360, 1080 / 350 gives 3 columns; 7 photos give 3 rows;
        // with a story height of 260 the grid is 3 * 250 + 10 = 760 px tall.
        int totalRows = ((adapter.allItems.size() + columnCount - 1) / columnCount);
        int gridH = (totalRows * (MainActivity.getStoryHeight() - 10)) + 10;

        // The grid gets a fixed height for all its rows, so every image shows inside the outer
        // scroll view instead of the grid scrolling on its own.
        AbsListView.LayoutParams glp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridH);
        imagesGrid.setLayoutParams(glp);
        imagesGrid.setAdapter(adapter);

        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {

                // Each photo opens full size in WebviewScreen, the same way the main story image
                // does.
                Photo pic = (Photo) adapter.getItem(pos);

                Intent intent = new Intent(self.getActivity(), WebviewScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("image/*");
                intent.putExtra("url", pic.getPhoto_url());
                startActivity(intent);

                if (getActivity() != null)
                {
                    ((AppActivity) getActivity()).getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Open Image");
                }

            }

        });

        if (storyImagesLayout != null)
        {

            storyImagesLayout.addView(imagesGrid);
        }

        // Scrolls back to the top after the grid is added, so the story opens at its title.
        scrollView.scrollTo(0, 0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        super.onConfigurationChanged(newConfig);

        // AUTO_FIT works the column count out again for the new width; the grid is relaid out and
        // its cells redrawn.
        if (imagesGrid != null)
        {

            imagesGrid.requestLayout();
            imagesGrid.invalidateViews();
        }

    }

    @Override
    public void onStop()
    {

        try
        {

            // A Close event is sent every time the fragment stops, including when another screen
            // covers it; a null story throws and is only logged.
            super.onStop();

            // send event to analytics tracker
            if (getActivity() != null)
            {
                ((AppActivity) getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Close", story.getTitle(), 0l);
            }
        } catch (Exception e)
        {
            Logger.err(e);
        }
    }

    @Override
    public void onPause()
    {

        try
        {

            // Only the superclass call, inside a catch that logs any failure.
            super.onPause();
        } catch (Exception e)
        {
            Logger.err(e);
        }
    }

    @Override
    public void onResume()
    {

        try
        {

            super.onResume();
            // Returning to this fragment, for example from the comment fragment, ends comment
            // mode.
            StoryScreen.commentMode = false;
        } catch (Exception e)
        {
            Logger.err("", e);
        }
    }


    @Override
    public void onDestroy()
    {

        super.onDestroy();

        // Every field is cleared so that late callbacks, such as Glide's or the WebView's
        // progress, find null views, and the destroyed views and the bitmap are no longer held by
        // this fragment.
        self = null;
        story = null;
        photoBitmap = null;
        nativeLayout = null;
        webLayout = null;
        webView = null;
        progressBar = null;
        actionButtonLayout = null;
        storyImagesLayout = null;
        commentLayout = null;
        imagesGrid = null;
        scrollView = null;
        commentCount = null;
        storyTitle = null;
        storySourceTime = null;
        storyContentPart1 = null;
        storyContentPart2 = null;
        viewOriginal = null;
        contentTypeImage = null;
        storyImage = null;
        rootView = null;

    }

}
