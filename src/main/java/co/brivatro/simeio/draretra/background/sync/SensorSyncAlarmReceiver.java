/*
 * Runs each time the sync alarm fires and decides whether to start SimeioDraretraSyncService, skip
 * this round, or restart the app. It reads static flags from AppState, the sync service and
 * SigninSignoutActivity together with the screen state, logs them, and then either starts the
 * service or records a skip reason. Every skip re-arms the alarm through rescheduleSyncAlarm,
 * while a started sync returns without re-arming here. A sync still in progress when no stop is
 * requested makes hardResetRestart end the process and relaunch it.
 */
package co.brivatro.simeio.draretra.background.sync;

import lib.common.base.tools.helpers.AppUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import lib.app.core.state.model.AppState;

import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.Screens.SplashActivity;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;

public class SensorSyncAlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; rescheduleSyncAlarm reads it, so that method needs a
     * broadcast to have arrived first.
     */
    public Context context;

    public final void rescheduleSyncAlarm() {
        SigninSignoutActivity.scheduleSyncAlarm(
                AppState.instance.syncInterval, context, false, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        boolean isAllowSyncWhenScreenOn = AppState.instance.allowSyncWhenScreenOn;
        boolean isSyncInProgress = SimeioDraretraSyncService.syncInProgress;
        boolean isSyncStopRequired = SigninSignoutActivity.leavingHomeScreen;

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();

        String message = "OnReceive: Sync alarm activate - ";

        message += formatFlag("isAllowSyncWhenScreenOn",
                isAllowSyncWhenScreenOn);
        message += formatFlag("isSyncInProgress", isSyncInProgress);
        message += formatFlag("isSyncStopRequired", isSyncStopRequired);
        message += formatFlag("isScreenOn", isScreenOn);

        AppUtils.log(message, false);

        String skipReason = null;

        // Order matters: when both flags are true the stop request wins, giving a Not on Home
        // screen skip rather than a restart.
        if (isSyncInProgress || isSyncStopRequired) {

            if (!isSyncStopRequired) {
                skipReason = "OnReceive: Sync in progress force stop required";
                SensorSyncAlarmReceiver.hardResetRestart(context, skipReason);
                return;
            }

            skipReason = "Not on Home screen";

        } else if (!isAllowSyncWhenScreenOn && isScreenOn) {

            skipReason = "Screen On";

        } else {

            if (AppUtils.isConnected(this.context)) {
                Intent syncIntent = new Intent(this.context,
                        SimeioDraretraSyncService.class);
                this.context.startService(syncIntent);

                // Returning here skips the reschedule at the end, so this path does not re-arm the
                // alarm.
                return;
            }

            skipReason = "No Connection";
        }

        message = "OnReceive: SKIPPING SYNC - " + skipReason
                + " (reseting sync alaram)";

        AppUtils.log(message, false);

        // Skipped - Reset sync alarm
        rescheduleSyncAlarm();

    }

    /**
     * For example, formatFlag("isScreenOn", true) gives "isScreenOn: Yes ", and the trailing space
     * separates the flags once they are concatenated.
     */
    public static String formatFlag(String label, boolean value) {
        return (label + ": " + (value ? "Yes" : "No") + " ");
    }

    public static void hardResetRestart(Context context, String reason) {

        String message = "Hard Reset Restart - " + reason;

        AppUtils.log(message, false);

        Intent restartIntent = new Intent(context, SplashActivity.class);
        int requestCode = 123456;

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so
        // repeated restarts leave only one pending launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                requestCode, restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // restart the app from the splash screen one second after exiting
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                pendingIntent);

        // The process ends here, and the RTC alarm set just before, held by the system, opens
        // SplashActivity about one second later, or on the next wake if the device is asleep.
        System.exit(0);

    }

}
