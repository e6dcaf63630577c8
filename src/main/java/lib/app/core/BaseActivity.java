/*
 * Base of the app's screens. onCreate checks for su binaries and for the opened app database, and
 * shows a message dialog when either check fails. A screen that is a CardReaderListener, or that
 * registers one, gets NFC foreground dispatch only while it is resumed and card reading is
 * enabled, so each presented card comes back through onNewIntent. A card is then read or synced,
 * its render data fetched and drawn, and it is handed to the listener only after its pictures are
 * stored in static fields. getCardFrontImage and getCardBackImage match those fields by CSCS
 * registration number.
 */
package lib.app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.File;

import app.base.core.util.ApiConfig;
import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;
import fingerprint.reader.sdk.device.FingerprintSensorProvider;
import lib.app.core.nfc.CardReaderListener;
import lib.common.base.tools.helpers.AppUtils;
import rpl.android.smartcard.api.SmartCardAPI;
import rpl.android.smartcard.api.async.ReadCardTask;
import rpl.android.smartcard.api.async.RenderCardTask;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskParams;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.RenderCardTaskParams;
import rpl.android.smartcard.api.obj.RenderCardTaskResult;
import rpl.android.smartcard.api.obj.RenderDataResult;
import rpl.android.smartcard.api.obj.SyncCardResult;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.interfaces.ITaskProgress;
import rpl.android.smartcard.metadata.cscs.CSCSCardInfo;
import rpl.android.smartcard.metadata.cscs.CSCSMetadata;
import rpl.android.smartcard.metadata.cscs.CSCSSyncHost;

