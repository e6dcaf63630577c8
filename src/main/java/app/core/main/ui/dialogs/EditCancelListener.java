/*
 * Answers the cancel button of a dialog on the enrolled list screen by asking EnrolledListActivity
 * to dismiss its alert, and does nothing more.
 */
package app.core.main.ui.dialogs;

import android.content.DialogInterface;

import co.brivatro.simeio.Screens.Admin.EnrolledListActivity;

public class EditCancelListener implements DialogInterface.OnClickListener {
    private final EnrolledListActivity activity;

    public EditCancelListener(EnrolledListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissAlert();
    }
}
