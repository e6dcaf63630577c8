/*
 * Runs one fingerprint identification and acts on its result. onCreate sets AppState's signedIn
 * when a card left a pending user whose record loads, then starts a capture. onSensorResult,
 * posted to the UI thread, maps the id the sensor reports to a user through UserLookup. It then
 * either counts a failed attempt and opens FingerprintNotRecognised, or hands the user to
 * CardSignIn. Any result other than one arriving while the screen is already finishing ends with
 * finish, and a pause stops the capture.
 */
package co.brivatro.simeio.Screens.SignInOut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.morpho.morphosmart.sdk.Template;

import app.base.core.state.session.CardSession;
import app.main.core.database.mapping.UserLookup;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.Registration.FingerprintNotRecognised;
import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.error.SensorException;
import lib.app.core.BaseActivity;
import lib.app.core.state.model.AppState;
import lib.app.core.util.CardSignIn;
import lib.common.base.tools.helpers.AppUtils;
import pelnoto.com.pelnoto_shared.error_codes.ErrorCodes;

/**
 * Identifies the finger on the sensor and starts that user's sign-in or sign-out. After a card
 * that also needs a finger, the finger must be the card holder's. A finger the sensor does not
 * know counts as a failed attempt and opens FingerprintNotRecognised.
 */
public class aIdentifyFingerprint extends BaseActivity implements HostActivity {
    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identify_fingerprint);
        messageView = findViewById(R.id.textView_identify_message);
        findViewById(R.id.btn_identify_back).setOnClickListener(v -> finish());
        // A pendingUserId above 0 means a card already named the user. Because of the &&
        // short-circuit, CardSignIn.load runs only then, and signedIn is false otherwise.
        int pendingUserId = CardSession.current.pendingUserId;
        AppState.instance.signedIn = pendingUserId > 0 && CardSignIn.load(pendingUserId);
        FingerprintSensor.getInstance().startCapture(this, AppUtils.SENSOR_TIMEOUT_SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause ends a capture left running when the screen is covered or closed. A
        // sensor error here is only logged.
        try {
            FingerprintSensor.getInstance().stopCapture();
        } catch (SensorException e) {
            AppUtils.log("stopCapture: " + e.getMessage(), false);
        }
    }

    @Override
    public void onSensorResult(final int status, final String value, int width) {
        runOnUiThread(() -> {
            // A result arriving after the screen has begun finishing is dropped, so it cannot
            // start a second sign-in or a failure screen.
            if (isFinishing()) {
                return;
            }
            // A timeout is not counted as a failed attempt; the screen just closes.
            if (status == ErrorCodes.TIMEOUT) {
                makeToast("No finger was presented").show();
                finish();
                return;
            }
            // Only status 0 is looked up, and any other status gives -1. value is the sensor's
            // record id as text, and text that is not a number also gives -1.
            int userId = status == 0 ? new UserLookup(this).getUserIdForCard(value) : -1;
            int pendingUserId = CardSession.current.pendingUserId;
            // This fails when no user matches, or after a card when the finger belongs to someone
            // else. Card user 12 with finger user 15 fails, while no card (0) accepts 15.
            if (userId < 0 || (pendingUserId > 0 && userId != pendingUserId)) {
                AppState.instance.attempts++;
                AppUtils.log("Fingerprint not recognised (" + value + "), attempt " + AppState.instance.attempts, false);
                startActivity(new Intent(this, FingerprintNotRecognised.class));
            } else {
                MyApplication.currentActivity = this;
                new CardSignIn().signIn(userId, (MyApplication) getApplication());
            }
            // finish runs on both branches, after the next screen has been started.
            finish();
        });
    }

    @Override
    public void onMessage(final String message) {
        runOnUiThread(() -> messageView.setText(message));
    }

    @Override
    public void showFingerprint(ImageView imageView, final Bitmap image, String finger, int quality, boolean scanError, int duration) {
        runOnUiThread(() -> ((ImageView) findViewById(R.id.imageView_identify_finger)).setImageBitmap(image));
    }

    @Override
    public void onFrameCaptured(Bitmap frame, int width) {
        // Live frames go to the same image view as the final image.
        showFingerprint(null, frame, null, 0, false, 0);
    }

    @Override
    public void onTemplateCaptured(Template template) {
        // Identification reports through onSensorResult, so a template arriving here is only
        // logged.
        AppUtils.log("aIdentifyFingerprint: a template was captured while identifying", false);
    }
}
