package uk.co.ixtetix.android.smartcard.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import kotlin.Unit;

import timber.log.Timber;

import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler;
import uk.co.ixtetix.android.smartcard.sdk.client.ValidateCardTaskResult;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardExceptionEx;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardHandlerException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.nfc.SmartcardHandler;

/**
 * Reads and validates a card over NFC IsoDep in a fixed sequence: connect, reset, ATR, CPLC,
 * scheme lookup, then the scheme's "Validate" script.
 */
@SuppressLint("DefaultLocale")
class ValidateCardTask extends SmartcardTask<ValidateCardTaskResult> {
    private final String logTag = "SCSDK_" + this.getClass().getSimpleName();
    Context context;
    private final IRealmManager realmManager;
    private String cardProfile;
    private IsoDep isoDep;
    private SmartcardHandler smartcardHandler;

    public ValidateCardTask(Context context, @NonNull ISmartcardClientEventHandler eventHandler, String cardProfile, IRealmManager realmManager, HashMap<String, String> auditProperties) {
        super(eventHandler, auditProperties);
        this.context = context;
        this.realmManager = realmManager;
        this.cardProfile = cardProfile;
    }

    private long startTime;

    /**
     * A null intent leaves isoDep as it was, so an IsoDep attached by an earlier call is reused.
     * The read fails only when none is available.
     */
    public void onTagDiscovered(Intent intent) {
        // Tag discovered event received.
        if (intent != null) {
            Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            isoDep = IsoDep.get(t);
        }
        if (isoDep == null) {
            failWithError("Unable to attach to the NFC intent", enumSmartcardClientErrorType.READ_CARD_ERROR);
            return;
        }
        // Base for every elapsed-time log line. For example, "Connecting: 15" is logged 15 ms
        // after the tag was accepted.
        startTime = System.currentTimeMillis();
        // A new handler is created per tag. closeHandler always closes whichever handler is
        // current.
        smartcardHandler = new SmartcardHandler(isoDep);
        readCardAsync();
    }

    @SuppressLint("CheckResult")
    private void readCardAsync() {
        // validateCard runs on the IO scheduler. Any exception it throws reaches onReadError,
        // which closes the handler before reporting.
        Single.fromCallable(this::validateCard)
                .subscribeOn(Schedulers.io())
                .subscribe(this::returnResult, this::onReadError);
    }

    /**
     * Return the validation result.
     */
    private void returnResult(ValidateCardTaskResult result) {
        completeValidation(result);
    }

    /**
     * Handle NFC error.
     */
    private void onReadError(Throwable cause) {
        // Catch-all handler for the read process.
        // Ensure the handler is released and close.
        closeHandler();

        reportProgress("Error reading card.");
        log(String.format("Error reading card: [%s]", Helpers.getExceptionDetails(cause)));

        // Handler failures map to READ_CARD_ERROR. SDK exceptions keep their own error type
        // through failValidation, and anything else becomes INTERNAL_ERROR.
        if (cause instanceof SmartcardHandlerException) {
            failWithException("An NFC operation failed. See inner exception.", enumSmartcardClientErrorType.READ_CARD_ERROR, cause);

        } else if (cause instanceof SmartcardExceptionEx) {

            // Only READ_CARD_UNKNOWN_SCHEME is considered for a re-read. Every other SDK error
            // fails the validation directly.
            SmartcardExceptionEx ex = (SmartcardExceptionEx) cause;
            // Report the error to the listener.
            if (ex.getSmartcardClientErrorType() == enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME) {
                // If the scheme is unknown and a retry is allowed, read the card again.
                boolean retry = isUnknownSchemeRetryAllowed();
                if (retry) {
                    readCardAsync();
                    return;
                }
            }

            failValidation(ex, new ValidateCardTaskResult());

        } else {
            // Any other exception that occurred during the read process.
            failWithException("An exception was thrown when reading the card via NFC. See inner exception.", enumSmartcardClientErrorType.INTERNAL_ERROR, cause);
        }
    }

