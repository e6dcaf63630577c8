/*
 * Opens TroubleshootNFCActivity from the diagnostics screen for a result, so DiagnosticsActivity
 * gets control back through onActivityResult when the check closes.
 */
package base.app.core.view.listeners;

import android.content.Intent;
import android.view.View;

import co.brivatro.simeio.Screens.Admin.DiagnosticsActivity;
import co.brivatro.simeio.Screens.TroubleshootNFCActivity;

/**
 * Test: opens the NFC check, which closes once a tag is read.
 */
public class DiagnosticsTestListener implements View.OnClickListener {
    /**
     * Request code returned to DiagnosticsActivity's onActivityResult, telling this check's result
     * apart.
     */
    private static final int NFC_CHECK_REQUEST = 1;
    private final DiagnosticsActivity activity;

    public DiagnosticsTestListener(DiagnosticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, TroubleshootNFCActivity.class), NFC_CHECK_REQUEST);
    }
}
