/*
 * Runs on the main looper and turns the sync service's message codes into state on the sign-in
 * screen. Finished, failed, refused and cancelled syncs all go through finishSync. It re-enables
 * the sync controls, reloads device state, settings and the signed-in list, and releases the
 * shared screen holder. Only success also clears the cached last-sync date and starts a sensor
 * update from the sync payload.
 */
package lib.app.core.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.core.screens.holders.ScreenHolder;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.SignedInList;
import lib.app.core.state.model.AppState;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Shows the sync service's progress on the home screen: 5 started, 10 status text, 1 finished,
 * 2 failed, 4 cancelled, 6 refused credentials.
 */
public class SyncHandler extends Handler {
    private final SigninSignoutActivity activity;

    public SyncHandler(SigninSignoutActivity activity) {
        // The main looper lets every case touch views, whatever thread posts the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the screen starts finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 5:
                activity.syncStatus = "Sync in progress";
                activity.setSyncViewState(false);
                break;
            case 10:
                SigninSignoutActivity.updateProgress(activity, (String) msg.obj);
                break;
            case 1:
                activity.syncStatus = "Last sync succeeded";
                finishSync();
                // Only success clears the cached last-sync date, and it does so before the
                // location is refreshed.
                AppState.instance.lastSync.date = null;
                activity.updateSyncLocation();
                if (AppUtils.isSensorEnabled()) {
                    // This runs only when the sensor is enabled, and the task is kept in the
                    // screen's sensorTask field.
                    activity.sensorTask = AppUtils.createSensorTask(activity, AppState.instance.syncPayload, false, false);
                    activity.sensorTask.execute();
                }
                break;
            case 2:
            // A refused credential is reported as a failure, with the text from msg.obj.
            case 6:
                activity.syncStatus = "Sync failed: " + msg.obj;
                finishSync();
                activity.showError(activity.syncStatus);
                break;
            case 4:
                activity.syncStatus = "Sync cancelled";
                finishSync();
                break;
            default:
                break;
        }
    }

    private void finishSync() {
        activity.setSyncViewState(true);
        activity.reloadDeviceActive();
        activity.loadDeviceSettings();
        activity.refreshSignInState(true);
        SignedInList list = (SignedInList) activity.getSupportFragmentManager().findFragmentById(R.id.signed_in_list);
        if (list != null) {
            SignedInList.reloadList(list);
        }
        // The holder is released and its static reference cleared, so a later finish skips it.
        ScreenHolder holder = SigninSignoutActivity.screenHolder;
        if (holder != null) {
            holder.release();
            SigninSignoutActivity.screenHolder = null;
        }
    }
}
