/*
 * Runs an admin diagnostics screen. It shows the app version, the device number, a phone number
 * read from the local database and the size of the database file. It also offers buttons for
 * sensor repair, app upgrade, database and log upload, and rebuilding the sensor database.
 * refreshInfo fills the text views from the database, the package manager and the shared AppState;
 * it runs in onCreate once the views are found and again in every onResume. The upload buttons
 * pass listeners that report the outcome in a message dialog, and the rebuild button asks for
 * confirmation before initialising the fingerprint sensor and starting a sensor task.
 */
package co.brivatro.simeio.Screens.Admin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import main.app.core.database.DatabaseQueries;
import app.lib.core.database.DatabaseHelper;
import fingerprint.reader.sdk.device.FingerprintSensor;
import main.app.core.network.api.LogUploadHandler.LogUploadListener;
import base.app.core.view.listeners.DiagnosticsTestListener;


import lib.common.base.tools.helpers.AppUtils;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Idemia.Activity.PowerManagementActivity;
import co.brivatro.simeio.MyApplication;

import fingerprint.reader.sdk.error.SensorException;
import app.main.core.util.SensorErrorMessages;

import java.io.File;
import java.util.Locale;

@SuppressLint("UseValueOf")
public class DiagnosticsActivity extends BaseActivity
{
    public TextView versionView;
    public TextView phoneNumberView;
    public TextView dbSizeView;
    public Button backButton;
    public TextView deviceNoView;
    public String phoneNumber;
    /**
     * Holds the shared AppState instance as read when the activity object is built; refreshInfo
     * reads deviceId and deviceNumber from it.
     */
    public final AppState deviceConfig = AppState.instance;

