/*
 * Presents a dialog with four share buttons for one story: a Facebook link share, a WhatsApp text
 * intent, a Twitter composer with the story image, and the system chooser. show() stores the story
 * in the static field and in the fragment arguments, then shows the dialog. The dialog library
 * calls build(), which inflates the button layout and attaches one click listener per button. Each
 * listener builds a link whose path is the numeric story id in base 36, passes the title and link
 * to its target and then dismisses the dialog.
 */
package ng.amebo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.URL;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.data.Story;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.Base36Encoder;
import ng.amebo.library.StringUtils;

/**
 * Dialog offering four ways to share one story. Every click handler reads the story from the
 * static field below, which build() fills from the fragment arguments.
 */
public class ShareDialogFragment extends com.avast.android.dialogs.core.BaseDialogFragment {
    /**
     * Tag passed to the fragment manager in show(), by which the open dialog can be found.
     */
    public static String TAG = "share";
    /**
     * Set by show() and again by build(), from the arguments the system keeps when it restores
     * the dialog. A second show() replaces the story for any dialog that is still open.
     */
    static Story storyToShare = null;

    /**
     * Public no-argument constructor, needed because the framework re-creates the fragment by
     * reflection on restore; the story then comes only from the arguments bundle.
     */
    public ShareDialogFragment() {
    }

    public static void show(FragmentActivity activity, Story storyToShare) {
        // build() wires handlers that read this field, and sets it again from the arguments.
        ShareDialogFragment.storyToShare = storyToShare;
        ShareDialogFragment frag = new ShareDialogFragment();
        Bundle args = new Bundle();
        // The serialized copy in the arguments survives re-creation of the fragment, which the
        // static field does not do after process death.
        args.putSerializable("story", storyToShare);
        frag.setArguments(args);
        frag.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public com.avast.android.dialogs.core.BaseDialogFragment.Builder build(com.avast.android.dialogs.core.BaseDialogFragment.Builder builder) {
        builder.setTitle("Share Article");
        storyToShare = (Story) getArguments().getSerializable("story");
        // Inflated with a null parent because the dialog builder, not a container, hosts the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_fragment, null);
        Button btnFacebook = (Button) view.findViewById(R.id.btnShareFacebook);
        Button btnWhatsApp = (Button) view.findViewById(R.id.btnShareWhatsApp);
        Button btnTwitter = (Button) view.findViewById(R.id.btnShareTwitter);
        Button btnMore = (Button) view.findViewById(R.id.btnShareMore);

        btnFacebook.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //Share with facebook
                int titleLength = storyToShare.getTitle().length();
                // The story id must parse as a long; a non-numeric id throws NumberFormatException
                // inside this click handler.
                String appUrl = "http://app.example/" + Base36Encoder.encode(Long.parseLong(storyToShare.getStory_id()));
                // Titles over 100 characters keep their first 96, which go through
                // StringUtils.truncateWord before "... #AmeboApp" is appended. A title of exactly
                // 100 characters is kept whole with " #AmeboApp" added.
                String shareText = titleLength > 100 ? StringUtils.truncateWord(storyToShare.getTitle().substring(0, 96)) + "... #AmeboApp" : storyToShare.getTitle() + " #AmeboApp";
                ShareLinkContent link =  new ShareLinkContent.Builder()
                        .setContentTitle(shareText)
                        .setContentUrl(Uri.parse(appUrl))
                        .setImageUrl(Uri.parse(storyToShare.getPhoto_url()))
                        .build();
                ShareDialog.show(getActivity(), link);
                dismiss();
            }
        });

        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Share with WhatsApp
                try {
                    String appUrl = "http://app.example/" + Base36Encoder.encode(Long.parseLong(storyToShare.getStory_id()));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // WhatsApp receives plain text: the full, untruncated title followed by the
                    // short link.
                    intent.putExtra(Intent.EXTRA_TEXT, storyToShare.getTitle() + " " + appUrl);
                    intent.setType("text/plain");
                    // Limiting the intent to this package makes startActivity throw
                    // ActivityNotFoundException when the app is absent, and the catch below turns
                    // that into the toast. Any other exception in the block, including a bad story
                    // id, shows the same message.
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);

                    // send analytics event
                    if(getActivity() != null)
                        ((AppActivity)getActivity()).getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Share WhatsApp - "+ storyToShare.getSource(), storyToShare.getTitle(), 0L);
                }
                catch(Exception ex){
                    Toast.makeText(getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
                // Dismissed whether or not sharing started.
                dismiss();
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Share with Twitter
                int titleLength = storyToShare.getTitle().length();
                String appUrl = "http://app.example/" + Base36Encoder.encode(Long.parseLong(storyToShare.getStory_id()));
                // Same 100/96-character truncation rule as the Facebook button, with a different
                // hashtag.
                String shareText = titleLength > 100 ? StringUtils.truncateWord(storyToShare.getTitle().substring(0, 96)) + "... #GetAmeboApp" : storyToShare.getTitle() + " #GetAmeboApp";

                // Downloads the story photo at original size through Glide, and get() waits until
                // the file is ready. On any failure imagefile stays null and the composer gets no
                // image.
                FutureTarget<File> future = Glide.with(getContext())
                        .load(storyToShare.getPhoto_url())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File imagefile = null;
                try {
                    imagefile = future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri.parse(storyToShare.getPhoto_url());

                URL url=null;
                try {
                    // A malformed link leaves url null when it reaches the composer.
                    url = new URL(appUrl);
                }catch (Exception ex){ex.printStackTrace();}

                new TweetComposer.Builder(getContext())
                        .text(shareText)
                        .url(url)
                        .image(imagefile != null ? Uri.fromFile(imagefile) : null)
                        .show();
                dismiss();
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appUrl = "http://app.example/" + Base36Encoder.encode(Long.parseLong(storyToShare.getStory_id()));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, storyToShare.getTitle() + " " + appUrl);
                shareIntent.setType("text/plain");
                // The chooser lists every app that accepts plain text and is titled with the share
                // string resource.
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
                dismiss();
            }
        });


        builder.setView(view);
        return builder;
    }
}
