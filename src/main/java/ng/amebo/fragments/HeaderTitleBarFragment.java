package ng.amebo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ng.amebo.R;

/**
 * Title bar with a back button. The back button closes the screen unless the screen sets its own
 * listener on btnBack.
 */
public class HeaderTitleBarFragment extends Fragment {

    public Button btnBack = null;
    TextView txtTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_title_bar_fragment, container, false);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    public void setTxtTitle(String title) {
        txtTitle.setText(title);
    }
}