    /**
     * Requires all four text views to be assigned already, so it may only run after the
     * findViewById calls in onCreate.
     */
    public final void refreshInfo()
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplication());
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID and the configured device ID are the two selection arguments, and the
        // phone number is taken from column 0 of the first row.
        Cursor phoneNumberCursor = databaseHelper
                .query(
                        DatabaseQueries.QUERY_PHONE_NUMBER,
                        new String[] {
                                androidId, String.valueOf(this.deviceConfig.deviceId) });

        // Stays empty when the cursor is null or has no rows, so the phone view is then cleared
        // rather than left with old text.
        String phoneNo = "";
        if (phoneNumberCursor != null)
        {
            if (phoneNumberCursor.moveToFirst())
                phoneNo = AppUtils.getString(phoneNumberCursor, 0);

            phoneNumberCursor.close();
        }

        this.phoneNumber = phoneNo;

        String databaseName = AppUtils.getDatabaseName();
        File databaseFile = this.getDatabasePath(databaseName);
        // Integer division truncates, so 1,536,000 bytes show as 1500 KB and 1023 bytes as 0 KB; a
        // database file that does not exist reports length 0.
        long databaseSize = (databaseFile.length() / 1024);

        this.dbSizeView.setText(String.format(Locale.ENGLISH, "%d KB", databaseSize));

        PackageInfo info = null;
        try
        {
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            exception.printStackTrace();
        }

        // If the package lookup failed, the version view keeps whatever text it had before.
        if (info != null)
            this.versionView.setText(info.versionName);

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        this.deviceNoView.setText(String.format(Locale.ENGLISH, "%d", this.deviceConfig.deviceNumber));
        phoneNumberView.setText(this.phoneNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_diagnostics);
        findViewById(R.id.btn_diagnostics_test).setOnClickListener(new DiagnosticsTestListener(this));

        this.versionView = this.findViewById(R.id.versionNumber);
        this.phoneNumberView = this.findViewById(R.id.telPhoneNumber);
        this.dbSizeView = this.findViewById(R.id.dbSize);
        this.deviceNoView = this.findViewById(R.id.deviceNo);
        Button fpRepair = this.findViewById(R.id.button_diagnostics_fpRepair);
        this.backButton = this.findViewById(R.id.btn_diagnostics_back);
        final Button upgradeApp = this.findViewById(R.id.button__diagnostics_upgrade);
        Button btnExportDb = this.findViewById(R.id.button_diagnostics_exportDB);
        Button btnExportLogs = this.findViewById(R.id.button_export_logs);
        final Button btnRebuild = this.findViewById(R.id.button_diagnostics_rebuildDatabase);
        // Runs after the views are looked up, because refreshInfo writes into them.
        this.refreshInfo();
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        fpRepair.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // показать диалог на выбор работы сенсора
                String[] options = new String[] { "Power Management" };

                AlertDialog.Builder builder = new AlertDialog.Builder(DiagnosticsActivity.this);
                builder.setTitle("Repair");
                builder.setItems(options, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        // Index 0 is the only entry in options, the Power Management item.
                        if (i == 0)
                            startActivity(new Intent(DiagnosticsActivity.this, PowerManagementActivity.class));
                    }
                });

                builder.show();
            }
        });

        upgradeApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	AppUtils.upgradeApp(DiagnosticsActivity.this, true, (MyApplication) DiagnosticsActivity.this.getApplication());
                // The button stays disabled for the life of this activity instance, so the upgrade
                // cannot be started again from here until the screen is recreated.
                upgradeApp.setEnabled(false);
            }
        });

        btnExportDb.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v)
            {
                // The callback reports success or failure in a dialog once the upload finishes.
                LogUploadListener callback = createDbUploadCallback();                
                AppUtils.uploadDatabase(DiagnosticsActivity.this, callback);
            }
        });

        btnExportLogs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUploadListener callback = createFileUploadCallback();
                AppUtils.uploadLogs(DiagnosticsActivity.this, callback);
            }
        });

        btnRebuild.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRebuildDialog();
            }
        });
    }

    /**
     * Returns 0 whenever initialise returns, whatever result code it gives, and returns -1 only
     * when it throws SensorException. The code is logged both raw and as a readable message built
     * by SensorErrorMessages with -1 as the second argument. The caller in showRebuildDialog
     * ignores this return value.
     */
    public final int initSensorDatabase()
    {
        FingerprintSensor sensor = FingerprintSensor.getInstance();
        try
        {
            int result = sensor.initialise();
            AppUtils.log("createSensorDatabase: Initialise fp sensor database: " + result, false);
            AppUtils.log("createSensorDatabase: Result " + new SensorErrorMessages(this).getMessage(result, -1), false);
            return 0;
        }
        catch (SensorException se)
        {
            AppUtils.log("createSensorDatabase: Exception - " + se.getMessage(), false);
            return -1;
        }
    }

    /**
     * Builds a listener for the database upload that builds and shows a message dialog for each
     * outcome.
     */
    public final LogUploadListener createDbUploadCallback()
    {
        return new LogUploadListener()
        {
            @Override
            public void onUploadSucceeded()
            {
                createMessageDialog("Successfully uploaded DB to server").show();
            }

            @Override
            public void onUploadFailed()
            {
                // The device number is added to the failure text so the report identifies which
                // device failed.
                createMessageDialog("Unexpected Error Occurred DeviceID:" + AppState.instance.deviceNumber).show();
            }
        };
    }

    /**
     * Same as the database callback apart from the success text, used for the log upload.
     */
    public final LogUploadListener createFileUploadCallback()
    {
        return new LogUploadListener()
        {
            @Override
            public void onUploadFailed()
            {
                createMessageDialog("Unexpected Error Occurred DeviceID:" + AppState.instance.deviceNumber).show();
            }

            @Override
            public void onUploadSucceeded()
            {
                createMessageDialog("Upload Successful for File").show();
            }
        };
    }

    public final void showRebuildDialog()
    {
        // Wraps the activity in the Holo light dialog theme so the confirmation is styled apart
        // from the screen's own theme.
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(DiagnosticsActivity.this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(dialogContext);
        aBuilder.setTitle(R.string.pelnoto_alert);
        aBuilder.setMessage("Are you sure you want to rebuild your sensor database ?");
        // Not cancelable, so only the Yes or No buttons close it.
        aBuilder.setCancelable(false);
        aBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is dismissed first, then the sensor is initialised synchronously, and
                // only after that is the sensor task executed.
                DiagnosticsActivity.this.dismissAlert();
                DiagnosticsActivity.this.initSensorDatabase();
                AppUtils.createSensorTask(DiagnosticsActivity.this, true, false, false).execute();
            }
        });

        aBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DiagnosticsActivity.this.dismissAlert();
            }
        });

        // Kept in alertDialog so that dismissAlert in both button handlers can dismiss it.
        alertDialog = aBuilder.show();
        // The message view exists only after show() has built the dialog, which is why the lookup
        // follows show().
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public void onBackPressed()
    {
        // Disabling the back button stops a second tap from acting while the activity finishes.
        this.backButton.setEnabled(false);
        this.finish();
    }

    /**
     * Refreshes the shown values each time the screen comes back, for example after returning from
     * PowerManagementActivity.
     */
    public void onResume()
    {
        super.onResume();
        this.refreshInfo();
    }
}