/**
 * Every screen's base: its message dialog, the root and login checks, and the NFC reader. A
 * screen that takes cards (a CardReaderListener) gets each card presented while it is in front,
 * read from the card, or synced with the CSCS service when the device is online.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Static, so the adapter found by the latest onCreate is shared by every screen; it is null on
     * a device without NFC.
     */
    public static NfcAdapter nfcAdapter;
    public AlertDialog alertDialog;
    /**
     * The screen handed each card. It is set in onCreate when the screen implements
     * CardReaderListener, or by registerCardReader; while it is null, no dispatch is turned on
     * here.
     */
    private CardReaderListener cardReader;
    /**
     * Cleared by stopSyncView while a sync runs; both onNewIntent and enableCardReading check it.
     */
    private boolean cardReadingEnabled = true;
    /**
     * True between onResume and onPause; dispatch is only enabled or disabled while this is set.
     */
    private boolean resumed;
    /**
     * One dialog serves every step of a card; dismissCardProgress sets it back to null.
     */
    private ProgressDialog cardProgress;

    // The pictures of the last card read, drawn from the render pack.
    private static String renderedCardNo;
    /**
     * Static so the pictures outlive the hand-on; both are null when rendering failed or no render
     * data came.
     */
    private static Bitmap renderedFront;
    private static Bitmap renderedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (this instanceof CardReaderListener) {
            cardReader = (CardReaderListener) this;
        }
        // The root check is tried first; when both checks fail, only the root message is shown.
        if (!skipsRootCheck() && isDeviceRooted()) {
            createMessageDialog("Device is Rooted or Tampered. Please contact Contoso Support").show();
        } else if (!skipsLoginCheck() && !MyApplication.getInstance().databaseOpened) {
            createMessageDialog("The device database could not be opened. Please contact support.").show();
        }
    }

    private static boolean isDeviceRooted() {
        // Only these three fixed paths are checked; a su binary elsewhere is not found.
        for (String path : new String[]{"/system/xbin/su", "/system/bin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A screen that runs its own root check returns true. */
    public boolean skipsRootCheck() {
        return false;
    }

    /** A screen that may open before the app's database returns true. */
    public boolean skipsLoginCheck() {
        return false;
    }

    /** A screen that Back must not leave returns false. */
    public boolean allowsBackNavigation() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When a screen returns false, Back does nothing at all.
        if (allowsBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (cardReader != null) {
            // The listener hears the reader's state on every resume: no reader, switched off, or
            // available with an empty reason.
            boolean available = nfcAdapter != null && nfcAdapter.isEnabled();
            cardReader.updateNfcStatus(available, nfcAdapter == null ? "No NFC reader" : available ? "" : "NFC is switched off");
            // Dispatch is switched on again on each resume because onPause switches it off.
            enableCardReading();
        }
    }

    @Override
    protected void onPause() {
        // resumed is cleared first, so enableCardReading does nothing until the next onResume.
        resumed = false;
        if (nfcAdapter != null && cardReader != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    private void enableCardReading() {
        if (resumed && cardReadingEnabled && nfcAdapter != null && nfcAdapter.isEnabled()) {
            // SINGLE_TOP with this screen's own class brings the tag intent back to this instance
            // through onNewIntent instead of starting a new screen.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With null filters and tech lists, every discovered tag is dispatched to this screen.
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, 0), null, null);
        }
    }

    /** Makes listener the screen that gets the cards presented here. */
    public void registerCardReader(CardReaderListener listener) {
        // Only the listener is replaced; dispatch starts at the next onResume or startSyncView.
        cardReader = listener;
    }

    /** Cards are read again. */
    public void startSyncView() {
        cardReadingEnabled = true;
        // This does nothing unless the screen is resumed and NFC is on; otherwise onResume turns
        // dispatch on later.
        enableCardReading();
    }

    /** Cards are not read while a sync runs. */
    public void stopSyncView() {
        cardReadingEnabled = false;
        // Dispatch is only disabled while resumed, because onPause has already disabled it
        // otherwise.
        if (resumed && nfcAdapter != null && cardReader != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a tag extra, or arriving while reading is stopped, are ignored.
        if (cardReader != null && cardReadingEnabled && intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            readCard(intent);
        }
    }

    /**
     * Reads the presented card, or syncs it with the CSCS service when online.
     */
    public void readCard(Intent intent) {
        // A new dialog is made for each card and cannot be cancelled. It stays up until
        // dismissCardProgress runs, on failure or after rendering.
        cardProgress = new ProgressDialog(this);
        cardProgress.setMessage("Reading card...");
        cardProgress.setCancelable(false);
        cardProgress.show();
        SmartCardAPI api = new SmartCardAPI(this);
        // Sync needs both a connection and a configured service URL; otherwise the card is only
        // read from the chip.
        if (AppUtils.isConnected(this) && ApiConfig.baseUrl != null) {
            api.SyncCard(new SmartCardAPI.ISyncCardEvents() {
                @Override
                public void onPostExecute(AsyncTaskResult<SyncCardResult> result) {
                    // A sync error is only logged and toasted. The card still goes on if the
                    // result carries metadata and card data.
                    if (result.getError() != null) {
                        AppUtils.log("Card sync: " + describe(result.getError()), true);
                        makeToast("Card sync failed: " + describe(result.getError())).show();
                    }
                    // cardReadFailed has already dismissed the dialog and shown the error, so
                    // nothing else happens here.
                    if (cardReadFailed(result)) return;
                    // Rendering runs with online true, and the listener gets the sync result only
                    // once rendering finishes.
                    renderCard(result.getResult(), true, () -> cardReader.onCardSynced(result));
                }

                @Override
                public void onProgressUpdate(ITaskProgress... values) {
                    showCardProgress(values);
                }
            }, intent, new CSCSSyncHost(ApiConfig.baseUrl, AppUtils.getDeviceKey(this)), new CSCSMetadata());
        } else {
            api.ReadCard(new ReadCardTask.IReadCardTaskEvents() {
                @Override
                public void onPostExecute(AsyncTaskResult<ReadCardTaskResult> result) {
                    if (cardReadFailed(result)) return;
                    renderCard(result.getResult(), false, () -> cardReader.onCardRead(result));
                }

                @Override
                public void onProgressUpdate(ITaskProgress... values) {
                    showCardProgress(values);
                }
            }, new ReadCardTaskParams(intent, new CSCSMetadata(), null));
        }
    }

    private void showCardProgress(ITaskProgress... values) {
        if (cardProgress != null && values.length > 0) {
            // Only the last progress value of a batch is shown.
            cardProgress.setMessage(values[values.length - 1].GetMessage());
        }
    }

    private static String describe(Exception error) {
        Throwable cause = error;
        // The loop walks down inner exceptions while the current one has no message. For example,
        // a SmartCardException with a null message wrapping one that says "timeout" is described
        // as "timeout". It stops at a non-SmartCardException or at a null inner exception.
        while (cause.getMessage() == null && cause instanceof SmartCardException
                && ((SmartCardException) cause).innerException != null) {
            cause = ((SmartCardException) cause).innerException;
        }
        // When no message is found, the class name is used instead.
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
    }

    /** A card that could not be read is reported here and not handed on. */
    private boolean cardReadFailed(AsyncTaskResult<? extends ReadCardTaskResult> result) {
        // A result counts as read only when the result, its metadata and its card data are all
        // present; an error beside them does not stop the card.
        if (result.getResult() != null && result.getResult().Metadata != null && result.getResult().CardData != null) {
            return false;
        }
        dismissCardProgress();
        showError("The card could not be read" + (result.getError() == null ? "" : ": " + describe(result.getError())));
        return true;
    }

    private void dismissCardProgress() {
        if (cardProgress != null && cardProgress.isShowing()) {
            cardProgress.dismiss();
        }
        // It is set to null even when not showing, so later progress updates are ignored by
        // showCardProgress.
        cardProgress = null;
    }

    /**
     * Draws the card's front and back from the render pack, with the CSCS service's changes to it
     * when online, then hands the card on.
     */
    private void renderCard(final ReadCardTaskResult card, boolean online, final Runnable handOn) {
        final SmartCardAPI api = new SmartCardAPI(this);
        // The registration number is taken before rendering because it keys the stored pictures.
        final String cardNo = ((CSCSCardInfo) card.Metadata.GetCardInfo(card.CardData)).CSCSRegNo;
        api.RenderData(new SmartCardAPI.IRenderDataEvents() {
            @Override
            public void onPostExecute(AsyncTaskResult<RenderDataResult> data) {
                // The error may come from the task or from inside its result; either way it is
                // only logged.
                SmartCardException error = data.getError() != null ? data.getError() : data.getResult().Error;
                if (error != null) {
                    AppUtils.log("Card render data: " + describe(error), true);
                }
                // Without render data the card is still handed on, with no pictures stored.
                if (data.getResult() == null || data.getResult().RenderPack.RenderData == null) {
                    finishCard(cardNo, null, handOn);
                    return;
                }
                RenderCardTaskParams cardParams = new RenderCardTaskParams();
                cardParams.CardData = card.Metadata.GetRenderData(card.CardData);
                cardParams.RenderPack = data.getResult().RenderPack;
                api.RenderCard(new RenderCardTask.IRenderCardTaskEvents() {
                    @Override
                    public void onPostExecute(AsyncTaskResult<RenderCardTaskResult> pictures) {
                        if (pictures.getError() != null) {
                            AppUtils.log("Card render: " + describe(pictures.getError()), true);
                        }
                        // A failed render may give a null result, which finishCard stores as no
                        // pictures; the card is handed on either way.
                        finishCard(cardNo, pictures.getResult(), handOn);
                    }

                    @Override
                    public void onProgressUpdate(ITaskProgress... progress) {
                        showCardProgress(progress);
                    }
                }, cardParams);
            }

            @Override
            public void onProgressUpdate(ITaskProgress... progress) {
                showCardProgress(progress);
            }
        }, null, online, new CSCSSyncHost(ApiConfig.baseUrl, AppUtils.getDeviceKey(this)));
    }

    private void finishCard(String cardNo, RenderCardTaskResult pictures, Runnable handOn) {
        // The number and both pictures are replaced before handOn runs, so a listener that asks
        // for the card images during handOn gets this card's.
        renderedCardNo = cardNo;
        renderedFront = pictures == null ? null : pictures.CardFront;
        renderedBack = pictures == null ? null : pictures.CardBack;
        dismissCardProgress();
        handOn.run();
    }

    /** The front of the card last read, drawn from the render pack; null for another card. */
    public static Bitmap getCardFrontImage(Context context, CSCSCardInfo cardInfo) {
        // A card info with a different or null registration number gets null, so one card's
        // picture is never returned for another.
        return cardInfo != null && cardInfo.CSCSRegNo != null && cardInfo.CSCSRegNo.equals(renderedCardNo) ? renderedFront : null;
    }

    public static Bitmap getCardBackImage(Context context, CSCSCardInfo cardInfo) {
        return cardInfo != null && cardInfo.CSCSRegNo != null && cardInfo.CSCSRegNo.equals(renderedCardNo) ? renderedBack : null;
    }

    /** A message dialog whose OK closes it; it is kept in alertDialog. */
    public Dialog createMessageDialog(String message) {
        // alertDialog holds only the dialog made last, and the OK button's dismissAlert acts on
        // that field.
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                .setTitle(R.string.pelnoto_alert)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dismissAlert())
                .create();
        return alertDialog;
    }

    public void showError(String message) {
        AppUtils.log("showError: " + message, false);
        // A finishing screen shows no dialog, but the message is still logged.
        if (!isFinishing()) {
            createMessageDialog(message).show();
        }
    }

    public Toast makeToast(String message) {
        return Toast.makeText(this, message, Toast.LENGTH_LONG);
    }

    public void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // The field is cleared whether or not the dialog was showing.
        alertDialog = null;
    }

    /** Starts the fingerprint capture of this screen again. */
    public void restartCapture() {
        // The shared sensor repeats its last identify or capture for its current listener, which
        // need not be this screen.
        FingerprintSensorProvider.getSensor().restartCapture();
    }
}
