/*
 * Admin PIN gate: onCreate loads the PIN stored for the current user and this device, and the next
 * button compares the typed PIN against it, opening the admin options on a match. Wrong entries
 * are counted in the AdminPinRetryCount preference. The third wrong entry locks the PIN by saving
 * the lock time, setting AdminPinLockedStatus and writing AdminPinLocked=1 into the device config
 * settings. checkPinLockout reads that config state and a grace period back from the database and
 * either blocks entry or lifts the lock once the grace period has passed, so it runs before every
 * PIN comparison and when the screen opens.
 */
package co.brivatro.simeio.Screens.Admin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.base.tools.helpers.AppUtils;

import lib.app.core.state.model.AppState;
import main.app.core.database.DatabaseQueries;
import app.lib.core.database.DatabaseHelper;
import main.app.core.database.prefs.PreferenceReader;
import lib.app.core.BaseActivity;
import app.core.base.queries.ConfigStateQuery;
import app.core.base.queries.LockedCountQuery;
import lib.app.core.util.DateFormatter;
import app.base.core.task.BackgroundTask;
import app.core.base.admin.listeners.PinLoadCallback;
import app.core.base.admin.listeners.PinTextWatcher;

import com.crashlytics.android.Crashlytics;
import tools.text.input.check.MessageBuilder;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * <b>Screen: Admin Password</b>
 * <p>
 *    <b>Description: </b>Admin enters the PIN to open the admin options; the PIN locks after repeated wrong entries
 * </p>
 */
