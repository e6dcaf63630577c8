/*
 * The entry screen: it makes sure five runtime permissions are granted, checks the device for su
 * binaries, and then starts the app's startup flow. On API 23 and later, any missing permission
 * triggers one request and defers launching to onRequestPermissionsResult. That callback calls
 * initAndLaunch when every permission was granted, and otherwise shows a dialog that exits.
 * initAndLaunch marks the shared AppState as started. It then runs StartupLoader when connected,
 * or falls back to checkNetworkAndProceed, which reads the stored session and opens sign-in or a
 * retry dialog. A BackgroundTask is started on every onCreate, whatever the permission and root
 * outcome.
 */
package co.brivatro.simeio.Screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import app.base.core.data.local.NetworkChecker;
import app.base.core.listener.RetryListener;
import app.base.core.model.SessionRequest;
import app.base.core.startup.StartupLoader;
import app.base.core.task.BackgroundTask;
import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.database.prefs.PreferenceReader;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.utility.GPSTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Each permission is checked one by one in onCreate, and only the missing ones are requested.
     */
    public static final String[] permissions= new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};



    /**
     * The shared state instance. initAndLaunch and checkNetworkAndProceed set its flags.
     */
    public final AppState appState = AppState.instance;
    /**
     * Null until initAndLaunch finds a connection, which is why onPause checks it for null.
     */
    public StartupLoader startupLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        boolean permissionsRequested = false;
            // Runtime permissions exist only from API 23 (M). Below that, the request step is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionsList = new ArrayList<>();

                for(String permission: permissions){
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(permission);
                    }
                }

                if (permissionsList.size() > 0) {
                    // This request code must match the one checked in onRequestPermissionsResult.
                    requestPermissions(permissionsList.toArray(new String[]{}), 212428);
                    permissionsRequested = true;
                }
            }

        // While a request is pending, launching waits for the result callback.
        if (!permissionsRequested) {
            boolean isRooted = false;

            Process process = null;
            try {
                // Runs "which su"; any line of output counts as a su binary on the path. If the
                // command cannot be started, the catch runs and this check counts as not rooted.
                process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                if (in.readLine() != null) isRooted = true;
                process.destroy();
            } catch (Throwable t) {
                if (process != null) process.destroy();
            }

            // Fall back to looking for known su binaries
            if (!isRooted) {
                String[] places = new String[]{ "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
                for (String where : places) {
                    // The first path that exists is enough.
                    if ( new File( where ).exists() ) {
                        isRooted = true;
                        break;
                    }
                }
            }


            if(isRooted) {
                // A rooted result shows the inherited message dialog instead of launching.
                createMessageDialog("Device is Rooted or Tampered. Please contact Contoso Support").show();
            }else{
                initAndLaunch();
            }
        }
            // Runs after both branches, even while the permission request or the root dialog is
            // showing. Both of its callbacks do nothing.
            new BackgroundTask(this, new BackgroundTask.BackgroundTaskCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            }).execute();
    }


    public final void initAndLaunch() {
        appState.appStarted = true;
        appState.splashInitialized = true;
        MyApplication.currentActivity = SplashActivity.this;
        // With a connection, StartupLoader takes over; otherwise the offline path below runs.
        if (AppUtils.isConnected(SplashActivity.this)) {
            startupLoader = new StartupLoader(this);
            startupLoader.start();
        } else {
            checkNetworkAndProceed();
        }
    }

    public void checkNetworkAndProceed() {
        PreferenceReader pr = new PreferenceReader(this);
        // The session is read only when the "Pelnoto" preferences contain FIRST_LOGIN; otherwise
        // it is 0. On a fresh install, for example, sessionStatus is 0.
        int session = getSharedPreferences("Pelnoto", Context.MODE_PRIVATE).contains("FIRST_LOGIN")
                ? pr.readInt(new SessionRequest()) : 0;
        appState.sessionStatus = session;
        appState.appStarted = true;
        NetworkChecker networkChecker = new NetworkChecker(getApplication());
        if (networkChecker.isConnected()) {
            // Stores 0.0, 0.0 as the last sync location before opening sign-in. finish() then
            // keeps back navigation from returning to the splash.
            GPSTracker.saveLastSyncLocation((MyApplication) getApplication(), 0.0, 0.0);
            Intent intent = new Intent(this, SigninSignoutActivity.class);
            startActivity(intent);
            finish();
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
            alertDialogBuilder.setTitle("Network Issue");
            alertDialogBuilder.setMessage("You have little or no web connectivity, please wait until you have a connection and try again");
            // RetryListener receives this activity. alertDialog is inherited, and retryStartup or
            // skipStartup dismisses it.
            alertDialogBuilder.setPositiveButton("OK", new RetryListener(this));
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * retryStartup and skipStartup are identical: each only dismisses the current alert.
     */
    public static void retryStartup(SplashActivity activity) {
        activity.dismissAlert();
    }

    @Override
    public boolean skipsRootCheck() {
        return false;
    }

    @Override
    public boolean skipsLoginCheck() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the startup progress dialog so it does not outlive the window while paused.
        if (startupLoader != null && startupLoader.progressDialog != null) {
            startupLoader.progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {

        if (requestCode == 212428) {
            // One denied result is enough to fail. An empty results array (a cancelled request)
            // fails too.
            boolean allGranted = grantResults.length > 0;
            for(int res: grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            // For example, results {0, -1} contain a denial (-1), so the exit dialog is shown
            // instead of launching.
            if (allGranted) {
                initAndLaunch();
            } else {
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
                alertDialogBuilder.setTitle("Network Issue");
                alertDialogBuilder.setMessage("Required permissions denied, please enable and restart application.");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alert is dismissed, then the process ends; the app cannot continue
                        // without the permissions.
                        SplashActivity.retryStartup(SplashActivity.this);
                        AppUtils.log("Required permissions denied: system exit", false);
                        System.exit(0);
                    }
                });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            return;
        }
        // Other request codes are left to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void skipStartup(SplashActivity activity) {
        activity.dismissAlert();
    }

    @Override
    public void onBackPressed() {
        //Disabled
    }
}