    /**
     * Method task to validate the smartcard.
     */
    private ValidateCardTaskResult validateCard() throws SmartcardExceptionEx, SmartcardHandlerException {
        reportProgress("Validating the card...");
        log(String.format("Connecting: %d", (System.currentTimeMillis() - startTime)));
        // The steps must run in this order. Each failed reset or empty ATR or CPLC throws
        // READ_CARD_UNKNOWN_CARD and stops the read before the scheme lookup.
        smartcardHandler.connect();
        log(String.format("Resetting: %d", (System.currentTimeMillis() - startTime)));
        if (!smartcardHandler.resetCard()) {
            // Unable to perform a card reset. Possibly a non contact card. Either way, we cannot process this card.
            throw new SmartcardExceptionEx("Unable to perform a card reset.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);
        }

        // Read the card ATR.
        log(String.format("Get ATR: %d", (System.currentTimeMillis() - startTime)));
        // Only the ATR selects the scheme. The CPLC is not used for the lookup and is returned
        // with the result to identify the card.
        byte[] atr = NFCScriptHandler.readCardAtr(smartcardHandler, realmManager, this::logScriptMessage);
        if (atr == null || atr.length == 0) {
            throw new SmartcardExceptionEx("ATR was blank or null.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);
        }

        // Read the CPLC to uniquely identify the card.
        log(String.format("Get CPLC: %d", (System.currentTimeMillis() - startTime)));
        byte[] cplc = smartcardHandler.getCPLC();
        if (cplc == null || cplc.length == 0) {
            throw new SmartcardExceptionEx("CPLC was blank or null.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);
        }

        // Get scheme configuration using the card ATR. Will be null if a scheme cannot be identified.
        log("Identifying scheme from local cache...");
        // A null config means no locally stored scheme matches this ATR. No remote lookup is made,
        // and the card is reported as READ_CARD_UNKNOWN_SCHEME.
        SchemeConfigDTO schemeConfig = this.realmManager.getSchemeConfigPhysicalReadMetaData(atr);

        // If the scheme is unknown locally, we will assume that the card is invalid (unknown scheme).
        if (schemeConfig == null) {
            throw new SmartcardExceptionEx("The scheme for this card is not recognised. The card's ATR could not be matched.",
                    enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME);
        }
        // Proceed with the scheme-specific physical read processing.
        Timber.tag(logTag).d(String.format("Using scheme config [%s] for this read.%s",
                schemeConfig.id, schemeConfig.requiresATRResolution()
                        ? " Full ATR resolution is required once card data is available."
                        : " ATR resolution NOT required for this scheme."));

        // The script uses the scheme's physical read metadata and the card profile given to the
        // constructor. Its progress messages are forwarded to the client.
        NFCScriptHandler scriptHandler = new NFCScriptHandler(context, smartcardHandler, schemeConfig.physicalReadMetadataJSON, cardProfile, schemeConfig, this::logMessage);
        log(String.format("Execute script: %d", (System.currentTimeMillis() - startTime)));
        // Script exceptions propagate to onReadError. On success the handler is closed here,
        // before the result is built.
        scriptHandler.executeScript("Validate", null);
        // We have successfully processed the results. Close the handler.
        closeHandler();

        // Return the results. All SmartCard processing has been completed.
        ValidateCardTaskResult result = new ValidateCardTaskResult(cplc, atr, scriptHandler.getApduResponses());
        return result;
    }

    /**
     * Returns Unit because the script handler takes a Kotlin function type for its logger.
     */
    private Unit logScriptMessage(String s) {
        reportProgress(s);
        return Unit.INSTANCE;
    }

    private Unit logMessage(String s) {
        reportProgress(s);
        return Unit.INSTANCE;
    }

    /**
     * Attempt to close the smartcard handler reference.
     */
    private void closeHandler() {
        // Guards calls made before any tag has set up a handler, such as the early failure in
        // onTagDiscovered.
        if (smartcardHandler != null) {
            smartcardHandler.close();
            Timber.tag(logTag).d("smartcard handler has been closed");
        }
    }

    /**
     * Complete the read and deliver the results.
     */
    private void completeValidation(ValidateCardTaskResult result) {
        log(String.format("Validate read took: %d", (System.currentTimeMillis() - startTime)));
        deliverResult(result);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Fail the read, provide the specified acquisition results at the time of failure.
     */
    private void failValidation(SmartcardExceptionEx ex, ValidateCardTaskResult result) {
        // Every completion path, success or failure, logs the total elapsed time before delivering
        // and then marks the read done.
        log(String.format("Validate read took: %d", (System.currentTimeMillis() - startTime)));
        fail(ex, result);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Fail with an exception. Provides the specified error message to the client event listener.
     *
     * @param errorMessage User specified error message.
     * @param errorType    Error enum type.
     * @param cause        The exception cause.
     */
    private void failWithException(String errorMessage, enumSmartcardClientErrorType errorType, Throwable cause) {
        log(String.format("Validate read took: %d", (System.currentTimeMillis() - startTime)));
        fail(errorType, errorMessage, cause, new ValidateCardTaskResult());
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Fail with an error message. Provides the specified error message to the client event listener.
     *
     * @param errorMessage User specified error message.
     * @param errorType    Error enum type.
     */
    private void failWithError(String errorMessage, enumSmartcardClientErrorType errorType) {
        log(String.format("Validate read took: %d", (System.currentTimeMillis() - startTime)));
        fail(errorType, errorMessage);
        Timber.tag("READ-NFC").d("Done.");
    }

    // Retrying a read with an unknown scheme is not allowed.
    private boolean isUnknownSchemeRetryAllowed() {
        return false;
    }
}
