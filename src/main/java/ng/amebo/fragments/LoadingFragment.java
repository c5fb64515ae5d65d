/*
 * Inflates the loader layout, starts the frame animation on its image, and keeps the root and text
 * views in fields for setText and setVisibility. Both methods need onCreateView to have run, since
 * the fields are null until then.
 */
package ng.amebo.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ng.amebo.R;

/**
 * An animated loader with a line of text; screens show and hide it around their requests.
 */
public class LoadingFragment extends Fragment {
    View view = null;
    TextView loadingText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.loading_fragment, container, false);
        loadingText = (TextView) view.findViewById(R.id.loadingText);
        ImageView loaderImage = (ImageView) view.findViewById(R.id.loaderImage);
        // The background has to be set before it is read back and cast below; the drawable must
        // inflate to an AnimationDrawable or the cast fails.
        loaderImage.setBackgroundResource(R.drawable.animation_loader);
        ((AnimationDrawable) loaderImage.getBackground()).start();
        return view;
    }

    public void setText(String text) {
        loadingText.setText(text);
    }

    public void setVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden loader takes no room in its parent.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
