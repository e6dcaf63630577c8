/*
 * Runs one device sync per intent: a static lock and flag let only one run at a time, then it
 * gathers the phone's identifiers, OS and hardware string, app version, time zone and config
 * settings, and writes any that changed to the device's row in tblDevices, keyed by ANDROID_ID.
 * Next it authenticates the device. A valid config starts a SyncTask, and its completion reads a
 * stored sync code that picks log upload, database upload or app reset, or else restarts the sync.
 * Static fields hold the progress that other code reads. Stages are reported to the sign-in
 * screen's handler when one exists: what 5 for started, 6 for auth failure, 2 for task error, 1
 * for done and 10 for status text.
 */
package co.brivatro.simeio.draretra.sync;

import lib.common.base.tools.helpers.AppUtils;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import lib.app.core.state.model.AppState;
import main.app.core.settings.FingerprintFlag;
import main.app.core.settings.SyncPlan;
import app.lib.core.database.DatabaseHelper;
import main.app.core.database.DatabaseQueries;
import main.app.core.database.prefs.PreferenceReader;
import main.app.core.network.api.AuthCallback;
import main.app.core.network.api.DeviceAuthenticator;
import main.app.core.network.api.ErrorNotifier;
import main.app.core.network.api.LogUploadHandler;
import main.app.core.device.DeviceConfig;
import main.app.core.sync.tasks.SyncTask;

