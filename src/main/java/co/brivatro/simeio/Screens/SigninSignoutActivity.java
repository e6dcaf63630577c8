/*
 * Drives the home screen of a sign-in device. It loads device and sign-in settings from
 * preferences and the local database, enables or disables the fingerprint, manual and card sign-in
 * paths, and shows sync, NFC, GPS and last-sync status. Card reads arrive through the listener
 * callbacks and pass through one decision chain that ends in a direct sign-in, a fingerprint step
 * or an error. Sync runs in SimeioDraretraSyncService, whose static syncInProgress and syncState
 * flags this screen reads to block navigation, cancel a sync or force a hard reset. onCreate must
 * run first because it assigns the static syncHandler and the sync frequency that onResume and
 * scheduleSyncAlarm rely on.
 */
package co.brivatro.simeio.Screens;

import lib.common.base.tools.helpers.AppUtils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lib.app.core.BaseActivity;
import lib.app.core.SettingsReceiver;
import app.base.core.state.session.CardSession;
import app.common.core.screens.holders.ScreenHolder;
import app.core.main.data.cards.CardHolderLookup;
import app.lib.core.database.DatabaseHelper;
import main.app.core.database.DatabaseQueries;
import main.app.core.database.prefs.PreferenceReader;
import lib.app.core.data.sync.SyncInfoStore;
import lib.app.core.dialog.AdminDialog;
import lib.app.core.handler.SyncHandler;
import lib.app.core.nfc.CardReaderListener;
import lib.app.core.sensor.reader.tasks.SensorTask;
import lib.app.core.settings.ApplicationModeSetting;
import lib.app.core.settings.CallModeSetting;
import lib.app.core.settings.CscsCardSetting;
import lib.app.core.settings.ManualSignInSetting;
import lib.app.core.settings.MobileMatchSetting;
import lib.app.core.settings.SiteFlagSetting;
import lib.app.core.settings.SyncModeSetting;
import lib.app.core.state.model.AppState;
import lib.app.core.task.ResetTask;
import lib.app.core.util.CardSignIn;
import lib.app.core.util.DateFormatter;
import lib.app.core.util.LastSync;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.Admin.AdminPasswordActivity;
import co.brivatro.simeio.Screens.Admin.EvacuationListADropDownActivity;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyFingerprint;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyManualIn;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyManualOut;
import co.brivatro.simeio.SignedInList;
import co.brivatro.simeio.SiteAndZone;
import co.brivatro.simeio.utility.GPSTracker;
import co.brivatro.simeio.draretra.background.sync.SensorSyncAlarmReceiver;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;

import com.draretra.DraretraClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pelnoto.com.pelnoto_shared.tools.CSCSUtility;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;

/**
 * Acts as the click listener for its own buttons, the receiver of device settings through
 * setSettingValue, the target of card-reader callbacks and the listener for changes to the
 * signed-in list.
 */
public class SigninSignoutActivity extends BaseActivity implements View.OnClickListener, SettingsReceiver, CardReaderListener, SignedInList.SignedInListener {
    /**
     * Shared singleton; values written here, such as sync interval, device number, card mode and
     * authority id, are visible wherever AppState.instance is used.
     */
    public final AppState appState = AppState.instance;
    /**
     * Set to true when this screen hands control to another screen or cancels a sync, and reset to
     * false in onCreate, onResume and onBackPressed.
     */
    public static boolean leavingHomeScreen = false;
    /** A screen that started a sync and closes when it ends. */
    public static ScreenHolder screenHolder;
    public SensorTask sensorTask;
    /**
     * Assigned in onCreate; cancelSync sends messages to it, so cancelSync must not run before
     * onCreate has finished.
     */
    public static Handler syncHandler;
    public Button fingerprintButton;
    /**
     * Becomes true only once the delayed GPS check reads non-zero coordinates; updateSyncLocation
     * stores coordinates only when it is true.
     */
    public boolean hasLocation = false;
    /**
     * Read from preferences in onCreate and in reloadDeviceActive. When false, admin options and
     * fingerprint sign-in show an error, and the manual buttons stay disabled except in manual
     * mode 2.
     */
    public boolean deviceActive = true;
    /**
     * Both texts are passed to the status dialog; nfcStatus is rewritten by updateNfcStatus.
     */
    public String syncStatus = "";
    public String nfcStatus = "";
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    /**
     * In minutes: scheduleSyncAlarm multiplies it by 60 to get seconds, and 0 makes it fall back
     * to the stored preference.
     */
    public long syncFrequency = 0;
    /**
     * The handler and runnable are kept as fields so that startGpsTracking can remove a pending
     * check before it posts a new one.
     */
    public Handler gpsHandler;
    public Runnable gpsRunnable;

