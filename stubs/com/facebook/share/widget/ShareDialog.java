// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog; the sharing
// service can't be had here): keeps the last content shown and opens a plain text share intent
// with its title and link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public static ShareLinkContent lastContent = null;

    public static void show(Activity activity, ShareLinkContent content) {
        lastContent = content;
        activity.startActivity(shareIntent(content));
    }

    public static void show(Fragment fragment, ShareLinkContent content) {
        lastContent = content;
        fragment.startActivity(shareIntent(content));
    }

    static Intent shareIntent(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getContentTitle() + " " + content.getContentUrl());
        return intent;
    }
}
