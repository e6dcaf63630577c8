/*
 * Runs behind the splash screen. start shows a progress dialog and asks DeviceAuthenticator about
 * the device, and its callback picks the next screen. When the device is known but tblDevices has
 * no row for its key, firstSync starts the sync service and polls on the main thread until the
 * sync has run or the time limit passes. Every path ends in open, which closes the dialog and
 * replaces the splash activity.
 */
package app.base.core.startup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.lib.core.database.DatabaseHelper;
import co.brivatro.simeio.Screens.DeviceRegistrationActivity;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.Screens.SplashActivity;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.network.api.AuthCallback;
import main.app.core.network.api.DeviceAuthenticator;

/**
 * Decides where an online start goes: a device the web service does not know (or has not
 * approved) to registration; a known one to the home screen, after a first sync when its
 * database has no row for it yet. With no answer from the server the home screen opens on what
 * the device has.
 */
public class StartupLoader {
    private static final long POLL_MS = 500;
    /**
     * 120000 ms is two minutes; once that has passed, the home screen opens whether or not the
     * sync has finished.
     */
    private static final long FIRST_SYNC_LIMIT_MS = 120000;

    /**
     * Created by start, and used by firstSync and open, so start must run first.
     */
    public ProgressDialog progressDialog;
    private final SplashActivity activity;
    /**
     * Bound to the main looper, so the polls run on the UI thread and can dismiss the dialog and
     * start activities.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartupLoader(SplashActivity activity) {
        this.activity = activity;
    }

    public void start() {
        progressDialog = ProgressDialog.show(activity, null, "Checking device registration, please wait...");
        new DeviceAuthenticator(activity, new AuthCallback() {
            @Override
            public void onResult(boolean known, Object result) {
                if (!known) {
                    AppUtils.log("StartupLoader: device not registered: " + result, true);
                    open(DeviceRegistrationActivity.class);
                } else if (hasDeviceRow()) {
                    open(SigninSignoutActivity.class);
                } else {
                    firstSync();
                }
            }

            @Override
            public void onFailure(String message) {
                AppUtils.log("StartupLoader: no answer from the web service: " + message, true);
                open(SigninSignoutActivity.class);
            }
        }).authenticate();
    }

    private boolean hasDeviceRow() {
        Cursor c = new DatabaseHelper(activity).query("SELECT 1 FROM tblDevices WHERE device_unique_id = ?",
                new String[]{AppUtils.getDeviceKey(activity)});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    private void firstSync() {
        progressDialog.setMessage("First sync, please wait...");
        activity.startService(new Intent(activity, SimeioDraretraSyncService.class));
        final long started = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            boolean seen;

            @Override
            public void run() {
                // Latches once the service has been seen running, so a later false reading means
                // the sync finished rather than has not started yet.
                seen |= SimeioDraretraSyncService.syncInProgress;
                // If poll 1 sees the flag true and poll 5 sees it false, the sync is done. If the
                // sync ended before the first poll, seen stays false and the device row decides
                // instead.
                boolean done = !SimeioDraretraSyncService.syncInProgress && (seen || hasDeviceRow());
                if (done || System.currentTimeMillis() - started > FIRST_SYNC_LIMIT_MS) {
                    open(SigninSignoutActivity.class);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }

    private void open(Class<?> screen) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.startActivity(new Intent(activity, screen));
        // Finishing the splash activity keeps the back button from returning to it.
        activity.finish();
    }
}
