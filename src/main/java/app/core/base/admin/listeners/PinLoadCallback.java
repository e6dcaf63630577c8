/*
 * Reacts to the background task that opens the database holding the PIN. On success the PIN field
 * becomes usable; on failure it is disabled and the screen shows why.
 */
package app.core.base.admin.listeners;

import app.base.core.task.BackgroundTask;
import co.brivatro.simeio.Screens.Admin.AdminPasswordActivity;

/**
 * The PIN can be entered once the database holding it is open.
 */
public class PinLoadCallback implements BackgroundTask.BackgroundTaskCallback {
    private final AdminPasswordActivity activity;

    public PinLoadCallback(AdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.pinField.setEnabled(true);
    }

    @Override
    public void onFailure() {
        activity.pinField.setEnabled(false);
        activity.showError("The admin PIN cannot be checked: the device database is not available.");
    }
}
