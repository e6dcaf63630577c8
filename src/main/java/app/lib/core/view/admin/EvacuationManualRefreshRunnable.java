/*
 * Runs the load task's completion step outside the task's normal flow. It calls onPostExecute with
 * "success", so the manual list is shown from whatever users the task has read so far.
 */
package app.lib.core.view.admin;

import co.brivatro.simeio.Screens.Admin.EvacuationListManualActivity;

/**
 * Shows the users the load task has read.
 */
public class EvacuationManualRefreshRunnable implements Runnable {
    private final EvacuationListManualActivity.UserLoadTask task;

    public EvacuationManualRefreshRunnable(EvacuationListManualActivity.UserLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onPostExecute("success");
    }
}
