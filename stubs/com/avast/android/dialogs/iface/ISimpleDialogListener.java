// Stand-in for the styled-dialogs library (not served on Maven Central): the listener an activity
// implements to get the buttons of a SimpleDialogFragment by request code.
package com.avast.android.dialogs.iface;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