    /**
     * Builds the screen, registers listeners, reads settings and schedules the sync alarm. When
     * runUpdateCheck is set, it also records the installed app version in tblDevices for this
     * device's ANDROID_ID.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.signin_signout);
        // Registers this activity for the onDataChanged and onReset callbacks of the signed-in
        // list.
        new SignedInList().setListener(this);
        this.fingerprintButton = findViewById(R.id.button_SigninSignout_fingerprint_signin_signout);
        this.deviceActive = new PreferenceReader(getApplication()).isActive();
        leavingHomeScreen = false;
        // A null argument restores the default progress text from resources.
        setProgressText(null);
        // refreshSignInState runs here and again inside loadDeviceSettings, so the manual buttons
        // and NFC status are worked out twice while the screen is created.
        refreshSignInState(false);
        // Must come before scheduleSyncAlarm because it sets syncFrequency from the device row.
        // Without a row syncFrequency stays 0, and scheduleSyncAlarm then uses the saved
        // preference.
        loadDeviceSettings();
        loadSiteFlags();
        // Tapping the last-sync texts or the GPS text opens the status dialog, as onClick shows;
        // the other ids have their own cases there.
        for (int i : new int[]{R.id.button_SigninSignout_fingerprint_signin_signout, R.id.textView_SigninSignout_lastSyn_D, R.id.textView_SigninSignout_lastSyn, R.id.textView_SigninSignout_lastSyn_date, R.id.textView_SigninSignout_lastSyn_l, R.id.textView_SigninSignout_GPS_LatLng, R.id.button_SigninSignout_verify_cscs, R.id.simeioLogo, R.id.button_SigninSignout_sync_cancel, R.id.button_SigninSignout_admin}) {
            findViewById(i).setOnClickListener(this);
        }
        // Shows the in-progress layout if a sync was already running when the screen was created.
        setSyncViewState(!SimeioDraretraSyncService.syncInProgress);
        this.appState.homeScreenReady = true;
        setDateTimeText("initialisation");
        updateManualSignInButtons();
        // Created before any cancelSync call, because cancelSync posts messages to this handler.
        syncHandler = new SyncHandler(this);
        // The flag is cleared before the check runs, so the version check runs once for each time
        // the flag is set.
        if (this.appState.runUpdateCheck) {
            this.appState.runUpdateCheck = false;
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A failed package lookup leaves packageInfo null and gives an empty version name,
            // which still goes through the comparison below.
            String versionName = packageInfo != null ? packageInfo.versionName : "";
            if (versionName != null) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplication());
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String storedVersion = null;
                // Column 2 of the first row is taken as the stored version. With no cursor or no
                // row it stays null, and the update below runs.
                Cursor cursor = databaseHelper.query(DatabaseQueries.SELECT_DEVICE_VERSION, new String[]{androidId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        storedVersion = AppUtils.getString(cursor, 2);
                    }
                    cursor.close();
                }
                // Record the installed version when it differs from the stored one
                if (!(storedVersion != null && storedVersion.equals(versionName))) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("software_version", versionName);
                    contentValues.put("is_forced_install", 0);
                    contentValues.put("software_installed_date", new DateFormatter().formatNow());
                    // Only the row whose device_unique_id matches this ANDROID_ID is targeted;
                    // is_forced_install is reset to 0 and the install date is set to now.
                    databaseHelper.update("tblDevices", contentValues, "device_unique_id = ?", new String[]{androidId});
                }
            }
            // After a version check the alarm is always recreated, because recreateAnyway is true.
            // On the other path an existing alarm is kept.
            scheduleSyncAlarm(this.syncFrequency, this, true, true);
            return;
        }
        AppUtils.log("SiginSignoutActivity onCreate(): isRunUpdateCheck is false", false);
        scheduleSyncAlarm(this.syncFrequency, this, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log("Exit from Home Screen", false);
    }

    @Override 
    public boolean allowsBackNavigation() {
        return false;
    }

    /**
     * Restarts the delayed GPS check and refreshes the device id, last-sync date and coordinates
     * from the last-sync store, then cancels any running sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        leavingHomeScreen = false;
        startGpsTracking();
        SyncInfoStore syncInfoStore = new SyncInfoStore(getApplication());
        SyncInfoStore.SyncInfo lastSyncInfo = syncInfoStore.getLastSync();
        if (lastSyncInfo != null) {
            String deviceId = syncInfoStore.getDeviceId();
            if (deviceId != null) {
                ((TextView) findViewById(R.id.textView_SigninSignout_DeviceId)).setText(deviceId);
                // Integer.parseInt throws on a non-numeric stored id, and Double.parseDouble below
                // does the same for the coordinates; nothing here catches these.
                this.appState.setDeviceId(Integer.parseInt(deviceId));
            }
            setLastSyncText(lastSyncInfo.date);
            showLatLng(Double.parseDouble(lastSyncInfo.latitude), Double.parseDouble(lastSyncInfo.longitude));
        }
        setDateTimeText("onResume");
        // Runs on every resume, so returning to this screen while a sync is running cancels that
        // sync.
        cancelSync();
    }

    /**
     * Stops the fingerprint sensor task started by the reset option, if there is one, so it does
     * not keep running while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        SensorTask task = this.sensorTask;
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Re-enables the fingerprint button from the stored isSensor preference once the signed-in
     * list has changed.
     */
    @Override 
    public void onDataChanged() {
        this.fingerprintButton.setEnabled(MyApplication.getBooleanPref("isSensor"));
    }

