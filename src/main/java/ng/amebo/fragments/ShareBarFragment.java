/*
 * Inflates the share bar and exposes its four buttons as public fields. The fields stay null until
 * onCreateView runs, so listeners can be attached only once the fragment's view exists.
 */
package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ng.amebo.R;

/**
 * Row of share buttons under a native story. StoryFragment sets the listeners.
 */
public class ShareBarFragment extends Fragment {

    public Button facebookButton = null;
    public Button whatsappButton = null;
    public Button twitterButton = null;
    public Button shareButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_bar_fragment, container, false);
        facebookButton = (Button) view.findViewById(R.id.facebookButton);
        whatsappButton = (Button) view.findViewById(R.id.whatsappButton);
        twitterButton = (Button) view.findViewById(R.id.twitterButton);
        // The general share button is the layout's moreButton.
        shareButton = (Button) view.findViewById(R.id.moreButton);
        return view;
    }
}
