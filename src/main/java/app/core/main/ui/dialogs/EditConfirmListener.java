/*
 * Confirms a dialog on the enrolled list screen: the alert is dismissed through the activity
 * first, then the finger screen is started from it.
 */
package app.core.main.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import co.brivatro.simeio.Screens.Admin.EnrolledListActivity;
import co.brivatro.simeio.Screens.Admin.EnrolledListFingerActivity;

/**
 * Yes to editing the selected user's fingerprints: opens the capture screen for them.
 */
public class EditConfirmListener implements DialogInterface.OnClickListener {
    private final EnrolledListActivity activity;

    public EditConfirmListener(EnrolledListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissAlert();
        // The intent names only the target screen and carries no extras, so no user data passes
        // here.
        activity.startActivity(new Intent(activity, EnrolledListFingerActivity.class));
    }
}
