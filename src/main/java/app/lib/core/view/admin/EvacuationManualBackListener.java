/*
 * Sends a click on the evacuation screen's Back button to the activity's own back handling, so it
 * acts as the system Back key does.
 */
package app.lib.core.view.admin;

import android.app.Activity;
import android.view.View;

/**
 * The Back button of an evacuation screen.
 */
public class EvacuationManualBackListener implements View.OnClickListener {
    private final Activity activity;

    public EvacuationManualBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
