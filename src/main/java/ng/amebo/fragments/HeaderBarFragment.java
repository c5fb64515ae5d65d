/*
 * Inflates the main header and publishes its views as public fields: the search, notification and
 * profile buttons, the category button with its title and icon, and the category bar holding the
 * category grid. Nothing is wired here, so MainActivity attaches listeners after onCreateView;
 * before that, every field is null.
 */
package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.R;

/**
 * The main screen's header. MainActivity sets every listener; the category list starts hidden
 * inside the category bar.
 */
public class HeaderBarFragment extends Fragment {
    public Button searchButton;
    public Button notificationButton;
    public Button profileButton;
    public LinearLayout categoryButton;
    public LinearLayout categoryBar;
    public GridView categoryList;
    public TextView categoryTitle;
    public ImageView categoryIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.header_bar_fragment, container, false);
        searchButton = (Button) view.findViewById(R.id.searchButton);
        notificationButton = (Button) view.findViewById(R.id.notificationButton);
        profileButton = (Button) view.findViewById(R.id.profileButton);
        categoryButton = (LinearLayout) view.findViewById(R.id.categoryButton);
        categoryBar = (LinearLayout) view.findViewById(R.id.categoryBar);
        categoryList = (GridView) view.findViewById(R.id.categoryList);
        categoryTitle = (TextView) view.findViewById(R.id.categoryTitle);
        categoryIcon = (ImageView) view.findViewById(R.id.categoryIcon);
        return view;
    }
}
