/*
 * Handles OK on the dialog shown after re-enrolling. It dismisses the activity's alert and then
 * finishes EnrolledListFingerActivity.
 */
package app.main.core.view.listener;

import android.content.DialogInterface;

import co.brivatro.simeio.Screens.Admin.EnrolledListFingerActivity;

/**
 * OK after re-enrolling: the capture screen closes.
 */
public class ReenrollDoneListener implements DialogInterface.OnClickListener {
    private final EnrolledListFingerActivity activity;

    public ReenrollDoneListener(EnrolledListFingerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before finish so it is not left attached to a closing window.
        activity.dismissAlert();
        activity.finish();
    }
}
