/*
 * Base screen for capturing two fingers on the sensor for enrolment. initFingerCapture clears both
 * captures and starts one capture. onTemplateCaptured keeps the first template and starts a second
 * capture, then keeps the second and enables Next unless the two templates' data are equal. The
 * spinners' choices are written as token numbers into the shared EnrollmentSettings, and
 * onNextClicked copies both templates' data there before calling the subclass's
 * saveUserTemplateInSensorDB. Sensor callbacks may arrive off the UI thread, so each one posts its
 * view work with runOnUiThread.
 */
package app.main.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.morpho.morphosmart.sdk.Template;

import java.util.Arrays;

import app.main.core.enroll.state.EnrollmentSettings;
import co.brivatro.pelnoto.R;
import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import fingerprint.reader.sdk.error.SensorException;
import lib.app.core.BaseActivity;
import lib.common.base.tools.helpers.AppUtils;

/**
 * A screen that captures two fingers on the sensor, chosen with its two finger spinners, and
 * hands them to saveUserTemplateInSensorDB on Next.
 */
public abstract class BaseFingerprintActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, HostActivity {
    /**
     * Spinner position p stands for the finger at index p here and is stored as token number 21 +
     * p. So Right thumb is 21 and Left little is 30.
     */
    public static final String[] FINGERS = {"Right thumb", "Right index", "Right middle", "Right ring", "Right little",
            "Left thumb", "Left index", "Left middle", "Left ring", "Left little"};

    public Template firstFingerCapture;
    public Template secondFingerCapture;
    public Spinner firstFingerSpinner;
    public Spinner secondFingerSpinner;
    public View logoView;
    /**
     * Both option arrays are the FINGERS array itself, not copies.
     */
    public final String[] firstFingerOptions = FINGERS;
    public final String[] secondFingerOptions = FINGERS;
    public Button nextButton;
    public Button rescanButton;
    public TextView messageView;
    public ImageView fingerView;

    /** Stores the captured fingers; the screen decides where. */
    public abstract void saveUserTemplateInSensorDB();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_capture);
        // nextButton and rescanButton are not looked up here, so a subclass must assign them
        // before resetCapture, onSaveFailed or any capture callback uses them.
        firstFingerSpinner = findViewById(R.id.spinner_first_finger);
        secondFingerSpinner = findViewById(R.id.spinner_second_finger);
        logoView = findViewById(R.id.simeioLogo);
        messageView = findViewById(R.id.textView_capture_message);
        fingerView = findViewById(R.id.imageView_capture_finger);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops any capture still running when the screen leaves the foreground. A sensor
            // error here is only logged, so pausing goes ahead.
            FingerprintSensor.getInstance().stopCapture();
        } catch (SensorException e) {
            AppUtils.log("stopCapture: " + e.getMessage(), false);
        }
    }

    private String fingerName(Spinner spinner) {
        // A spinner with nothing selected reports -1. This is clamped to 0, so the prompt names
        // Right thumb instead of indexing out of range.
        return FINGERS[Math.max(0, spinner.getSelectedItemPosition())];
    }

    /** Captures the first finger, then the second. */
    public void initFingerCapture() {
        // Both captures are cleared so that onTemplateCaptured treats the next template as the
        // first finger.
        firstFingerCapture = null;
        secondFingerCapture = null;
        FingerprintSensor.getInstance().captureFinger(this, AppUtils.SENSOR_TIMEOUT_SECONDS);
        onMessage("Place your " + fingerName(firstFingerSpinner) + " on the sensor");
    }

    public void resetCapture() {
        // Both buttons stay disabled until a new pair is captured, so Next cannot send an
        // incomplete pair.
        nextButton.setEnabled(false);
        rescanButton.setEnabled(false);
        initFingerCapture();
    }

    public void startRescan() {
        resetCapture();
    }

    public void onSaveFailed() {
        rescanButton.setEnabled(true);
        nextButton.setEnabled(false);
    }

    public void onNextClicked() {
        EnrollmentSettings settings = EnrollmentSettings.instance;
        // Both captures must be non-null here. That holds once onTemplateCaptured has enabled
        // Next.
        settings.capture1Data = firstFingerCapture.getData();
        settings.capture2Data = secondFingerCapture.getData();
        // Next is disabled before saving so a second tap cannot save twice. If the save fails,
        // onSaveFailed re-enables only Rescan.
        nextButton.setEnabled(false);
        saveUserTemplateInSensorDB();
    }

    @Override
    public void onTemplateCaptured(final Template template) {
        runOnUiThread(() -> {
            // A null first capture means this template is the first finger, and the capture of the
            // second finger starts at once.
            if (firstFingerCapture == null) {
                firstFingerCapture = template;
                FingerprintSensor.getInstance().captureFinger(this, AppUtils.SENSOR_TIMEOUT_SECONDS);
                onMessage("Now place your " + fingerName(secondFingerSpinner) + " on the sensor");
                return;
            }
            secondFingerCapture = template;
            // Rescan is enabled whether or not the pair is accepted, so a duplicate pair can be
            // taken again.
            rescanButton.setEnabled(true);
            // Byte-for-byte equal data is treated as the same finger given twice. An error is
            // shown and Next stays disabled.
            if (Arrays.equals(firstFingerCapture.getData(), secondFingerCapture.getData())) {
                showError(getString(R.string.user_gave_same_finger));
                return;
            }
            onMessage("Both fingers captured");
            nextButton.setEnabled(true);
        });
    }

    @Override
    public void onSensorResult(final int status, final String value, int width) {
        runOnUiThread(() -> {
            // Any other sensor result, such as error text, is shown and leaves Rescan enabled.
            // Next is left as it was.
            onMessage(value);
            rescanButton.setEnabled(true);
        });
    }

    @Override
    public void onMessage(final String message) {
        runOnUiThread(() -> messageView.setText(message));
    }

    @Override
    public void showFingerprint(ImageView imageView, final Bitmap image, String finger, int quality, boolean scanError, int duration) {
        runOnUiThread(() -> fingerView.setImageBitmap(image));
    }

    @Override
    public void onFrameCaptured(final Bitmap frame, int width) {
        runOnUiThread(() -> fingerView.setImageBitmap(frame));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EnrollmentSettings settings = EnrollmentSettings.instance;
        if (parent == firstFingerSpinner) {
            // The token number is 21 plus the position, so picking Right index (position 1) gives
            // 22. Any spinner other than the first is treated as the second.
            settings.finger1Slot = 21 + position;
        } else {
            settings.finger2Slot = 21 + position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
