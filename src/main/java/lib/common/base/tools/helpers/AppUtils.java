/*
 * Static helpers the screens call directly: logging to the device log and to a file, cursor column
 * readers, fingerprint sensor checks, a status dialog, an enrolment dialog and the version check.
 * Several read AppState.instance, which AppState.reload fills from the tblDevices row found by the
 * same ANDROID_ID that getDeviceKey returns. Web service answers come back through callbacks, so
 * the code that shows them first checks that the activity is not finishing.
 */
package lib.common.base.tools.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.base.core.data.local.NetworkChecker;
import app.base.core.util.ApiConfig;
import app.core.main.data.cards.CardHolderLookup;
import app.lib.core.database.DatabaseHelper;
import co.brivatro.simeio.MyApplication;
import lib.app.core.sensor.reader.tasks.SensorTask;
import lib.app.core.state.model.AppState;
import main.app.core.network.api.AuthCallback;
import main.app.core.network.api.JsonPost;
import main.app.core.network.api.LogUploadHandler;
import net.sqlcipher.database.SQLiteDatabase;
import pelnoto.com.pelnoto_shared.sensor.DBSensor;
import pelnoto.com.pelnoto_shared.sensor.FPHelper;
import pelnoto.com.pelnoto_shared.tools.CSCSUtility;

/**
 * Static helpers the screens share.
 */
public class AppUtils {
    private static final String TAG = "Simeio";
    /** Seconds the sensor waits for a finger. */
    public static final int SENSOR_TIMEOUT_SECONDS = 30;

    /** The folder whose files uploadLogs sends; MyApplication points logcat there too. */
    public static File getLogFolder() {
        // Built afresh on each call and not created here, so log writes to it only when the folder
        // already exists.
        return new File(Environment.getExternalStorageDirectory(), "MyPersonalAppFolder/log");
    }

    /**
     * Writes msg to the device log and to the app's log file; important ones as warnings.
     */
    public static synchronized void log(String msg, boolean important) {
        if (important) Log.w(TAG, msg); else Log.i(TAG, msg);
        File folder = getLogFolder();
        if (folder.isDirectory()) {
            // Append mode, closed by try-with-resources, so each call adds one line of local time,
            // a space and msg; the method is synchronized on the class, which keeps lines from two
            // threads from mixing.
            try (FileWriter out = new FileWriter(new File(folder, "simeio.log"), true)) {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
            } catch (Exception e) {
                // A write failure goes only to the device log and is not passed on to the caller.
                Log.w(TAG, "log file: " + e.getMessage());
            }
        }
    }

    public static String getDatabaseName() {
        return "simeio.db";
    }