public class AdminPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Shared singleton; only its userId is used here, to look up the PIN and to label the screen.
     */
    public final AppState currentUser = AppState.instance;

    public EditText pinField;
    public Button nextButton;

    /**
     * Stays empty when no PIN row matches both the user and the device.
     */
    public String storedPin = "";

    /**
     * Rewrites the semicolon-separated name=value config string so that AdminPinLocked holds flag,
     * then stores it back. Example: with flag 1, A=x;AdminPinLocked=0; becomes
     * A=x;AdminPinLocked=1;, and if the key is missing the pair is appended. Returns true only if
     * the update touched at least one row; any exception is logged and gives false.
     */
    public final boolean setPinLocked(int flag) {

        boolean isUpdated = false;
        PreferenceReader dbReader = new PreferenceReader(this);
        String strQuery = DatabaseQueries.CONFIG_SETTING;
        boolean isRecFound = false;
        Cursor cur = null;
        int affectedRows = 0;
        try {
            cur = dbReader.database.rawQuery(strQuery, null);
            StringBuilder sb = new StringBuilder();

            if (cur != null) {
                if (cur.moveToFirst()) {
                    String strVal = AppUtils.getString(cur, 0);
                    String[] nameValueArr = strVal.split(";");
                    for (String nvp : nameValueArr) {
                        String[] data = nvp.split("=");
                        if (data[0].equalsIgnoreCase("AdminPinLocked")) {
                            isRecFound = true;
                            sb.append(data[0]).append("=").append(flag).append(";");
                        } else {
                            sb.append(data[0]).append("=").append(data[1]).append(";");
                        }
                    }
                }
                cur.close();
            }
            // When the query returns no row, the saved string is just the AdminPinLocked pair.
            if (!isRecFound) {
                sb.append("AdminPinLocked").append("=").append(flag).append(";");
            }

            ContentValues values = new ContentValues();
            values.put("config_settings", sb.toString());
            // A null where clause updates config_settings on every row of tblDevices.
            affectedRows = dbReader.database.update("tblDevices", values, null, null);
            dbReader.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (affectedRows > 0) {
            isUpdated = true;
        }
        return isUpdated;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_adminPassword_back:
                onBackPressed();
                break;
            case R.id.btn_adminPassword_next:
                // checkPinLockout shows its own message and returns false while the PIN is locked,
                // so no comparison happens then.
                if (checkPinLockout()) {

                    // The typed PIN is trimmed before the exact comparison, and a match clears the
                    // retry count.
                    if (storedPin.equals(pinField.getText().toString().trim())) {
                        resetPinRetryCount();
                        Intent intent = new Intent(
                                AdminPasswordActivity.this,
                                AdminOptionActivity.class);
                        startActivity(intent);
                    } else {

                        int intPinRetryCount = MyApplication.getIntPref("AdminPinRetryCount", 0);
                        // The count holds the number of earlier wrong entries, so a value of 2
                        // means this is the third. Counts of 0 and 1 show warnings below, while 2
                        // triggers the lock. The count is not raised here; it is reset when the
                        // lock is lifted.
                        if (intPinRetryCount >= 2) {
                            DateFormatter dateFormatHelper = new DateFormatter();
                            String formatStr = "dd-MM-yy HH:mm";

                            // The lock time uses the same dd-MM-yy HH:mm pattern that
                            // checkPinLockout parses to measure the grace period.
                            String presentDateTime = dateFormatHelper.format(formatStr, "", false);
                            MyApplication.setStringPref("AdminPinLockedDate", presentDateTime);
                            MyApplication.setBooleanPref("AdminPinLockedStatus", true);
                            setPinLocked(1);
                            checkPinLockout();
                        } else {

                            String strAlertMsg;
                            // With 0 earlier failures the two-tries-left message is shown and with
                            // 1 the last-try message; the count then rises by one.
                            switch (MyApplication.getIntPref("AdminPinRetryCount", 0)) {
                                case 0:
                                    strAlertMsg = getResources().getString(
                                            R.string.pin_2_last_try_msg);
                                    break;
                                case 1:
                                    strAlertMsg = getResources().getString(
                                            R.string.pin_last_try_msg);
                                    break;
                                default:
                                    strAlertMsg = "You have entered the wrong pin. Please provide the correct pin";
                            }
                            createMessageDialog(strAlertMsg).show();
                            MyApplication.setIntPref("AdminPinRetryCount", MyApplication.getIntPref("AdminPinRetryCount", 0) + 1);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_password);

        DatabaseHelper dbHelper = new DatabaseHelper(getApplication());

        // The user's id is checked as text. Only an empty form sends the user back, and the rest
        // of the setup still runs after onBackPressed.
        if (String.valueOf(currentUser.userId).length() == 0) {
            onBackPressed();
        } else {

            String android_id = Settings.Secure.getString(this
                    .getContentResolver(), Settings.Secure.ANDROID_ID);

            String strPin = "";

            // The PIN row must match both the user id and this device's ANDROID_ID; only the first
            // column of the first row is used.
            Cursor cur = dbHelper.rawQuery(DatabaseQueries.SELECT_ADMIN_PIN,
                    new String[]{String.valueOf(currentUser.userId), android_id});

            if (cur != null) {

                if (cur.moveToFirst()) {

                    strPin = AppUtils.getString(cur, 0);

                }

                cur.close();
            }

            storedPin = strPin;

        }

        Button backButton = findViewById(R.id.btn_adminPassword_back);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_adminPassword_next);
        // Starts disabled; PinTextWatcher and onResume decide when it is enabled.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        TextView textViewId = findViewById(R.id.textView_AdminPassword_Id);
        pinField = findViewById(R.id.editText_AdminPassword_Password);
        AppUtils.setupSearchField(pinField, this);
        pinField.addTextChangedListener(new PinTextWatcher(this));

        textViewId.setText(getString(R.string.ID, this.currentUser.userId));

        new BackgroundTask(this, new PinLoadCallback(this)).execute();

        // Runs when the screen opens, so a locked PIN is reported before anything is typed.
        checkPinLockout();

    }

    /**
     * Returns true when a PIN may be checked. Config state 1 means locked: with a positive grace
     * period the lock lifts once that many minutes have passed since AdminPinLockedDate, and
     * otherwise the user is told to ask an administrator. When the config is not locked but the
     * AdminPinLockedStatus preference still is, the retry count and the status are cleared to
     * match.
     */
    public final boolean checkPinLockout() {

        boolean isConfigSetting = true;
        PreferenceReader dbReader = new PreferenceReader(this);
        int configState = dbReader.readInt(new ConfigStateQuery());// 1- PIN locked (3 retries) is set
        int configGracePeriodMinutes = dbReader.readInt(new LockedCountQuery());

        if (configState == 1) {
            if (configGracePeriodMinutes > 0) {

                String adminPinLockedDate = MyApplication.appPrefs.getString("AdminPinLockedDate", "");

                // No saved lock time yet: the current time is recorded as the start, and control
                // falls through to the administrator message below, returning false.
                if (adminPinLockedDate == null || adminPinLockedDate.length() <= 0) {
                    DateFormatter dateFormatHelper = new DateFormatter();
                    String formatStr = "dd-MM-yy HH:mm";

                    String presentDateTime = dateFormatHelper.format(formatStr, "", false);

                    MyApplication.setStringPref("AdminPinLockedDate", presentDateTime);
                } else {

                    long elapsedMinutes = 0;
                    try {
                        // Formatting and reparsing the current time with the same pattern cuts it
                        // to the minute, like the saved time, so the elapsed minutes are whole.
                        // Math.abs means a clock set back still counts as time passed. If parsing
                        // fails, elapsed stays 0 and the full grace period remains.
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
                        Date existingDate = format.parse(adminPinLockedDate);
                        Calendar cal = Calendar.getInstance();
                        format = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
                        Date currentDate = format.parse(format.format(cal.getTime()));
                        long diff = currentDate.getTime() - existingDate.getTime();

                        diff = Math.abs(diff);
                        elapsedMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // Example: a grace of 15 with the lock set 10 minutes ago gives 5, so the wait
                    // message shows 5 minutes and false is returned. After 15 or more minutes the
                    // lock is cleared and the result of setPinLocked(0) is returned.
                    long remainingMinutes = configGracePeriodMinutes - elapsedMinutes;
                    if (remainingMinutes <= 0) {
                        MyApplication.setBooleanPref("AdminPinLockedStatus", false);
                        resetPinRetryCount();
                        return setPinLocked(0);
                    } else {
                        String strAlertMsg = String.format("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, wait %d minutes to unlock this", remainingMinutes);
                        showAlert(strAlertMsg);
                        return false;
                    }
                }
            }
            // Reached when the grace period is zero or less, or on the call that first records the
            // lock time.
            createMessageDialog("Sorry the Admin PIN has been entered incorrectly 3 consecutive times, ask your administrator to unlock this.").show();
            isConfigSetting = false;
        } else {
            if (MyApplication.getBooleanPref("AdminPinLockedStatus")) {
                resetPinRetryCount();
                MyApplication.setBooleanPref("AdminPinLockedStatus", false);
            }
        }
        return isConfigSetting;
    }

    public final void resetPinRetryCount() {
        MyApplication.setIntPref("AdminPinRetryCount", 0);
    }

    public final void showAlert(String strAlertMsg) {
        createMessageDialog(strAlertMsg).show();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on resume, so a PIN already in the field keeps the next button usable.
        nextButton
                .setEnabled(!MessageBuilder.isBlank(pinField, ""));
    }

}
