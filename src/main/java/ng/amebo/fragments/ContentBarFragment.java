/*
 * Inflates the story screen's top bar and exposes its back, like and share views as public fields
 * for the hosting screen to wire. They stay null until onCreateView has run, so listeners can only
 * be attached after the fragment's view exists.
 */
package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ng.amebo.R;
import ng.amebo.component.ToggleImageButton;

/**
 * Bar on top of StoryScreen: back, save (like toggle) and share. The screen and StoryFragment set
 * the listeners.
 */
public class ContentBarFragment extends Fragment {

    public Button btnBack = null;
    public ToggleImageButton btnLike = null;
    public Button shareButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_bar_fragment, container, false);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnLike = (ToggleImageButton) view.findViewById(R.id.btnLike);
        shareButton = (Button) view.findViewById(R.id.shareButton);
        return view;
    }
}
