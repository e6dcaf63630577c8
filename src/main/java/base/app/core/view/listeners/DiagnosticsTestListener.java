package base.app.core.view.listeners;

import android.view.View;

import app.base.core.util.ApiConfig;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.Screens.Admin.DiagnosticsActivity;
import fingerprint.reader.sdk.device.FingerprintSensor;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Test: checks the fingerprint sensor, the network and the database, and shows the outcome.
 */
public class DiagnosticsTestListener implements View.OnClickListener {
    private final DiagnosticsActivity activity;

    public DiagnosticsTestListener(DiagnosticsActivity activity) {
        this.activity = activity;
    }

    private static String pass(boolean ok) {
        return ok ? "OK" : "FAILED";
    }

    @Override
    public void onClick(View v) {
        String result = "Fingerprint sensor: " + pass(FingerprintSensor.ensureReady(activity))
                + "\nNetwork: " + pass(AppUtils.isConnected(activity))
                + "\nWeb service: " + (ApiConfig.baseUrl == null ? "not set" : ApiConfig.baseUrl)
                + "\nDatabase: " + pass(MyApplication.getInstance().getDatabase() != null);
        AppUtils.log("Diagnostics test: " + result.replace('\n', ';'), true);
        activity.createMessageDialog(result).show();
    }
}
