package fingerprint.reader.sdk.device;

import android.content.Context;
import android.widget.ImageView;

import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.MorphoUser;
import com.morpho.morphosmart.sdk.Template;

import fingerprint.reader.sdk.callback.HostActivity;
import fingerprint.reader.sdk.error.SensorException;
import lib.common.base.tools.helpers.AppUtils;
import pelnoto.com.pelnoto_shared.database.FPUser;
import pelnoto.com.pelnoto_shared.error_codes.ErrorCodes;
import pelnoto.com.pelnoto_shared.exceptions.AddUserException;
import pelnoto.com.pelnoto_shared.exceptions.MorphoDatabaseException;
import pelnoto.com.pelnoto_shared.sensor.DBSensor;

/**
 * The USB fingerprint sensor: its user database (through DBSensor) and its captures. A capture
 * runs on its own thread and reports to the listener.
 */
public class FingerprintSensor {
    private static final FingerprintSensor INSTANCE = new FingerprintSensor();

    public HostActivity listener;
    public ImageView imageView;
    private Long selectedUser;
    private Thread capture;
    private boolean lastCaptureWasIdentify;
    private int lastTimeout = AppUtils.SENSOR_TIMEOUT_SECONDS;

    public static FingerprintSensor getInstance() {
        return INSTANCE;
    }

    private DBSensor database() {
        return DBSensor.newInstance();
    }

    public MorphoDevice getDevice() {
        return database().getMorphoDevice();
    }

    /**
     * Whether the sensor is on USB with its user database; a missing database is created.
     */
    public static boolean ensureReady(Context context) {
        if (!AppUtils.isSensorAvailable(context, 1)) {
            return false;
        }
        try {
            INSTANCE.initialise();
            return true;
        } catch (SensorException e) {
            AppUtils.log("ensureReady: " + e.getMessage(), true);
            return false;
        }
    }

    /** Creates the sensor's user database when it has none; returns the sensor's code. */
    public int initialise() throws SensorException {
        try {
            return database().createDatabase(0);
        } catch (MorphoDatabaseException e) {
            throw new SensorException(e.getMessage(), getDevice().getInternalError());
        }
    }

    /**
     * Identifies the next finger presented; the listener gets onSensorResult with the sensor user
     * id, or the sensor's code.
     */
    public synchronized void startCapture(HostActivity host, int timeoutSeconds) {
        listener = host;
        lastCaptureWasIdentify = true;
        lastTimeout = timeoutSeconds;
        run(() -> {
            MorphoUser user = new MorphoUser();
            int status = database().getMorphoDatabase().identify(timeoutSeconds, user);
            report(status, status == 0 ? user.getField(0) : ErrorCodes.getError(status, -1));
        });
    }

    /**
     * Captures the next finger presented; the listener gets onTemplateCaptured, or
     * onSensorResult with the sensor's code when no finger came.
     */
    public synchronized void captureFinger(HostActivity host, int timeoutSeconds) {
        listener = host;
        lastCaptureWasIdentify = false;
        lastTimeout = timeoutSeconds;
        run(() -> {
            Template[] finger = new Template[1];
            int status = getDevice().capture(timeoutSeconds, finger);
            HostActivity target = listener;
            if (status == 0 && target != null) {
                target.onTemplateCaptured(finger[0]);
            } else {
                report(status, ErrorCodes.getError(status, -1));
            }
        });
    }

    /** Starts the last capture again for the same listener. */
    public void restartCapture() {
        if (listener == null) {
            return;
        }
        if (lastCaptureWasIdentify) {
            startCapture(listener, lastTimeout);
        } else {
            captureFinger(listener, lastTimeout);
        }
    }

    private void run(Runnable work) {
        if (capture != null && capture.isAlive()) {
            getDevice().cancelLiveAcquisition();
            try {
                capture.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        HostActivity target = listener;
        if (target != null) {
            target.onMessage("Place your finger on the sensor");
        }
        capture = new Thread(work, "fingerprint-capture");
        capture.start();
    }

    private void report(int status, String value) {
        HostActivity target = listener;
        if (target != null && status != ErrorCodes.CANCELED) {
            target.onSensorResult(status, value, 0);
        }
    }

    public void stopCapture() throws SensorException {
        getDevice().cancelLiveAcquisition();
    }

    /** Stops any capture and lets go of the listener. */
    public void close() throws SensorException {
        stopCapture();
        listener = null;
        imageView = null;
    }

    public boolean hasTemplate(Long sensorId) {
        return database().userExistsOnDb(sensorId);
    }

    public void deleteTemplate(Long sensorId) {
        database().deleteUser(sensorId);
    }

    /**
     * Stores the user's two templates on the sensor under the user's sensor id; with
     * checkTemplates the sensor refuses fingers that are another user's.
     */
    public void storeTemplate(FPUser user, boolean checkTemplates) throws SensorException {
        try {
            database().addUser(user, checkTemplates);
        } catch (AddUserException e) {
            throw new SensorException(e.getMessage(), getDevice().getInternalError());
        }
    }

    /** The sensor user that enroll replaces. */
    public void selectUser(Long sensorId) {
        selectedUser = sensorId;
    }

    /**
     * Replaces the selected sensor user with this user's fingers. With allowDuplicates the user
     * may already be on the sensor; fingers that are another user's are always refused.
     */
    public void enroll(FPUser user, boolean allowDuplicates) throws SensorException {
        if (selectedUser != null) {
            user.setSensorID(selectedUser);
        }
        if (!allowDuplicates && hasTemplate(user.getSensorID())) {
            throw new SensorException(ErrorCodes.getError(ErrorCodes.ALREADY_ENROLLED, -1), ErrorCodes.ALREADY_ENROLLED);
        }
        deleteTemplate(user.getSensorID());
        storeTemplate(user, true);
        selectedUser = null;
    }
}
