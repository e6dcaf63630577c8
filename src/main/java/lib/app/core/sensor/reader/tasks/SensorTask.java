/*
 * Runs on a background thread and returns how many users it stored, or -1 when the sensor is not
 * ready or any step throws. It first collects the user ids and closes the cursor. For each user it
 * then loads the templates, gets a sensor id from UserLookup, and stores the user only if that id
 * is not yet on the sensor. stop() is checked once per user, so a store already under way
 * finishes. The optional dialog and toast run on the main thread before and after.
 */
package lib.app.core.sensor.reader.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import app.lib.core.database.DatabaseHelper;
import app.main.core.data.templates.UserTemplateStore;
import app.main.core.database.mapping.UserLookup;
import fingerprint.reader.sdk.device.FingerprintSensor;
import lib.common.base.tools.helpers.AppUtils;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.sensor.DBSensor;

/**
 * Puts every active user's two finger templates (tblUserTokens, type 20) on the sensor under
 * their sensor id. Users already on the sensor are left as they are, unless rebuild erases the
 * sensor's users first.
 */
public class SensorTask extends AsyncTask<String, Void, Integer> {
    private final Context context;
    private final boolean rebuild;
    private final boolean showProgress;
    private final boolean toastResult;
    private ProgressDialog progressDialog;

    public SensorTask(Context context, boolean rebuild, boolean showProgress, boolean toastResult) {
        this.context = context;
        this.rebuild = rebuild;
        this.showProgress = showProgress;
        this.toastResult = toastResult;
    }

    /** Stops the task before its next user. */
    public void stop() {
        // false: a running store is not interrupted, and the loop exits at its next isCancelled
        // check.
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity context; with any other context none is shown.
        if (showProgress && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, null, "Updating the fingerprint sensor...");
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (!FingerprintSensor.ensureReady(context)) {
            AppUtils.log("SensorTask: the sensor is not ready", true);
            // -1 marks failure; onPostExecute turns a negative count into the failure toast.
            return -1;
        }
        FingerprintSensor sensor = FingerprintSensor.getInstance();
        UserLookup mapping = new UserLookup(context);
        UserTemplateStore templates = new UserTemplateStore(context);
        DatabaseHelper db = new DatabaseHelper(context);
        int stored = 0;
        try {
            if (rebuild) {
                // Erases every user on the sensor, so every qualifying user below is stored again.
                DBSensor.newInstance().deleteAllUserFromSensorDB();
            }
            // Ids are read into a list and the cursor is closed before the slow sensor calls.
            ArrayList<Integer> users = new ArrayList<>();
            Cursor c = db.query("SELECT DISTINCT user_id FROM tblUserTokens WHERE token_type_id = ? AND is_active = 1",
                    new String[]{String.valueOf(UserTemplateStore.FINGER_TOKEN_TYPE)});
            while (c.moveToNext()) {
                users.add(c.getInt(0));
            }
            c.close();
            for (int userId : users) {
                if (isCancelled()) {
                    break;
                }
                FPUser user = templates.getFingerprintRecord(userId);
                // Users with fewer than two templates are skipped, since storeTemplate puts two
                // templates per user on the sensor.
                if (user == null || user.getNoOfFingerPrintTemplates() < 2) {
                    continue;
                }
                // A sensor id of zero or less skips the user.
                long sensorId = mapping.saveFingerTemplate(user);
                if (sensorId > 0 && !sensor.hasTemplate(sensorId)) {
                    user.setSensorID(sensorId);
                    // With checkTemplates false, fingers matching another sensor user are not
                    // refused here, unlike in enroll.
                    sensor.storeTemplate(user, false);
                    stored++;
                }
            }
        } catch (Exception e) {
            AppUtils.log("SensorTask: " + e.getMessage(), true);
            // One failing user ends the whole run with -1; users stored before it stay on the
            // sensor.
            return -1;
        }
        AppUtils.log("SensorTask: put " + stored + " users on the sensor", false);
        return stored;
    }

    /**
     * After stop(), AsyncTask runs onCancelled instead of this, so a stopped run shows no toast.
     */
    @Override
    protected void onPostExecute(Integer stored) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // With 3 stored, the toast reads "3 users put on the fingerprint sensor"; -1 gives the
        // failure text.
        if (toastResult) {
            Toast.makeText(context, stored < 0 ? "The fingerprint sensor could not be updated"
                    : stored + " users put on the fingerprint sensor", Toast.LENGTH_LONG).show();
        }
    }
}
