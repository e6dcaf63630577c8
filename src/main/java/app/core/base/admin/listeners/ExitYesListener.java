/*
 * Acts on a click in a dialog over the admin options screen, giving that screen to restartActivity
 * before the app ends.
 */
package app.core.base.admin.listeners;

import android.content.DialogInterface;

import co.brivatro.simeio.Screens.Admin.AdminOptionActivity;

/**
 * Yes to exiting: the app's screens close and its process ends.
 */
public class ExitYesListener implements DialogInterface.OnClickListener {
    private final AdminOptionActivity activity;

    public ExitYesListener(AdminOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdminOptionActivity.restartActivity(activity);
        activity.finishAffinity();
        // Killing its own process comes last, after finishAffinity has asked the task's screens to
        // close, since no line after it would run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
