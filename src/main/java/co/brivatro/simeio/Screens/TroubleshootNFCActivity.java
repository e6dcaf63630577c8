/*
 * Lets the user test the NFC reader. On each resume it puts the adapter into reader mode for NFC-A
 * tags, and opens the system NFC settings when NFC is switched off. The first tag discovered ends
 * the test. Because the reader callback may arrive off the main thread, finishFromTag goes through
 * completeOnUiThread to run completeTroubleshoot, which sets the result and finishes.
 */
package co.brivatro.simeio.Screens;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import co.brivatro.pelnoto.R;

public class TroubleshootNFCActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot_nfc);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A device without an NFC reader has nothing to test.
        if (mNfcAdapter == null) {
            Toast.makeText(getApplicationContext(), "No NFC reader", Toast.LENGTH_LONG).show();
            return;
        }

        // A 5000 ms delay means the presence of a held tag is re-checked every 5 seconds.
        Bundle options = new Bundle();
        // Presence check delay in milliseconds
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 5000);
        // Enable ReaderMode for NFC-A cards
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mNfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    finishFromTag(TroubleshootNFCActivity.this);
                }
            }, NfcAdapter.FLAG_READER_NFC_A, options);
        }
        // Checked on every resume, so coming back from the settings screen re-checks whether NFC
        // was turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !mNfcAdapter.isEnabled()) {
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            Toast.makeText(getApplicationContext(), "Please enable NFC to test this and press back button...", Toast.LENGTH_LONG).show();

        }

    }

    public static void finishFromTag(TroubleshootNFCActivity activity) {
        activity.completeOnUiThread();
    }

    public final void completeOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                completeTroubleshoot();
            }
        });
    }

    public void completeTroubleshoot() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        // finish() only schedules the close, so this toast still appears.
        Toast.makeText(this, "Troubleshot Completed....",
                Toast.LENGTH_SHORT).show();
    }

}