    /**
     * Disables the fingerprint button while the signed-in list is rebuilt; onDataChanged or the
     * reset callback turns it back on from the isSensor preference.
     */
    @Override 
    public void onReset() {
        this.fingerprintButton.setEnabled(false);
        Toast.makeText(this, "Please wait...refreshing signed-in user list", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles option views by id. Admin and evacuation open screens, reset rebuilds the signed-in
     * list and restarts the sensor, status shows the status dialog, and sync starts the service.
     * Only the two screen-opening cases fall through to startActivity.
     */
    public void optionClickListener(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.admin:
                intent = new Intent(this, AdminPasswordActivity.class);
                break;
            case R.id.evaluation:
                intent = new Intent(this, EvacuationListADropDownActivity.class);
                break;
            case R.id.reset:
                // ResetTask runs asynchronously, so the sensor check below goes ahead without
                // waiting for the refresh to finish.
                new ResetTask(this, new ResetTask.Callback() {
                    @Override 
                    public void onRefreshStarted() {
                        Toast.makeText(SigninSignoutActivity.this, "Please wait...refreshing signed-in user list", Toast.LENGTH_SHORT).show();
                    }

                    @Override 
                    public void onRefreshFinished() {
                        SigninSignoutActivity.this.fingerprintButton.setEnabled(MyApplication.getBooleanPref("isSensor"));
                    }
                }).execute();
                // The result is saved in the isSensor preference, which onDataChanged and the
                // reset callback read later.
                boolean sensorAvailable = AppUtils.isSensorAvailable(this, 3);
                MyApplication.setBooleanPref("isSensor", sensorAvailable);
                this.fingerprintButton.setEnabled(sensorAvailable);
                if (sensorAvailable) {
                    this.sensorTask = AppUtils.createSensorTask(this, false, false, false);
                    this.sensorTask.execute();
                }
                return;
            case R.id.status:
                AppUtils.createStatusDialog(this, this.syncStatus, this.nfcStatus).show();
                return;
            case R.id.sync:
                // updateOnlineStatus also repaints the online label, so the label is current even
                // when the sync is refused.
                if (!updateOnlineStatus()) {
                    Toast.makeText(getBaseContext(), "You have little or no web connectivity, please wait until you have a connection and try again", Toast.LENGTH_LONG).show();
                    return;
                } else if (!SimeioDraretraSyncService.syncInProgress) {
                    AppUtils.log("Manually Starting Sync", false);
                    // Recorded before the service starts. A sync request made while a sync is
                    // already in progress is ignored without a message.
                    MyApplication.currentActivity = this;
                    startService(new Intent(this, SimeioDraretraSyncService.class));
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Routes taps. The logo forces a hard reset only when logoResetEnabled is set. The GPS and
     * last-sync texts break out of the switch to the status dialog at the end, and every other
     * handled id returns from its own case.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.simeioLogo) {
            Dialog dialog = null;
            Intent intent;
            switch (id) {
                case R.id.textView_SigninSignout_GPS_LatLng:
                    break;
                case R.id.textView_SigninSignout_lastSyn:
                case R.id.textView_SigninSignout_lastSyn_D:
                case R.id.textView_SigninSignout_lastSyn_date:
                case R.id.textView_SigninSignout_lastSyn_l:
                    break;
                default:
                    switch (id) {
                        // While a sync runs, the admin, manual sign-in and manual sign-out buttons
                        // only show the in-progress message and do not leave the screen.
                        case R.id.button_SigninSignout_admin:
                            if (SimeioDraretraSyncService.syncInProgress) {
                                dialog = createSyncInProgressDialog();
                            } else {
                                leavingHomeScreen = true;
                                if (this.deviceActive) {
                                    dialog = new AdminDialog(this);
                                } else {
                                    // showError leaves dialog null, so no further dialog is shown.
                                    showError("Device inactive, Admin Options currently disabled");
                                }
                            }
                            if (dialog != null) {
                                dialog.show();
                                return;
                            }
                            return;
                        case R.id.button_SigninSignout_fingerprint_signin_signout:
                            if (this.deviceActive) {
                                // Clears any pending card session data so the fingerprint flow
                                // starts without a card-based user.
                                CardSession.current.reset();
                                startFingerprintSignIn();
                                return;
                            }
                            showError("Device inactive, Signing in and out currently disabled");
                            return;
                        case R.id.button_SigninSignout_manual_signin:
                            if (SimeioDraretraSyncService.syncInProgress) {
                                dialog = createSyncInProgressDialog();
                            } else {
                                leavingHomeScreen = true;
                                intent = new Intent(this, aIdentifyManualIn.class);
                                startActivity(intent);
                            }
                            if (dialog != null) {
                                dialog.show();
                                return;
                            }
                            return;
                        case R.id.button_SigninSignout_manual_signout:
                            if (SimeioDraretraSyncService.syncInProgress) {
                                dialog = createSyncInProgressDialog();
                            } else {
                                leavingHomeScreen = true;
                                intent = new Intent(this, aIdentifyManualOut.class);
                                startActivity(intent);
                            }
                            if (dialog != null) {
                                dialog.show();
                                return;
                            }
                            return;
                        case R.id.button_SigninSignout_sync_cancel:
                            // For syncState 2 or 0 this button restarts through a hard reset; for
                            // any other state it goes through cancelSync.
                            if (SimeioDraretraSyncService.syncState == 2 || SimeioDraretraSyncService.syncState == 0) {
                                SensorSyncAlarmReceiver.hardResetRestart(this, "Manual Sync cancel, forcing hard reset");
                                return;
                            } else {
                                cancelSync();
                                return;
                            }
                        case R.id.button_SigninSignout_verify_cscs:
                            startActivity(new Intent(this, Verify.class));
                            return;
                        default:
                            return;
                    }
            }
            // Reached only from the GPS and last-sync text cases, which break out of the switch.
            dialog = AppUtils.createStatusDialog(this, this.syncStatus, this.nfcStatus);
            dialog.show();
            return;
        } else if (this.appState.logoResetEnabled) {
            SensorSyncAlarmReceiver.hardResetRestart(this, "Logo Reset");
        }
    }

    /**
     * The label passed in, such as "initialisation" or "onResume", goes into the second argument
     * together with the device number.
     */
    public final void setDateTimeText(String label) {
        DateFormatter dateFormatter = new DateFormatter();
        ((TextView) findViewById(R.id.textView_date_time1)).setText(dateFormatter.format("dd MMM yyyy", "home screen " + label + ", device: " + this.appState.deviceNumber, true));
    }

    /**
     * Shows the last-sync date and refreshes the online label. If app.xml exists in the Pelnoto
     * folder of external storage, it also shows that file's WebServiceType value in parentheses on
     * the URL status label.
     */
    public final void setLastSyncText(String lastSyncDate) {
        LastSync lastSyncSettings = this.appState.lastSync;
        TextView dateView = findViewById(R.id.textView_SigninSignout_lastSyn_date);
        // A saved date of five characters or fewer, null included, counts as absent; the given
        // date is then both shown and written back into appState.lastSync.
        String savedDate = lastSyncSettings.date;
        // Prefer the stored date; otherwise store the given one
        if (savedDate != null && savedDate.length() > 5) {
            dateView.setText(lastSyncSettings.date);
        } else {
            dateView.setText(lastSyncDate);
            lastSyncSettings.date = lastSyncDate;
            this.appState.lastSync = lastSyncSettings;
        }
        updateOnlineStatus();
        TextView textView = findViewById(R.id.textView_url_status);
        File file = new File(Environment.getExternalStorageDirectory(), "Pelnoto/app.xml");
        if (file.exists()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Together with the DOCTYPE feature below, this keeps entity references in the local
            // file from being expanded while it is parsed.
            factory.setExpandEntityReferences(false);
            try {
                // Refuse DOCTYPE declarations so that external entities are never resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
            try {
                Document document = factory.newDocumentBuilder().parse(file);
                document.getDocumentElement().normalize();
                // Goes to standard output only; the root element name plays no other part.
                System.out.println("Root element :" + document.getDocumentElement().getNodeName());
                Node url = document.getElementsByTagName("WebServiceURL").item(0);
                Node type = document.getElementsByTagName("WebServiceType").item(0);
                // A file without either element, like parse and I/O errors, which are only logged,
                // leaves the label unchanged.
                if (url != null && type != null) {
                    // A WebServiceType text of X gives the label "( X )"; the WebServiceURL
                    // element is checked only for presence, not shown.
                    textView.setText("( " + type.getTextContent() + " )");
                }
            } catch (SAXException | ParserConfigurationException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips the update once the activity is finishing. Any exception from the view lookup is
     * logged, not thrown, so callers such as the static updateProgress need no handling.
     */
    public final void setProgressText(String progressText) {
        TextView textView;
        try {
            if (!isFinishing()) {
                textView = findViewById(R.id.textView_SigninSignout_progress);
                if (progressText != null) {
                    textView.setText(progressText);
                    return;
                }
                textView.setText(R.string.text_signin_signout_progress);
            }
        } catch (Exception e) {
            AppUtils.log("setProgressText " + e.getMessage(), false);
        }
    }

    /**
     * Colors the sync-status label green when online and red when offline, and returns the same
     * flag so callers can refresh the label and gate work on connectivity in one call.
     */
    public final boolean updateOnlineStatus() {
        TextView textView = findViewById(R.id.textView_SigninSignout_sync_status);
        boolean online = AppUtils.isConnected(this);
        if (online) {
            textView.setText(R.string.online);
            textView.setTextColor(AppUtils.getColor(getResources(), android.R.color.holo_green_light, null));
        } else {
            textView.setText(R.string.offline);
            textView.setTextColor(AppUtils.getColor(getResources(), android.R.color.holo_red_light, null));
        }
        return online;
    }

    /**
     * Enables manual sign-in when at least one active user with an active manual token has no open
     * time log since the log date, and manual sign-out when at least one such user does have one.
     * Both buttons also need an active device and manual mode 1.
     */
    public final void updateManualSignInButtons() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            PreferenceReader settingsRepository = new PreferenceReader(getApplication());
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(*) FROM tblUserTokens as tfp ");
            sb.append(" JOIN tblUsers as tu");
            sb.append(" ON tu.user_id = tfp.user_id");
            // With matchByMobile set, the count is limited to users whose mobile number equals a
            // device's mobile_number.
            sb.append(this.appState.matchByMobile ? " JOIN tblDevices as td ON tu.mobile = td.mobile_number" : "");
            sb.append(" WHERE tu.is_active = 1 ");
            sb.append(" AND tfp.is_active = 1 ");
            sb.append(" AND tu.user_id NOT IN (");
            sb.append("Select user_id from tblTimeLogs where logoff_date is null");
            sb.append(" and login_date > ?) AND tfp.token_type_id = ");
            sb.append(aIdentifyManualIn.MANUAL_TOKEN_TYPE);
            String signInQuery = sb.toString();
            // Users with an active token who are not signed in yet
            Cursor signInCursor = databaseHelper.query(signInQuery, new String[]{AppUtils.getLogDate(databaseHelper.database)});
            boolean canSignIn = false;
            if (signInCursor != null) {
                if (signInCursor.moveToFirst() && signInCursor.getInt(0) > 0) {
                    canSignIn = true;
                }
                signInCursor.close();
            }
            // In mode 1 the buttons follow the count rules above. Mode 2 enables both whatever the
            // counts or device state, and any other value leaves both disabled.
            int manualSignInMode = settingsRepository.readInt(new ManualSignInSetting());
            boolean manualEnabled = manualSignInMode == 1;
            Button signInButton = findViewById(R.id.button_SigninSignout_manual_signin);
            signInButton.setOnClickListener(this);
            Button signOutButton = findViewById(R.id.button_SigninSignout_manual_signout);
            signOutButton.setOnClickListener(this);
            signInButton.setEnabled(canSignIn && this.deviceActive && manualEnabled);
            // Users with an active token who are currently signed in
            Cursor signOutCursor = databaseHelper.select("SELECT count(*) FROM tblUserTokens as tfp  JOIN tblUsers as tu ON tu.user_id = tfp.user_id JOIN tblTimeLogs as tt ON tu.user_id = tt.user_id WHERE tu.is_active = 1  AND tfp.is_active = 1  AND tt.logoff_date is NULL  AND tt.login_date > ?  AND tfp.token_type_id = 41", new String[]{AppUtils.getLogDate(databaseHelper.database)}, false);
            boolean canSignOut = false;
            if (signOutCursor != null) {
                if (signOutCursor.moveToFirst() && signOutCursor.getInt(0) > 0) {
                    canSignOut = true;
                }
                signOutCursor.close();
            }
            signOutButton.setEnabled(canSignOut && this.deviceActive && manualEnabled);
            if (manualSignInMode == 2) {
                signInButton.setEnabled(true);
                signOutButton.setEnabled(true);
            }
            // Refreshes the site and zone fragment text when that fragment is present in the
            // layout.
            SiteAndZone siteAndZone = (SiteAndZone) getFragmentManager().findFragmentById(R.id.site_zone);
            if (siteAndZone != null) {
                siteAndZone.updateText();
            }
        } catch (Exception e) {
            // Any failure, a missing view included, is logged here and stops the remaining button
            // updates.
            AppUtils.log("setManualSignInButtons Exception:" + e.getMessage(), false);
        }
    }

    /**
     * Rereads settings, reloading preferences first when reload is true, and pushes them into
     * appState and the views: sync mode, card mode and authority, NFC status, mobile matching,
     * application mode and the manual buttons. It also requests CALL_PHONE when the call mode
     * needs it.
     */
    public final void refreshSignInState(boolean reload) {
        PreferenceReader settingsRepository = new PreferenceReader(getApplication());
        if (reload) {
            settingsRepository.reload();
        }
        int syncMode = settingsRepository.readInt(new SyncModeSetting());
        // The sync view changes only when the mode differs from the cached value: a positive mode
        // stops it, and zero or a negative mode starts it.
        if (syncMode != this.appState.syncModeValue) {
            this.appState.syncModeValue = syncMode;
            if (syncMode > 0) {
                stopSyncView();
            } else {
                startSyncView();
            }
        }
        int cardMode = settingsRepository.readInt(new CscsCardSetting());
        this.appState.cscsCardMode = cardMode;
        // Stays -1 when no active authority name contains CSCS; when several rows match, only the
        // first is used.
        int authorityId = -1;
        Cursor cursor = new DatabaseHelper(this).select("SELECT qualification_auth_id  FROM tblQualificationAuthorities  WHERE qualification_auth_name like '%CSCS%' AND is_active = 1", null, false);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                authorityId = cursor.getInt(0);
            }
            cursor.close();
        }
        this.appState.cscsAuthorityId = authorityId;
        // NFC counts as available only when card mode is non-zero, the id is non-zero and the
        // adapter is enabled. updateNfcStatus then hides the status completely for card mode 0 or
        // a negative id.
        if (cardMode == 0 || authorityId == 0 || !BaseActivity.nfcAdapter.isEnabled()) {
            updateNfcStatus(false, "");
        } else {
            updateNfcStatus(true, "");
        }
        this.appState.matchByMobile = settingsRepository.readBoolean(new MobileMatchSetting());
        // Any application-mode setting other than 1 maps to mode 0.
        MyApplication.setApplicationMode(settingsRepository.readInt(new ApplicationModeSetting()) == 1 ? 1 : 0);
        updateManualSignInButtons();
        int ordinal = CallModeSetting.fromValue(settingsRepository.readInt(new CallModeSetting())).ordinal();
        // CALL_PHONE is requested only for the third call mode, on API 23 and above, when not
        // already granted. The request code is 10.
        if (ordinal == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10);
        }
    }

    /**
     * Reads this device's settings row by ANDROID_ID and passes its columns to setSettingValue:
     * column 1 as the sync frequency under key 1, columns 2 and 3 under keys 2 and 3, and column 0
     * as the device number under key 4.
     */
    public final void loadDeviceSettings() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplication());
        Cursor cursor = databaseHelper.query(DatabaseQueries.SELECT_DEVICE_SETTINGS, new String[]{Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Long.parseLong throws on a null or non-numeric column value, and nothing here
                // catches it.
                setSettingValue(1, Long.parseLong(AppUtils.getString(cursor, 1)));
                setSettingValue(2, AppUtils.getInteger(cursor, 2));
                setSettingValue(3, AppUtils.getInteger(cursor, 3));
                setSettingValue(4, AppUtils.getInteger(cursor, 0));
            }
            cursor.close();
        }
        refreshSignInState(false);
    }

    public final void loadSiteFlags() {
        this.appState.siteFlag = new PreferenceReader(getApplication()).readBoolean(new SiteFlagSetting());
    }

    /**
     * Stamps the last-sync text with the current time, then either stores and shows the tracked
     * coordinates or clears the last-sync store.
     */
    public final void updateSyncLocation() {
        setLastSyncText(new DateFormatter().format("dd-MM-yy HH:mm", "Home Screen GPS", false));
        // Needs both a GPS fix and a successful last sync; if either is missing, the last-sync
        // store is cleared.
        if (this.hasLocation && SimeioDraretraSyncService.lastSyncSucceeded) {
            // Rounded to 6 places for storage, while showLatLng displays only 4.
            String latitudeText = String.valueOf(AppUtils.round(this.latitude, 6));
            String longitudeText = String.valueOf(AppUtils.round(this.longitude, 6));
            if (!isFinishing()) {
                SyncInfoStore syncInfoStore = new SyncInfoStore(this);
                syncInfoStore.open();
                if (syncInfoStore.isOpen()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("SynLatitude", latitudeText);
                    contentValues.put("SyncLongitude", longitudeText);
                    // A null where clause updates every row of the table.
                    syncInfoStore.database.update("SIMEIO_LAST_SYNC_TABLE", contentValues, null, null);
                }
            }
            showLatLng(this.latitude, this.longitude);
        } else {
            new SyncInfoStore(this).clear();
        }
    }

    /**
     * Handles keys 1, 2, 4 and 7. A null value or any other key is ignored, and a value of the
     * wrong type leaves the target field unchanged.
     */
    @Override
    public void setSettingValue(int key, Object obj) {
        if (obj == null) {
            return;
        }
        AppState state = this.appState;
        switch (key) {
            case 1:
                if (obj instanceof Long) {
                    this.syncFrequency = (Long) obj;
                }
                // Runs even when obj is not a Long, in which case the previous syncFrequency is
                // copied into syncInterval.
                state.syncInterval = this.syncFrequency;
                return;
            case 2:
                if (obj instanceof Integer) {
                    state.deviceConfigValue = (Integer) obj;
                    return;
                }
                return;
            case 4:
                if (obj instanceof Integer) {
                    state.deviceNumber = (Integer) obj;
                    return;
                }
                return;
            case 7:
                if (obj instanceof Boolean) {
                    state.logoResetEnabled = (Boolean) obj;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Posts a single GPS check 5 seconds later. Any earlier pending check is removed first, so
     * repeated resumes do not stack checks.
     */
    public final void startGpsTracking() {
        if (this.gpsHandler != null && this.gpsRunnable != null) {
            this.gpsHandler.removeCallbacks(this.gpsRunnable);
        }
        this.gpsHandler = new Handler();
        this.gpsRunnable = new Runnable()  { 
            @Override
            public void run() {
                // Does nothing when tracking is not allowed; the runnable is posted once and does
                // not post itself again.
                if (GPSTracker.isTrackingAllowed((MyApplication) SigninSignoutActivity.this.getApplication())) {
                    GPSTracker gpsTracker = new GPSTracker(SigninSignoutActivity.this, (MyApplication) SigninSignoutActivity.this.getApplication());
                    if (gpsTracker.isProviderAvailable()) {
                        double trackedLatitude = gpsTracker.getLatitude();
                        double trackedLongitude = gpsTracker.getLongitude();
                        // A zero latitude or longitude counts as no fix and leaves hasLocation and
                        // the stored coordinates unchanged.
                        if (trackedLatitude != 0.0d && trackedLongitude != 0.0d) {
                            SigninSignoutActivity.this.latitude = trackedLatitude;
                            SigninSignoutActivity.this.longitude = trackedLongitude;
                            SigninSignoutActivity.this.hasLocation = true;
                            SigninSignoutActivity.this.gpsHandler.removeCallbacks(SigninSignoutActivity.this.gpsRunnable);
                        }
                    } else {
                        // With no provider available, the GPS settings alert is shown.
                        gpsTracker.showGpsSettingsAlert();
                    }
                }
            }
        };
        this.gpsHandler.postDelayed(this.gpsRunnable, 5000);
    }

    /**
     * Rounds to 4 decimals by scaling: 51.507351 becomes 515073.51, rounds to 515074 and divides
     * back to 51.5074.
     */
    public final void showLatLng(double lat, double lng) {
        String latitudeText = "" + (Math.round(lat * 10000.0d) / 10000.0d);
        String longitudeText = "" + (Math.round(lng * 10000.0d) / 10000.0d);
        ((TextView) findViewById(R.id.textView_SigninSignout_GPS_LatLng)).setText(String.format("%s, %s", latitudeText, longitudeText));
    }

    /**
     * true shows the idle layout and restores the default progress text; false shows the
     * in-progress layout. onCreate passes the inverse of syncInProgress.
     */
    public final void setSyncViewState(boolean syncIdle) {
        View notInProgressView = findViewById(R.id.layoutSyncNotInProgress);
        View inProgressView = findViewById(R.id.layoutSyncInProgress);
        if (syncIdle) {
            startSyncView();
            setProgressText(null);
            notInProgressView.setVisibility(View.VISIBLE);
            inProgressView.setVisibility(View.GONE);
            return;
        }
        stopSyncView();
        notInProgressView.setVisibility(View.GONE);
        inProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Static bridge that lets the enroll dialog's cancel button close the inherited alert through
     * an activity reference.
     */
    public static void onCancelAlert(SigninSignoutActivity activity) {
        activity.dismissAlert();
    }

    /**
     * Static bridge that lets code holding only an activity reference update the progress label.
     */
    public static void updateProgress(SigninSignoutActivity activity, String progressText) {
        activity.setProgressText(progressText);
    }

    public final Dialog createSyncInProgressDialog() {
        return createMessageDialog("Data sync in progress... please wait or cancel sync.");
    }

    /**
     * Acts only while a sync is in progress. It cancels the client call through the shared cancel
     * token, and for syncState 2 or 0 it also clears the syncing flag and sends syncHandler a
     * message with what set to 4 that carries an exception.
     */
    public final void cancelSync() {
        if (SimeioDraretraSyncService.syncInProgress) {
            AppUtils.log("Attempt to Sync Cancel", false);
            DraretraClient.cancel(SimeioDraretraSyncService.cancelToken);
            leavingHomeScreen = true;
            AppUtils.log("Sync Cancelled", false);
            if (SimeioDraretraSyncService.syncState == 2 || SimeioDraretraSyncService.syncState == 0) {
                AppState.instance.setSyncing(false);
                Message message = syncHandler.obtainMessage();
                message.what = 4;
                message.obj = new Exception("unknown exception");
                syncHandler.sendMessage(message);
            }
        }
    }

    /**
     * Rereads the active flag; the manual buttons pick up the new value only on their next update.
     */
    public final void reloadDeviceActive() {
        this.deviceActive = new PreferenceReader(getApplication()).isActive();
    }

    /**
     * Hides the NFC label and card-verify view when card mode is 0 or the authority id is
     * negative. Otherwise it shows the label in green with the verify view, or in red without it,
     * and keeps the text in nfcStatus for the status dialog, with the reason appended when NFC is
     * unavailable.
     */
    @Override 
    public void updateNfcStatus(boolean available, String reason) {
        TextView textView = findViewById(R.id.textView_SigninSignout_nfc_status);
        LinearLayout linearLayout = findViewById(R.id.cscs_varify_view);
        if (textView != null) {
            boolean cardModeOff = this.appState.cscsCardMode == 0;
            boolean noAuthority = this.appState.cscsAuthorityId < 0;
            if (cardModeOff || noAuthority) {
                textView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                return;
            }
            if (available) {
                this.nfcStatus = "NFC Available";
                textView.setText(R.string.nfc_available);
                textView.setTextColor(AppUtils.getColor(getResources(), android.R.color.holo_green_light, null));
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                this.nfcStatus = "NFC Unavailable: " + reason;
                AppUtils.log(this.nfcStatus, false);
                textView.setText(R.string.nfc_unavailable);
                textView.setTextColor(AppUtils.getColor(getResources(), android.R.color.holo_red_light, null));
                linearLayout.setVisibility(View.GONE);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in this order: missing authority gives an error; an expired or invalid card shows
     * the card number; no holder match gives either a mode-dependent error for a known operative
     * card or an enroll prompt. An inactive token, card mode 1 or a failed match gives an error. A
     * single match signs in at once, and a dual match stores the user id and requires a
     * fingerprint.
     */
    @Override  
    public void onCardRead(AsyncTaskResult<ReadCardTaskResult> asyncTaskResult) {
        if (this.appState.cscsAuthorityId < 0) {
            showError("Please add CSCS qualification authority in the web portal first");
            return;
        }
        // Card data comes from the reader result here; onCardSynced runs the same chain on data
        // from getCardInfoFROMAPI.
        CSCSUtility.CardInfo cardReadResult = CSCSUtility.getCardInfo(asyncTaskResult);
        String cardNumber = cardReadResult.cardNum;
        if (CSCSUtility.cardExpiredOrInvalid(cardReadResult)) {
            showError(cardNumber);
            return;
        }
        CardHolderLookup repository = new CardHolderLookup(this);
        CardHolderLookup.Match match = repository.findMatch(cardNumber);
        if (match == null) {
            if (repository.isOperativeCard(cardNumber)) {
                if (this.appState.cscsCardMode == 1) {
                    showError("CSCS Card sign in/out disabled on device, see site manager.");
                    return;
                }
                showError("CSCS operative found with CSCS card number " + cardNumber + ", but they not authorised to sign in/out using CSCS card, see site administrator ");
                return;
            }
            promptEnrollOperative(cardReadResult);
        } else if (!CardHolderLookup.tokenActive) {
            showError("Sorry your Card token is Expired or not active, please see site manager.");
        } else if (this.appState.cscsCardMode == 1) {
            showError("CSCS Card sign in/out disabled on device, see site manager.");
        } else if (match.result != CardHolderLookup.Result.failed) {
            CardSession.current.reset();
            // The session is reset and marked as card-based before either the direct sign-in or
            // the fingerprint step begins.
            CardSession.current.cardSignIn = true;
            if (match.result == CardHolderLookup.Result.single) {
                MyApplication.currentActivity = this;
                new CardSignIn().signIn(match.userId, (MyApplication) getApplication());
                return;
            }
            if (match.result == CardHolderLookup.Result.dual) {
                // Stored in the shared session before the fingerprint screen is opened.
                CardSession.current.pendingUserId = match.userId;
                // If a sync is in progress, this only shows the in-progress message.
                startFingerprintSignIn();
            }
        } else {
            showError("Multiple Uses of CSCS card found - Sign In Not Allowed");
        }
    }

    /**
     * Runs the same decision chain as onCardRead with card data from getCardInfoFROMAPI; a change
     * to one of the two chains has to be made in the other as well.
     */
    @Override  
    public void onCardSynced(AsyncTaskResult<SyncCardResult> asyncTaskResult) {
        if (this.appState.cscsAuthorityId < 0) {
            showError("Please add CSCS qualification authority in the web portal first");
            return;
        }
        CSCSUtility.CardInfo cardReadResult = CSCSUtility.getCardInfoFROMAPI(asyncTaskResult);
        String cardNumber = cardReadResult.cardNum;
        if (CSCSUtility.cardExpiredOrInvalid(cardReadResult)) {
            showError(cardNumber);
            return;
        }
        CardHolderLookup repository = new CardHolderLookup(this);
        CardHolderLookup.Match match = repository.findMatch(cardNumber);
        if (match == null) {
            if (repository.isOperativeCard(cardNumber)) {
                if (this.appState.cscsCardMode == 1) {
                    showError("CSCS Card sign in/out disabled on device, see site manager.");
                    return;
                }
                showError("CSCS operative found with CSCS card number " + cardNumber + ", but they not authorised to sign in/out using CSCS card, see site administrator ");
                return;
            }
            promptEnrollOperative(cardReadResult);
        } else if (!CardHolderLookup.tokenActive) {
            showError("Sorry your Card token is Expired or not active, please see site manager.");
        } else if (this.appState.cscsCardMode == 1) {
            showError("CSCS Card sign in/out disabled on device, see site manager.");
        } else if (match.result != CardHolderLookup.Result.failed) {
            CardSession.current.reset();
            CardSession.current.cardSignIn = true;
            if (match.result == CardHolderLookup.Result.single) {
                MyApplication.currentActivity = this;
                new CardSignIn().signIn(match.userId, (MyApplication) getApplication());
                return;
            }
            if (match.result == CardHolderLookup.Result.dual) {
                CardSession.current.pendingUserId = match.userId;
                startFingerprintSignIn();
            }
        } else {
            showError("Multiple Uses of CSCS card found - Sign In Not Allowed");
        }
    }

    /**
     * Asks whether to enroll the operative, showing the card's registration number. OK passes the
     * card data to AppUtils.enrollOperative, and Cancel goes through onCancelAlert; the dialog is
     * kept in the inherited alertDialog field.
     */
    public final void promptEnrollOperative(final CSCSUtility.CardInfo cardReadResult) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(R.string.pelnoto_alert);
        builder.setMessage("No operative found with this CSCS card number " + cardReadResult.cscsCardInfo.CSCSRegNo + ", do you wish to enroll this operative? ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()  { 
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AppUtils.enrollOperative(cardReadResult, SigninSignoutActivity.this);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()  { 
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SigninSignoutActivity.onCancelAlert(SigninSignoutActivity.this);
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    /**
     * Opens the fingerprint screen with request code 100, unless a sync is in progress, in which
     * case only the in-progress message appears.
     */
    public final void startFingerprintSignIn() {
        if (SimeioDraretraSyncService.syncInProgress) {
            createSyncInProgressDialog().show();
            return;
        }
        leavingHomeScreen = true;
        startActivityForResult(new Intent(this, aIdentifyFingerprint.class), 100);
    }

    /**
     * Does not call super, so the back key leaves this screen open and only clears
     * leavingHomeScreen.
     */
    @Override
    public void onBackPressed() {
        leavingHomeScreen = false;
    }

    /**
     * Schedules the next sync alarm when no alarm with request code 1338 exists or when
     * recreateAnyway is true; otherwise it only logs.
     */
    public static void scheduleSyncAlarm(long frequency, Context context, boolean syncSucceeded, boolean recreateAnyway) {
        AppUtils.log("syncDBUpdateAlarm: simeioSyncFrequency= " + frequency + " syncSucceeded=" + syncSucceeded + " recreateAnyway=" + recreateAnyway, false);
        Intent intent = new Intent(context, SensorSyncAlarmReceiver.class);
        int delaySeconds = 0;
        // FLAG_NO_CREATE only checks whether the alarm already exists
        if (PendingIntent.getBroadcast(context, 1338, intent, PendingIntent.FLAG_NO_CREATE) == null || recreateAnyway) {
            // A frequency of 0 means the saved KEY_SIMEIO_SYNC_FREQ value is used (default 0); a
            // non-zero frequency is saved for later calls that pass 0.
            if (frequency == 0) {
                frequency = MyApplication.appPrefs.getLong("KEY_SIMEIO_SYNC_FREQ", 0);
            } else {
                MyApplication.appPrefs.edit().putLong("KEY_SIMEIO_SYNC_FREQ", frequency).apply();
            }
            AppUtils.log("Using sync frequency " + frequency, false);
            // Frequency is in minutes: 15 gives 900 seconds.
            int frequencySeconds = (int) (60 * frequency);
            if (syncSucceeded) {
                // After a successful sync, 0 to 59 extra seconds of jitter are added, so 15
                // minutes gives a delay of 900 to 959 seconds.
                delaySeconds = frequencySeconds + new Random().nextInt(60);
            } else {
                // Retry sooner after a failed sync, at most 30 minutes later
                if (frequencySeconds > 1800) {
                    // With 60 minutes, 3600 seconds is capped to 1800; with 15 minutes the delay
                    // stays at 900, with no jitter.
                    frequencySeconds = 1800;
                }
                delaySeconds = frequencySeconds;
                AppUtils.log("Sync Failed:  next sync in " + (delaySeconds / 60) + " minutes", false);
            }
            // Cancels any alarm with the same request code and receiver intent before setting the
            // new one, so only one sync alarm stays pending.
            PendingIntent oldAlarm = PendingIntent.getBroadcast(context, 1338, new Intent(context, SensorSyncAlarmReceiver.class), 0);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(oldAlarm);
            Calendar nextSync = Calendar.getInstance();
            // The delay is added in seconds to the current wall-clock time.
            nextSync.add(Calendar.SECOND, delaySeconds);
            // Uses the same request code and receiver intent as the FLAG_NO_CREATE check, so later
            // calls find this alarm and skip recreating it.
            PendingIntent alarm = PendingIntent.getBroadcast(context, 1338, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            AppUtils.log("Sync Freq: " + frequency + " ,Next Sync Attempt at: " + simpleDateFormat.format(nextSync.getTime()), true);
            // A wall-clock time that wakes the device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextSync.getTimeInMillis(), alarm);
            return;
        }
        AppUtils.log("Alarm Exists Skipping Recreation", false);
    }
}