import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.SigninSignoutActivity;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SimeioDraretraSyncService extends IntentService {
    public static final String LOG_TAG = SimeioDraretraSyncService.class.getSimpleName();
    /**
     * Only the check-and-set of syncInProgress at the start of a sync is done under this lock.
     */
    public static final Object syncLock = new Object();
    /**
     * Set when a sync starts and cleared on the exit paths of the auth and task callbacks; while
     * it is true, new intents return at once.
     */
    public static boolean syncInProgress = false;
    public static boolean stageFlag = false;
    public static int retryCount = 0;
    /**
     * Last progress value SyncTask reported through onProgress.
     */
    public static int progressPercent = 0;
    /** The sync's stage: 0 starting, 1 syncing data (cancelToken cancels it), 2 running the sync plan, 3 finished. */
    public static int syncState = 3;
    /** The id DraretraClient.cancel takes to stop the data sync that is running. */
    public static int cancelToken;
    public static boolean lastSyncSucceeded = false;
    /**
     * Set by the auth callback just before startConfigTask, which passes it to SyncTask, so it
     * must be assigned first.
     */
    public DeviceConfig deviceConfig;

    /**
     * IntentService calls this on its worker thread, one intent at a time.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        startDatabaseSync();
    }

    public final void startDatabaseSync() {
        // Everything after this block runs unlocked; a second caller that arrives after the flag
        // is set logs and returns.
        synchronized (syncLock) {
            if (syncInProgress) {
                AppUtils.log("Skipping as sync service already in progress ", false);
                return;
            }
            AppUtils.log("Starting database sync...Stage: 1", false);
            syncInProgress = true;
            syncState = 0;
            stageFlag = false;
            // what 5 tells a sign-in screen that is showing that a sync has begun; with no screen
            // registered the handler is null and nothing is sent.
            if (SigninSignoutActivity.syncHandler != null) {
                SigninSignoutActivity.syncHandler.sendEmptyMessage(5);
            }
        }
        // Stays null without READ_PHONE_STATE, and a stored IMEI that differs from null is then
        // recorded as a change to null.
        String deviceId = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        String timeZonePrefix = null;
        // Splits the short zone name at its sign, e.g. "GMT+05:30" gives ["GMT", "05:30"] and the
        // prefix "GMT"; a name with no sign gives one piece and the prefix stays null.
        String[] split = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).split("[+-]");
        if (split.length == 2) {
            timeZonePrefix = split[0];
        }
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        // When the package can't be found, versionName stays null and is compared as such below.
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo != null ? packageInfo.versionName : null;
        String osVersion = Build.VERSION.RELEASE;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplication());
        MyApplication myApplication = (MyApplication) getApplication();
        // Columns 0 to 6 of the query map, in order, to imei, sim, software_version, tz_name, os,
        // tz_offset and config_settings; if there is no row, storedValues stays null.
        Cursor cursor = databaseHelper.query(DatabaseQueries.DEVICE_BY_ID, new String[]{androidId});
        ContentValues storedValues = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                storedValues = new ContentValues();
                storedValues.put("imei", AppUtils.getString(cursor, 0));
                storedValues.put("sim", AppUtils.getString(cursor, 1));
                storedValues.put("software_version", AppUtils.getString(cursor, 2));
                storedValues.put("tz_name", AppUtils.getString(cursor, 3));
                storedValues.put("os", AppUtils.getString(cursor, 4));
                storedValues.put("tz_offset", AppUtils.getInteger(cursor, 5));
                storedValues.put("config_settings", AppUtils.getString(cursor, 6));
            }
            cursor.close();
        }
        // Collect only the device fields that differ from the stored row
        ContentValues changedValues = new ContentValues();
        // Only an existing row is compared and updated; if the device has no row, nothing is
        // inserted here.
        if (storedValues != null) {
            if (!storedValues.get("imei").equals(deviceId)) {
                changedValues.put("imei", deviceId);
            }
            String simSerial = getSimSerial(myApplication);
            String deviceConfig = getDeviceConfig(myApplication);
            // Combines OS release and hardware into one string, e.g. release 10 gives "OS=10;HW="
            // plus the Build.HARDWARE value plus ";".
            String osInfo = String.format(Locale.ENGLISH, "OS=%s;HW=%s;", osVersion, Build.HARDWARE);
            if (!storedValues.get("os").equals(osInfo)) {
                changedValues.put("os", osInfo);
            }
            if (!storedValues.get("config_settings").equals(deviceConfig)) {
                changedValues.put("config_settings", deviceConfig);
            }
            if (!storedValues.get("software_version").equals(versionName)) {
                changedValues.put("software_version", versionName);
            }
            TimeZone timeZone = TimeZone.getDefault();
            if (!storedValues.get("tz_name").equals(timeZone.getDisplayName()) && timeZone.getDisplayName() != null) {
                changedValues.put("tz_name", timeZone.getDisplayName());
            }
            // Offset in minutes at the current instant, so daylight saving counts: UTC+5:30 gives
            // 19,800,000 ms / 60000 = 330.
            int offset = timeZone.getOffset(new Date().getTime()) / 60000;
            if (!storedValues.get("tz_offset").equals(offset)) {
                changedValues.put("tz_offset", offset);
            }
            if (!storedValues.get("sim").equals(simSerial)) {
                changedValues.put("sim", simSerial);
            }
            // Writes only when at least one column differs, so an unchanged device causes no
            // database write.
            if (changedValues.keySet().size() >= 1) {
                AppUtils.log("Updating tblDevices before Sync", true);
                databaseHelper.update("tblDevices", changedValues, "device_unique_id = ?", new String[]{androidId});
                AppUtils.log("Finished updating  tblDevices before sync", true);
            }
        }
        AppUtils.log("Stage: 2", false);
        // Every outcome of this callback clears syncInProgress; only the accepted-config path goes
        // on to startConfigTask.
        new DeviceAuthenticator(this, new AuthCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    if (result instanceof DeviceConfig) {
                        DeviceConfig config = (DeviceConfig) result;
                        String deviceKey = AppUtils.getDeviceKey(SimeioDraretraSyncService.this);
                        boolean isActive = new PreferenceReader(SimeioDraretraSyncService.this).isActive();
                        // The config is accepted only if the device key, server URL, database
                        // name, user name and password are all non-empty and either the stored
                        // preference or the server marks the device active.
                        if (config != null && deviceKey != null && deviceKey.length() > 0 && config.serverUrl != null && !config.serverUrl.isEmpty() && config.databaseName != null && config.databaseName.length() > 0 && config.userName != null && config.userName.length() > 0 && config.password != null && !config.password.isEmpty() && (isActive || config.active)) {
                            SimeioDraretraSyncService.this.deviceConfig = config;
                            AppUtils.log("Stage: 3", false);
                            SimeioDraretraSyncService.this.startConfigTask();
                            return;
                        }
                        // This return skips the shared tail below, so the sync alarm is left as it
                        // is, unlike the other failure paths.
                        SimeioDraretraSyncService.this.reportFailure("Failed - Device InActive");
                        AppUtils.log("Sync Failed - Device InActive", true);
                        if (SigninSignoutActivity.syncHandler != null) {
                            SigninSignoutActivity.syncHandler.obtainMessage(6, "Failed - Device InActive").sendToTarget();
                        }
                        SimeioDraretraSyncService.syncInProgress = false;
                        return;
                    }
                } else if (SigninSignoutActivity.syncHandler != null) {
                    Message message = SigninSignoutActivity.syncHandler.obtainMessage();
                    message.what = 6;
                    message.obj = "Invalid credentials for Contoso Sync";
                    SigninSignoutActivity.syncHandler.sendMessage(message);
                }
                // Tail for a refused auth or an unexpected result: clear the flag and call
                // setSigninState(false) for the sync alarm.
                SimeioDraretraSyncService.syncInProgress = false;
                SimeioDraretraSyncService.this.setSigninState(false);
            }

            @Override
            public void onFailure(String message) {
                // Unlike onResult, this path also marks the app state as logged out before
                // notifying the screen and the user.
                AppState.current.setLoggedIn(false);
                if (SigninSignoutActivity.syncHandler != null) {
                    Message handlerMessage = SigninSignoutActivity.syncHandler.obtainMessage();
                    handlerMessage.what = 6;
                    handlerMessage.obj = "Invalid credentials for Contoso Sync";
                    SigninSignoutActivity.syncHandler.sendMessage(handlerMessage);
                }
                SimeioDraretraSyncService.this.reportFailure("Failed - Invalid Credentials (Please check device settings)");
                AppUtils.log("Sync Failed - Invalid Credentials (Please check device settings)", true);
                SimeioDraretraSyncService.syncInProgress = false;
                SimeioDraretraSyncService.this.setSigninState(false);
            }
        }).authenticate();
    }

    /**
     * Returns column 0 of the first CONFIG_SETTING row, or "" when there is no cursor or no row.
     */
    private String getDeviceConfig(MyApplication myApplication) {
        String configSettings = "";
        Cursor cursor = new DatabaseHelper(myApplication).query(DatabaseQueries.CONFIG_SETTING, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                configSettings = AppUtils.getString(cursor, 0);
            }
            cursor.close();
        }
        return configSettings;
    }

    // Falls back to the line number when no SIM serial is available
    private String getSimSerial(MyApplication myApplication) {
        String simSerialNumber;
        // Never returns null: without permission, without a TelephonyManager or with neither
        // serial nor number it returns "".
        if (ContextCompat.checkSelfPermission(myApplication, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) myApplication.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simSerialNumber = telephonyManager.getSimSerialNumber();
                if (simSerialNumber == null) {
                    simSerialNumber = telephonyManager.getLine1Number();
                    if (simSerialNumber == null) {
                        simSerialNumber = "";
                    }
                }
            } else {
                simSerialNumber = "";
            }
        } else {
            simSerialNumber = "";
        }
        return simSerialNumber;
    }

    /**
     * Needs deviceConfig set; syncState moves to 1 before the task runs, so the data sync can be
     * cancelled through cancelToken.
     */
    public final void startConfigTask() {
        AppUtils.log("Stage: 4", false);
        final SyncTask syncTask = new SyncTask(this, this.deviceConfig);
        syncState = 1;
        syncTask.listener = new SyncTask.SyncTaskListener() {
            @Override
            public void onProgress(int progress) {
                SimeioDraretraSyncService.progressPercent = progress;
            }

            @Override
            public void onComplete(boolean success) {
                // On success the stored sync code chooses the follow-up: 1 logs, 2 database, 3
                // logs and database, 4 all three; any other positive code runs none, and a code of
                // 0 or less goes straight to restartSync.
                if (success) {
                    syncState = 2;
                    AppUtils.log("Stage: 10", false);
                    int syncCode = new PreferenceReader(SimeioDraretraSyncService.this.getApplication()).readInt(new SyncPlan());
                    if (syncCode > 0) {
                        // Map the stored sync code to the follow-up actions to run
                        SyncPlan.SyncActions syncActions;
                        switch (syncCode) {
                            case 1:
                                syncActions = new SyncPlan.SyncActions(true, false, false);
                                break;
                            case 2:
                                syncActions = new SyncPlan.SyncActions(false, true, false);
                                break;
                            case 3:
                                syncActions = new SyncPlan.SyncActions(true, true, false);
                                break;
                            case 4:
                                syncActions = new SyncPlan.SyncActions(true, true, true);
                                break;
                            default:
                                // An unknown positive code, e.g. 7, builds all-false actions, so
                                // runSyncAction saves a fresh plan and restarts the sync.
                                syncActions = new SyncPlan.SyncActions(false, false, false);
                                break;
                        }
                        SimeioDraretraSyncService.this.runSyncAction(syncActions);
                    } else {
                        SimeioDraretraSyncService.this.restartSync();
                    }
                    AppUtils.log("Stage: 11", false);
                } else {
                    // Task failure calls setSigninState(false) and sends what 2 with the task's
                    // error text to the screen.
                    SimeioDraretraSyncService.this.setSigninState(false);
                    if (SigninSignoutActivity.syncHandler != null) {
                        Message message = SigninSignoutActivity.syncHandler.obtainMessage();
                        message.what = 2;
                        message.obj = syncTask.errorMessage;
                        SigninSignoutActivity.syncHandler.sendMessage(message);
                    }
                }
                // Both branches end here: flag cleared and stage 3 (finished), even while an
                // upload started by runSyncAction is still pending.
                SimeioDraretraSyncService.syncInProgress = false;
                syncState = 3;
            }
        };
        syncTask.execute();
        syncInProgress = true;
    }

    /**
     * Handles one action per call in the order logs, database, reset. A failed log upload clears
     * its flag and calls this again, so (true, true, false) then uploads the database. A
     * successful log upload restarts the sync and skips the rest; the database upload and reset
     * end without a restart.
     */
    public final void runSyncAction(final SyncPlan.SyncActions actions) {
        if (actions.uploadLogs) {
            sendStatusMessage("Uploading Log Files");
            AppUtils.uploadLogs(this, new LogUploadHandler.LogUploadListener() {
                @Override
                public void onUploadFailed() {
                    actions.uploadLogs = false;
                    SimeioDraretraSyncService.this.runSyncAction(actions);
                }

                @Override
                public void onUploadSucceeded() {
                    SimeioDraretraSyncService.this.restartSync();
                }
            });
        } else if (actions.uploadDatabase) {
            sendStatusMessage("Uploading Database");
            AppUtils.uploadDatabase(this, null);
        } else if (actions.resetApp) {
            sendStatusMessage("Resetting Application");
            // The database is closed before its file is deleted, and the launcher activity is then
            // started with CLEAR_TOP so the app opens again.
            MyApplication.getInstance().closeDatabase();
            getDatabasePath(AppUtils.getDatabaseName()).delete();
            Intent launchIntentForPackage = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntentForPackage);
        } else {
            // With no action left, a fresh SyncPlan's stage is written over the stored plan before
            // restarting.
            PreferenceReader preferenceReader = new PreferenceReader(this);
            SyncPlan syncPlan = new SyncPlan();
            preferenceReader.saveSyncPlan(syncPlan, syncPlan.getStage());
            restartSync();
        }
    }

    /**
     * Resets lastSyncStage to 0, marks the app logged in and calls setSigninState(true). With a
     * sign-in screen showing it only sends what 1. Otherwise it runs the sensor task with the
     * current sync payload and clears the fingerprint-rebuild flag if it was set.
     */
    public final void restartSync() {
        boolean flagCleared = false;
        PreferenceReader preferenceReader = new PreferenceReader(this);
        PreferenceReader.lastSyncStage = 0;
        AppState appState = AppState.current;
        appState.setLoggedIn(true);
        setSigninState(true);
        if (SigninSignoutActivity.syncHandler != null) {
            Message message = SigninSignoutActivity.syncHandler.obtainMessage();
            message.what = 1;
            SigninSignoutActivity.syncHandler.sendMessage(message);
        } else {
            AppUtils.createSensorTask(this, AppState.current.syncPayload, false, false).execute();
            PreferenceReader preferenceReader2 = new PreferenceReader(this);
            if (preferenceReader2.isFlagSet(new FingerprintFlag())) {
                preferenceReader2.setFlagValue(new FingerprintFlag(), 0);
                flagCleared = true;
            }
            // flagCleared only decides whether the log line is written.
            if (flagCleared) {
                AppUtils.log("Rebuild Fingerprint Sensor Flag set to false.", false);
            }
        }
    }

    public final void setSigninState(boolean enabled) {
        // Passes the current sync interval and the enabled value to scheduleSyncAlarm; success
        // paths pass true, failure paths false.
        SigninSignoutActivity.scheduleSyncAlarm(AppState.current.syncInterval, getApplicationContext(), enabled, true);
    }

    public final void reportFailure(String message) {
        // Shows the failure text to the user through ErrorNotifier with code 0.
        new ErrorNotifier(this).notifyUser(0, message);
    }

    public final void sendStatusMessage(String status) {
        // what 10 carries progress text such as "Uploading Database"; it is dropped when no screen
        // handler is registered.
        if (SigninSignoutActivity.syncHandler != null) {
            Message message = SigninSignoutActivity.syncHandler.obtainMessage();
            message.what = 10;
            message.obj = status;
            SigninSignoutActivity.syncHandler.sendMessage(message);
        }
    }

    public SimeioDraretraSyncService() {
        // IntentService uses this name for its worker thread.
        super("co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService");
    }
}
