/*
 * Builds a dialog with a title and a custom view holding two buttons, then hands the builder back
 * for BaseDialogFragment to show. One button opens SignupScreen2 before closing the dialog; the
 * other only closes it.
 */
package ng.amebo.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ng.amebo.R;
import ng.amebo.screens.SignupScreen2;

/**
 * The sign-up prompt MainActivity shows while the user keeps skipping sign-up.
 */
public class NotifyDialogFragment extends BaseDialogFragment {

    /**
     * The framework recreates dialog fragments through a public no-argument constructor, so this
     * one has to stay.
     */
    public NotifyDialogFragment() {
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle("Join Amebo");
        // Inflated with no parent because the builder, not a container, places this view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notify_dialog, null);
        Button btnSignup = (Button) view.findViewById(R.id.btnSignup);
        Button btnLater = (Button) view.findViewById(R.id.btnLater);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignupScreen2.class);
                // If SignupScreen2 is already in the task, the activities above it are closed
                // instead of another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        return builder;
    }
}