    /**
     * Looks for the fingerprint sensor on USB up to tries times.
     */
    public static boolean isSensorAvailable(Context context, int tries) {
        // The FPHelper constructor runs with a new DBSensor only while FPHelper.sensor is null.
        if (FPHelper.sensor == null) {
            new FPHelper(context, DBSensor.newInstance());
        }
        // Counts USB sensors up to tries times back to back and stops at the first nonzero count:
        // with tries 3 and a sensor seen on the second count it returns true after two counts;
        // with tries 0 or less it returns false without counting.
        for (int i = 0; i < tries; i++) {
            if (FPHelper.countDevices(context) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The sensor check's result at start-up or the last reset. */
    public static boolean isSensorEnabled() {
        return MyApplication.getBooleanPref("isSensor");
    }

    public static boolean isConnected(Context context) {
        return new NetworkChecker(context).isConnected();
    }

    /** The column as text; a blob is read as UTF-8 text and NULL as "". */
    public static String getString(Cursor cursor, int index) {
        // NULL becomes an empty string so callers can concatenate without checks;
        // getNullableString keeps NULL distinct.
        String value = getNullableString(cursor, index);
        return value == null ? "" : value;
    }

    /** The column as text, or null for NULL. */
    public static String getNullableString(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        // Blob columns are decoded from their bytes as UTF-8 instead of going through getString.
        if (cursor.getType(index) == Cursor.FIELD_TYPE_BLOB) {
            return new String(cursor.getBlob(index), StandardCharsets.UTF_8);
        }
        return cursor.getString(index);
    }

    /** The column as a number, or null for NULL. */
    public static Integer getInteger(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static byte[] getBlob(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    public static int getColor(Resources resources, int id, Resources.Theme theme) {
        // The Theme overload exists from API 23; older releases use the single-argument form,
        // which ignores theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(id, theme) : resources.getColor(id);
    }

    public static double round(double value, int places) {
        // Scales, rounds to a whole number with Math.round and scales back: round(3.14159, 2) goes
        // 314.159, then 314, then 3.14.
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    public static String getDeviceModelInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /** The id the servers know this device by. */
    public static String getDeviceKey(Context context) {
        // The same ANDROID_ID is the device_unique_id that AppState.reload and
        // PreferenceReader.isActive look up in tblDevices, so it ties the device to its own row.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCompanyId(Context context) {
        // Text of AppState.instance.companyId, which is 0 until AppState.reload finds the device
        // row; context is not read.
        return String.valueOf(AppState.instance.companyId);
    }

    public static void setCompanyTitle(Context context, TextView view) {
        // Shows AppState.instance.companyName, which stays empty until AppState.reload has run.
        view.setText(AppState.instance.companyName);
    }

    /** A one-line field whose Done closes the keyboard. */
    public static void setupSearchField(EditText field, final Activity activity) {
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Hides the keyboard for any editor action, not only Done, and returns true so the action
        // counts as handled.
        field.setOnEditorActionListener((view, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        });
    }

    /** How long a capture waits for a finger, in seconds. */
    public static int getSensorSettings(Activity activity) {
        return SENSOR_TIMEOUT_SECONDS;
    }

    public static void sendToast(String message, boolean longDuration) {
        Toast.makeText(MyApplication.appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The device's status: its number, last sync, connection, web service, sync and NFC state.
     */
    public static Dialog createStatusDialog(Activity activity, String syncStatus, String nfcStatus) {
        AppState state = AppState.instance;
        // Each line reads live state as the dialog is built: a null lastSync.date shows as never,
        // and the connection is checked again through a new NetworkChecker.
        String message = "Device: " + state.deviceNumber
                + "\nLast sync: " + (state.lastSync.date == null ? "never" : state.lastSync.date)
                + "\nConnection: " + (isConnected(activity) ? "online" : "offline")
                + "\nWeb service: " + ApiConfig.baseUrl
                + "\nSync: " + syncStatus
                + "\nNFC: " + nfcStatus;
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("Status").setMessage(message).setPositiveButton("OK", null).create();
    }

    /**
     * The task that puts the users' finger templates on the sensor; with rebuild the sensor's
     * users are erased first.
     */
    public static SensorTask createSensorTask(Context context, boolean rebuild, boolean showProgress, boolean toastResult) {
        return new SensorTask(context, rebuild, showProgress, toastResult);
    }

    public static void uploadLogs(Context context, LogUploadHandler.LogUploadListener listener) {
        new LogUploadHandler(context).uploadLogs(listener);
    }

    public static void uploadDatabase(Context context, LogUploadHandler.LogUploadListener listener) {
        new LogUploadHandler(context).uploadDatabase(listener);
    }

    /**
     * Asks the web service for the app's latest version; with showResult the answer is shown.
     * The home screen records the installed version the next time it opens.
     */
    public static void upgradeApp(final Activity activity, final boolean showResult, MyApplication app) {
        // Set before any step that can fail, so the flag is raised even when nothing is sent.
        AppState.instance.runUpdateCheck = true;
        final String installed;
        try {
            installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the installed version no request is made and nothing is shown, even with
            // showResult.
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("device_unique_id", getDeviceKey(app));
            body.put("current_version", installed);
        } catch (Exception e) {
            return;
        }
        JsonPost.send(ApiConfig.baseUrl + "/api/getLatestVersion", body, new AuthCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                // The result is read as a JSON object; a missing version field falls back to the
                // installed one and so reads as up to date. With 1.0 installed and 1.1 in the
                // answer, the second message is logged and shown.
                String latest = ((JSONObject) result).optString("version", installed);
                String message = latest.equals(installed) ? "The application is up to date (version " + installed + ")"
                        : "Version " + latest + " is available; it will be installed by the device manager";
                log("upgradeApp: " + message, true);
                // The answer can arrive after the activity has closed, so the toast goes only to
                // an open one; the log line is written either way.
                if (showResult && !activity.isFinishing()) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String message) {
                log("upgradeApp: " + message, true);
                if (showResult && !activity.isFinishing()) {
                    Toast.makeText(activity, "Unable to check for an upgrade: " + message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Enrols the operative the card names as a new user who signs in with this card.
     */
    public static void enrollOperative(CSCSUtility.CardInfo card, Activity activity) {
        DatabaseHelper db = new DatabaseHelper(activity);
        ContentValues user = new ContentValues();
        user.put("user_guid", UUID.randomUUID().toString());
        // Title and Initial are joined and trimmed, so an empty Title and Initial J give " J",
        // stored as "J".
        user.put("first_name", (card.cscsCardInfo.Title + " " + card.cscsCardInfo.Initial).trim());
        user.put("last_name", card.cscsCardInfo.Surname);
        user.put("cscs_reg_no", card.cscsCardInfo.CSCSRegNo);
        user.put("is_active", 1);
        user.put("photo", card.cscsCardInfo.PhotoData);
        long userId = db.insert("tblUsers", user, "user_id,user_guid,first_name,last_name,cscs_reg_no,is_active,photo");
        // The && skips saveCscsCardLegacy unless the insert returned a positive id, and both steps
        // must succeed for the success message.
        boolean saved = userId > 0 && new CardHolderLookup(activity).saveCscsCardLegacy(card.cscsCardInfo, (int) userId) > 0;
        String message = saved ? "Operative " + card.iCardInfo.GetFullName() + " enrolled with CSCS card " + card.cscsCardInfo.CSCSRegNo
                : "The operative could not be enrolled from this card";
        log("enrollOperative: " + message, true);
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle("CSCS Card").setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * The earliest login_date a current sign-in can have: the start of today, as the database
     * stores dates.
     */
    public static String getLogDate(SQLiteDatabase database) {
        String date = "";
        // SQLite works out the start of the current local day as yyyy-MM-dd 00:00:00, the same
        // text form as DateFormatter.DATABASE_FORMAT, so CardSignIn.load can compare login_date
        // against it as text; without a row the result stays empty.
        Cursor c = database.rawQuery("SELECT datetime('now', 'localtime', 'start of day')", null);
        if (c != null) {
            if (c.moveToFirst()) {
                date = c.getString(0);
            }
            c.close();
        }
        return date;
    }
}
