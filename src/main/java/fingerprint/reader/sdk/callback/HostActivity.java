package fingerprint.reader.sdk.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.morpho.morphosmart.sdk.Template;

/**
 * A screen the fingerprint sensor reports to. The sensor calls these from its own thread.
 */
public interface HostActivity {
    /** An identification ended: status 0 with the sensor user id in value, else the sensor's code. */
    void onSensorResult(int status, String value, int width);

    void onMessage(String message);

    void showFingerprint(ImageView imageView, Bitmap image, String finger, int quality, boolean scanError, int duration);

    void onFrameCaptured(Bitmap frame, int width);

    /** A finger was captured for enrolment. */
    void onTemplateCaptured(Template template);

    default Activity getActivity() {
        return (Activity) this;
    }
}
