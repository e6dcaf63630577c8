/*
 * Reads an NFC smartcard and, depending on the sync option, first brings it up to date through a
 * server-driven synchronisation, then reports one ReadCardTaskResult or error through the
 * SmartcardTask base. handleIntent attaches to the IsoDep tag and either starts the offline read
 * directly (NO_SYNC) or starts the sync loop on an io thread. The sync loop sends the card's ATR,
 * runs each batch of APDU operations the server returns and sends the results back until the
 * server answers 204. After a successful sync the task either finishes (SYNC_ONLY) or fetches the
 * server's last-seen card data. A failed sync or fetch falls back to the offline read, which runs
 * scheme and integration scripts on the card. The fields cardUpdated, syncException,
 * integrationException, atr and syncPlan carry state between these stages and are folded into the
 * final result.
 */
package uk.co.ixtetix.android.smartcard.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;

import timber.log.Timber;

import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler;
import uk.co.ixtetix.android.smartcard.sdk.client.ReadCardTaskResult;
import uk.co.ixtetix.android.smartcard.sdk.common.CardData;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumCardSyncErrorReasonCode;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumHttpResponseStatus;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSyncOption;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.CardSyncException;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SchemeIntegrationReadException;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardExceptionEx;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardHandlerException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.ByteUtils;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.implementation.ATRResolver;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.AIDATRResolverDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.IntegrationConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.response.LastSeenDataResponse;
import uk.co.ixtetix.android.smartcard.sdk.nfc.NFCOperationResponse;
import uk.co.ixtetix.android.smartcard.sdk.nfc.NFCSyncOperation;
import uk.co.ixtetix.android.smartcard.sdk.nfc.SmartcardHandler;
import uk.co.ixtetix.android.smartcard.sdk.nfc.SyncRequest;
import uk.co.ixtetix.android.smartcard.sdk.nfc.SyncResponse;

@SuppressLint("DefaultLocale")
class NfcCardReadTask extends SmartcardTask<ReadCardTaskResult> {

    private final String logTag;

    private final IRealmManager realmManager;

    private final IManagementService managementService;

    /**
     * Passed unchanged to every NFCScriptHandler built during the offline read, for both the
     * scheme script and each integration script.
     */
    private String cardKey;
    private IsoDep isoDep;
    private SmartcardHandler smartcardHandler;

    /**
     * Set to true only after a sync finishes with a 204 outside SYNC_ONLY, and reset to false when
     * a sync fails; completeRead and handleReadError report it alongside the card data.
     */
    private boolean cardUpdated = false;
    /**
     * Set by handleSyncFailure when a sync fails outside SYNC_ONLY, so the offline read that
     * follows can still deliver card data while carrying the sync failure in the result.
     */
    private CardSyncException syncException = null;
    /**
     * Holds the most recent integration script failure from readCardFromNfc; a later failure
     * overwrites an earlier one, and the core read still succeeds.
     */
    private SchemeIntegrationReadException integrationException = null;

    private enumSyncOption syncOption;

    /**
     * Overwritten by every sync response that carries a plan, then passed to getLastSeenData so
     * the server can return data for the sync just finished.
     */
    private String syncPlan;
    /**
     * Cached by readCardAtr on the first call and reused as the ATR of every follow-up SyncRequest
     * built in processSyncResponse.
     */
    private byte[] atr;

    /**
     * Set in handleIntent only after the tag and the service have been checked; every completion
     * helper logs the elapsed time as the current time minus this value.
     */
    private long startTime;
    Context context = null;

    /**
     * Only stores its arguments; no NFC or server work starts until handleIntent is called.
     */
    NfcCardReadTask(Context context, @NonNull ISmartcardClientEventHandler eventHandler, String cardKey, enumSyncOption syncOption, @NonNull IManagementService managementService, IRealmManager realmManager, HashMap<String, String> appConfigItems) {
        super(eventHandler, appConfigItems);
        this.logTag = "SCSDK_" + getClass().getSimpleName();
        this.context = context;
        this.syncOption = syncOption;
        this.managementService = managementService;
        this.realmManager = realmManager;
        this.cardKey = cardKey;
    }

    //region Public Fns

    /**
     * Handle NFC events and make a connection to the card. Then initiate the asynchronous sync or read card task.
     *
     * @param intent - The NFC event details and connection object.
     */
    public void handleIntent(@NonNull Intent intent) {
        // If the intent is null, isoDep keeps whatever it held before, which for a new task is
        // null, so the check below ends the task with READ_CARD_ERROR.
        if (intent != null) {
            isoDep = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        }

        if (isoDep == null) {
            completeWithErrorMessage("Unable to attach to the NFC intent", enumSmartcardClientErrorType.READ_CARD_ERROR);
            return;
        }

        if (managementService == null) {
            completeWithErrorMessage("Management server object is null.", enumSmartcardClientErrorType.INTERNAL_ERROR);
            return;
        }

        // Both error exits above finish before the timer starts and before the handler exists;
        // from here on every path ends in exactly one completion helper.
        startTime = System.currentTimeMillis();

        smartcardHandler = new SmartcardHandler(isoDep);

        if (syncOption == enumSyncOption.NO_SYNC)
            readCardAsync();
        else {
            startSyncAsync();
        }

    }

    /**
     * Runs the whole request/response loop on an io thread; on success it passes the number of
     * requests made to handleSyncSuccess. The Disposable is not kept, so this chain cannot be
     * cancelled from this class.
     */
    @SuppressLint("CheckResult")
    private void startSyncAsync() {
        Single.fromCallable(this::performSyncRequests)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleSyncSuccess, this::handleSyncFailure);
    }

    /**
     * The ATR must be read before the loop, because readCardAtr caches it in the atr field and
     * processSyncResponse builds every follow-up request from that field. Each pass counts one
     * request, checks the limit, and sends it; sendSyncRequest returns the next request, or null
     * on a 204, which ends the loop. For example, a 206 followed by a 204 gives a count of 2.
     */
    private Integer performSyncRequests() throws SmartcardExceptionEx, SmartcardHandlerException {
        postProgress("Requesting card updates from the server...");

        byte[] cardATR = readCardAtr();

        if (cardATR == null || cardATR.length == 0)
            throw new SmartcardExceptionEx("ATR was blank or null.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);

        int requestCount = 0;
        SyncRequest request = new SyncRequest(cardATR);
        do {
            requestCount++;
            checkRequestLimit(requestCount);

            Timber.tag(logTag).d(String.format("next request has [%d] nfc operations", request.Operations.size()));

            request = sendSyncRequest(request);

        } while (request != null);

        return requestCount;
    }

    //endregion

    //region Sync

    private void checkRequestLimit(int requestCount) throws SmartcardExceptionEx {
        // requestCount starts at 1, so requests 1 to 50 are allowed and the 51st call throws
        // before anything is sent.
        if (requestCount > 50L) {
            String msg = String.format("Maximum sync server requests limit exceeded [%d]. Synchronisation was stopped.", 50L);

            // handleSyncFailure decides by option whether the card is still read offline.
            throw new SmartcardExceptionEx(msg, enumSmartcardClientErrorType.INTERNAL_ERROR);
        }
    }

    /**
     * A null response from the service becomes an INTERNAL_ERROR exception instead of a null
     * request. This matters because a null return would make the sync loop stop as if the sync had
     * completed.
     */
    private SyncRequest sendSyncRequest(SyncRequest request) throws SmartcardExceptionEx {

        SyncResponse response = managementService.sync(request);

        if (response == null)
            throw new SmartcardExceptionEx("Sync response from the server was null.", enumSmartcardClientErrorType.INTERNAL_ERROR);

        return processSyncResponse(response);
    }

    /**
     * Converts one server response into the next request or into an exception, and the HTTP code
     * decides which. 204 returns null to end the loop. 206 runs the operations on the card and
     * returns their results. The listed error codes throw with a matching card-sync reason code,
     * and any other code throws SERVER_ERROR without one.
     */
    private SyncRequest processSyncResponse(@NonNull SyncResponse response) throws SmartcardExceptionEx {
        if (response.syncPlan != null) {
            syncPlan = response.syncPlan;
        }

        Timber.tag(logTag).d("http code from server: %s", response.getHttpCode());

        switch (response.getHttpCode()) {
            case 204:
                log("Synchronisation completed successfully.");
                //end of sync, return null value
                return null;
            // A 206 must carry at least one operation; with zero operations the loop could not
            // progress, so it throws SERVER_ERROR instead.
            case 206:
                int opCount = response.operations != null ? response.operations.size() : 0;

                log(String.format("Server responded with %d operations", opCount));

                if (opCount > 0) {
                    // The follow-up request carries the cached ATR and this response's plan.
                    // Operation results are added in the order the server sent them, so two
                    // operations give a request with two responses in the same order.
                    SyncRequest req = new SyncRequest(atr);
                    req.SyncPlan = response.syncPlan;
                    req.Operations = new ArrayList<>();

                    for (NFCSyncOperation op : response.operations) {
                        NFCOperationResponse opResult = executeOperation(op);

                        if (opResult == null)
                            throw new SmartcardExceptionEx("A sync operation failed", enumSmartcardClientErrorType.INTERNAL_ERROR);

                        // Progress is posted per operation, before its result is added, so the
                        // user sees the upgrade warning as each card-modifying operation finishes.
                        notifyUpgradeIfNeeded(opResult);

                        req.Operations.add(opResult);
                    }

                    //send results to server
                    log(String.format("Returning APDU %d responses to the server...", req.Operations.size()));

                    return req;
                } else {
                    log(String.format("sync response has no operations [%s]", response.getHTTPResponseDetailedMessage()));

                    throw new SmartcardExceptionEx("Server sync response contained zero operations.", enumSmartcardClientErrorType.SERVER_ERROR);

                }
            case 404:
                //unknown card
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.UNKNOWN_CARD);
            case 406:
                //'Invalid card state for server sync. eg, the card is lost, stolen, expired etc
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.CARD_IN_WRONG_STATE);
            case 501:
                //'Card type unknown. Card firmware was unexpected.
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.UNKNOWN_CARD_TYPE);
            case 410:
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.SYNC_TIMED_OUT);

            case 502:
            case 504:
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.UPSTREAM_DATA_UNAVAILABLE);

            case 500:
                log(String.format("Synchronisation didn't complete [http:%s].", response.getHttpCode()));
                return throwSyncError(response, enumCardSyncErrorReasonCode.SERVICE_FAILURE);

            default:
                //unhandled http error
                throw new SmartcardExceptionEx(String.format("Unhandled server http response code [%s]. [%s]", response.getHttpCode(), response.getHTTPResponseDetailedMessage()), enumSmartcardClientErrorType.SERVER_ERROR);
        }
    }

    /**
     * Posts the do-not-remove warning only for the listed operation names; any other name posts
     * nothing.
     */
    private void notifyUpgradeIfNeeded(@NonNull NFCOperationResponse operation) {
        switch (operation.Name) {
            case "rplCore.secure_applet":
            case "rplCore.init_datastores":
            case "rplCore.set_mifare_keys":
            case "rplCore.configure_applet":
            case "rplCore.create_datastore":
            case "jcop.delete":
            case "jcop.install_security_domain":
            case "jcop.extradite_applet":
            case "jcop.upload_package":
            case "jcop.install_applet":
            case "jcop.put_key":
                postProgress("Upgrading card. Please do not remove the card.");
                break;
            default:
        }
    }

    /**
     * Always throws; the SyncRequest return type only lets the switch cases write return
     * throwSyncError(...). The error type is SERVER_ERROR, and the reason code travels inside the
     * exception, where handleSyncFailure reads it back when it builds the CardSyncException.
     */
    private SyncRequest throwSyncError(@NonNull SyncResponse response, enumCardSyncErrorReasonCode cardSyncErrorCode) throws SmartcardExceptionEx {
        throw new SmartcardExceptionEx(
                String.format("Server responded with http error code : [%s]", response.getHttpCode()),
                enumSmartcardClientErrorType.SERVER_ERROR,
                cardSyncErrorCode);
    }

    /**
     * Returns the server's card data only when the status is SUCCESS and no HTTP exception was
     * recorded, and otherwise returns null. Because this runs inside Single.fromCallable from
     * RxJava 2, a null return reaches handleFetchError as an error rather than reaching
     * checkSchemeAuthorised.
     */
    private CardData fetchCardData() {
        postProgress("Getting card data from the server...");

        LastSeenDataResponse response = managementService.getLastSeenData(syncPlan);

        if (response.getHttpResponseStatus() == enumHttpResponseStatus.SUCCESS && response.getHttpException() == null)
            return response.data;

        postProgress("Unable to get card data from the server.");

        if (response.getHttpException() != null)
            log(String.format("HTTP exception: [%s]. Http response: [%s}.", response.getHttpException(), response.getHTTPResponseDetailedMessage()));
        else
            log(String.format("Request to get card data failed [%s].", response.getHTTPResponseDetailedMessage()));

        return null;
    }

    //endregion

    //region Handle NFC Operations

    private NFCOperationResponse executeOperation(@NonNull NFCSyncOperation op) throws SmartcardExceptionEx {
        Timber.tag(logTag).d("Op:" + op.name);

        // The result echoes the operation name and transaction so the server can match each batch
        // of APDU responses to the operation that produced it.
        NFCOperationResponse result = new NFCOperationResponse();
        result.Name = op.name;
        result.Transaction = op.transaction;

        result.ApduResponses = new ArrayList<>();

        int apduCount = op.apduCommands != null ? op.apduCommands.size() : 0;

        log(String.format("NFC op %s has %d APDUs", op.name, apduCount));

        // A null command list is treated as empty, which gives a result with no APDU responses
        // instead of an exception.
        for (String apdu : op.apduCommands != null ? op.apduCommands : new ArrayList<String>()) {
            Timber.tag(logTag).d("APDU:" + ByteUtils.base64StringToHexString(apdu));

            log(String.format("Send: %s", ByteUtils.base64StringToHexString(apdu)));

            // Commands arrive base64-encoded. Each one is decoded, sent to the card, and its reply
            // is encoded back to base64, so ApduResponses keeps the same order and count as the
            // commands.
            byte[] rawResponse = smartcardHandler.transceive(ByteUtils.base64StringToByteArray(apdu));

            // A null reply ends the whole sync with READ_CARD_ERROR; no partial result for this
            // operation is returned to the server.
            if (rawResponse == null) {
                Timber.tag(logTag).d("APDU response: <null>");
                throw new SmartcardExceptionEx("Response to a send APDU command was null", enumSmartcardClientErrorType.READ_CARD_ERROR);
            } else {
                Timber.tag(logTag).d("APDU Response:" + ByteUtils.byteArrayToHexString(rawResponse));

                log(String.format("Response: %s", ByteUtils.byteArrayToHexString(rawResponse)));

                result.ApduResponses.add(ByteUtils.byteArrayToBase64(rawResponse));
            }
        }
        return result;
    }

    //endregion

    //region Fetch Data and Deliver Result

    private void handleSyncFailure(Throwable throwable) {
        // The handler is closed first on every path; the offline read below reconnects through
        // smartcardHandler.connect.
        closeHandler();

        cardUpdated = false;

        postProgress("Unable to update the card with the server.");

        log(Helpers.getExceptionDetails(throwable));

        // Each of the three exception branches does the same thing by option: SYNC_ONLY ends the
        // task with the error, and any other option records a CardSyncException and continues to
        // the offline read. Only the SmartcardExceptionEx branch passes on the server's card-sync
        // reason code.
        if (throwable instanceof SmartcardHandlerException) {
            if (syncOption == enumSyncOption.SYNC_ONLY) {
                completeWithException("Unable to update the card - an NFC operation failed . See inner exception.", enumSmartcardClientErrorType.READ_CARD_ERROR, throwable);
                return;
            }

            syncException = new CardSyncException("Unable to update the card - an NFC operation failed . See inner exception.", throwable);
        } else if (throwable instanceof SmartcardExceptionEx) {
            if (syncOption == enumSyncOption.SYNC_ONLY) {
                completeWithError((SmartcardExceptionEx) throwable, null);
                return;
            }
            syncException = new CardSyncException("Error while trying to update the card. See inner exception.",
                    ((SmartcardExceptionEx) throwable).getCardSyncErrorCode(),
                    throwable);
        } else {
            if (syncOption == enumSyncOption.SYNC_ONLY) {
                completeWithException("Unexpected error while trying to update the card.", enumSmartcardClientErrorType.INTERNAL_ERROR, throwable);
                return;
            }

            syncException = new CardSyncException("Unexpected error while trying to update the card. See inner exception.", throwable);

        }

        // Reached only when the option is not SYNC_ONLY, so the caller still gets card data
        // together with syncException.
        readCardAsync();

    }

    /**
     * SYNC_ONLY finishes here with no card data and cardUpdated reported as true. The field itself
     * is set only on the path that goes on to fetch server data.
     */
    private void handleSyncSuccess(Integer requestCount) {
        closeHandler();

        postProgress("Successfully updated the card with the server.");

        log(String.format("Sync completed in [%d]", requestCount));

        if (syncOption == enumSyncOption.SYNC_ONLY) {
            completeRead(null, true);
            return;
        }

        cardUpdated = true;

        fetchCardDataAsync();
    }

    /**
     * No scheduler is set here, so the fetch runs on the thread that subscribes, which is the io
     * thread that delivered the sync success.
     */
    @SuppressLint("CheckResult")
    private void fetchCardDataAsync() {
        Single.fromCallable(this::fetchCardData)
                .subscribe(this::checkSchemeAuthorised, this::handleFetchError);
    }

    /**
     * A failed or empty server fetch is not reported to the caller; the card is read offline
     * instead, with cardUpdated still true.
     */
    private void handleFetchError(Throwable throwable) {
        log(String.format("OnError handling exception: [%s]", Helpers.getExceptionDetails(throwable)));

        readCardAsync();
    }

    /**
     * Server data is delivered only if a scheme config exists locally for the card's scheme
     * identifier; a missing config ends the task with UNAUTHORISED and no card data.
     */
    private void checkSchemeAuthorised(CardData cardData) {
        if (realmManager.getSchemeConfig(cardData.scheme.identifier) == null) {

            log("App is not authorised to read this scheme.");

            completeWithErrorMessage("You do not have access to this scheme.", enumSmartcardClientErrorType.UNAUTHORISED);
            return;
        }

        completeRead(cardData, cardUpdated);
    }

    /**
     * Shared entry point for the offline read, used after NO_SYNC, after a failed sync outside
     * SYNC_ONLY, after a failed fetch, and for the unknown-scheme re-read.
     */
    @SuppressLint("CheckResult")
    private void readCardAsync() {
        Single.fromCallable(this::readCardFromNfc)
                .subscribeOn(Schedulers.io())
                .subscribe(this::deliverCardData, this::handleReadError);
    }

    /**
     * The cardUpdated field is passed through, so an offline read that follows a successful sync
     * still reports that the card was updated.
     */
    private void deliverCardData(CardData cardData) {
        completeRead(cardData, cardUpdated);
    }

    private void handleReadError(Throwable throwable) {
        // The handler may already be closed by readCardFromNfc or resolveSchemeConfig before they
        // threw; the null check in closeHandler is the only guard shown.
        closeHandler();

        postProgress("Error reading card.");

        log(String.format("Error reading card: [%s]", Helpers.getExceptionDetails(throwable)));

        // A partial result carrying cardUpdated, syncException and integrationException is
        // attached only under SYNC; for other options the error is reported without a result.
        ReadCardTaskResult result = null;
        if (syncOption == enumSyncOption.SYNC)
            result = new ReadCardTaskResult(null, cardUpdated, syncException, integrationException);

        if (throwable instanceof SmartcardHandlerException) {
            completeWithExceptionResult("An NFC operation failed. See inner exception.", enumSmartcardClientErrorType.READ_CARD_ERROR, throwable, result);
        } else if (throwable instanceof SmartcardExceptionEx) {
            SmartcardExceptionEx exEx = ((SmartcardExceptionEx) throwable);

            // An unknown-scheme error starts a new read instead of being reported only when
            // shouldRetryUnknownScheme returns true; the return keeps the task from completing
            // twice.
            if (exEx.getSmartcardClientErrorType() == enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME && shouldRetryUnknownScheme()) {
                readCardAsync(); //read the card again
                return;

            }
            completeWithError(exEx, result);

        } else
            completeWithExceptionResult("An exception was thrown when reading the card via NFC. See inner exception.", enumSmartcardClientErrorType.INTERNAL_ERROR, throwable, result);

    }

    //endregion

    //region Read Card (Offline Read Only)

    @SuppressLint("DefaultLocale")
    private CardData readCardFromNfc() throws SmartcardExceptionEx, SmartcardHandlerException {
        // Runs on the io thread, and the order of steps matters. It connects, resets the card,
        // reads the ATR through the script handler, matches a cached scheme config by ATR, runs
        // the scheme script to fill cardData, resolves the final scheme, and then runs each
        // integration script against the same cardData.
        postProgress("Reading the card...");

        log("Connecting...");
        smartcardHandler.connect();

        log("Resetting...");
        // A failed reset is reported as READ_CARD_UNKNOWN_CARD, the same type used when the ATR is
        // blank.
        boolean reset = smartcardHandler.resetCard();

        if (!reset)
            throw new SmartcardExceptionEx("Unable to perform a card reset.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);

        byte[] cardATR = NFCScriptHandler.readCardAtr(smartcardHandler, realmManager, this::logScriptMessage);

        if (cardATR == null || cardATR.length == 0)
            throw new SmartcardExceptionEx("ATR was blank or null.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD);

        log("Identifying scheme from local cache...");
        // This first match only chooses the read script; when the scheme requires ATR resolution,
        // the final config is chosen later by resolveSchemeConfig from the data the script reads.
        SchemeConfigDTO schemeConfig = realmManager.getSchemeConfigPhysicalReadMetaData(cardATR);

        if (schemeConfig == null)
            throw new SmartcardExceptionEx("The scheme for this card is not recognised. The card's ATR could not be matched.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME);

        Timber.tag(logTag).d(String.format(
                "Using scheme config [%s] for this read.%s",
                schemeConfig.id,
                schemeConfig.requiresATRResolution() ? " Full ATR resolution is required once card data is available." : " ATR resolution NOT required for this scheme."));

        NFCScriptHandler schemeScriptHandler = new NFCScriptHandler(context,
                smartcardHandler,
                schemeConfig.physicalReadMetadataJSON,
                cardKey,
                schemeConfig,
                this::logHandlerMessage);

        // The scheme script runs with no existing card data, while integration scripts below
        // receive the cardData this script produced so they can add to it.
        schemeScriptHandler.executeScript("Offline Read", null);

        CardData cardData = schemeScriptHandler.getCardData();

        if (cardData == null)
            throw new SmartcardExceptionEx("Unable to read the core card data from the card.", enumSmartcardClientErrorType.READ_CARD_ERROR);

        //region resolve scheme
        //Resolve the scheme from the cached scheme configs where the scheme config requires ATR resolution.
        schemeConfig = resolveSchemeConfig(cardData, cardATR, schemeConfig);

        //endregion

        //region Check for integrations

        //If there's an integration list then execute the scripts

        String[] integrations = schemeConfig.integrations;

        // An integration whose config is not cached is only logged and skipped, and integration
        // failures are caught here, so they never stop the core card data from being returned.
        if (integrations != null && integrations.length > 0) {
            for (String integrationId : integrations) {
                Timber.tag(logTag).d(String.format("Checking card for [%s] integration data.", integrationId));

                IntegrationConfigDTO integrationConfig = realmManager.getIntegrationConfig(integrationId);

                if (integrationConfig == null)
                    Timber.tag(logTag).d(String.format("WARNING: integration config [%s] not in cache. Could either be missing of not available to this app. Check scheme list for integration list errors.", integrationId));
                else {
                    postProgress(String.format("Reading %s data", integrationId));

                    try {
                        NFCScriptHandler integrationHandler = new NFCScriptHandler(context,
                                smartcardHandler,
                                integrationConfig.physicalReadMetadataJSON,
                                cardKey,
                                integrationConfig,
                                this::logIntegrationMessage);

                        integrationHandler.executeScript("Offline Read", cardData);
                    } catch (SmartcardExceptionEx e) {
                        Timber.tag(logTag).d(String.format("ERROR: Exception reading integration data for [%s]: [%s].", integrationId, Helpers.getExceptionDetails(e)));

                        // An integration failure of type READ_CARD_UNKNOWN_CARD is only logged and
                        // not recorded in integrationException; any other SmartcardExceptionEx, or
                        // any other exception, is recorded.
                        if (e.getSmartcardClientErrorType() != enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD)
                            integrationException = new SchemeIntegrationReadException(
                                    String.format("Failed to get the card data for the [%s] integration. Core data applet is missing. See inner handled exception", integrationConfig.id), e);
                    } catch (Exception ex) {
                        Timber.tag(logTag).d(String.format("ERROR: Exception reading integration data for [%s]: [%s].", integrationId, Helpers.getExceptionDetails(ex)));

                        integrationException = new SchemeIntegrationReadException(
                                String.format("Unexpected error when reading card data for the [%s] integration. See inner exception.", integrationConfig.id), ex);
                    }
                }
            }
        } else
            Timber.tag(logTag).d(String.format("No integrations found in scheme config [%s].", schemeConfig.id));

        //endregion

        closeHandler();

        return cardData;
    }

    /**
     * Returns Unit.INSTANCE so the method reference matches a Kotlin function that takes a String
     * and returns Unit; the message is posted as progress. The two methods below work the same way
     * for scheme and integration scripts.
     */
    private Unit logScriptMessage(String s) {
        postProgress(s);
        return Unit.INSTANCE;
    }

    private Unit logHandlerMessage(String s) {
        postProgress(s);
        return Unit.INSTANCE;
    }

    private Unit logIntegrationMessage(String s) {
        postProgress(s);
        return Unit.INSTANCE;
    }

    /**
     * Returns the config to use for integrations and sets cardData.scheme.identifier on both
     * branches. When ATR resolution is required, the identifier comes from resolveSchemeIdentifier
     * and must then be found again in the cache; either lookup failing closes the handler and
     * throws READ_CARD_UNKNOWN_SCHEME. Logging the first data block requires the scheme data to
     * hold at least one block.
     */
    @androidx.annotation.NonNull
    private SchemeConfigDTO resolveSchemeConfig(CardData cardData, byte[] cardATR, SchemeConfigDTO schemeConfig) throws SmartcardExceptionEx {
        if (schemeConfig.requiresATRResolution()) {

            Timber.tag(logTag).d(new String(cardData.scheme.dataBlocks.get(0).data));
            cardData.scheme.identifier = this.resolveSchemeIdentifier(cardATR, cardData);

            if (cardData.scheme.identifier == null) {

                Timber.tag(logTag).d(String.format("ERROR: ATR resolution failed - it was not possible to match a scheme in the local cache for this ATR [%s].", new String(cardATR)));

                //Card ATR could not be resolved
                closeHandler();
                throw new SmartcardExceptionEx(
                        "The scheme for this card is not recognised. It was not possible to resolve the card's ATR with the loaded schemes.",
                        enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME);
            } else {
                Timber.tag(logTag).d(String.format("ATR was fully resolved to scheme [%s].", cardData.scheme.identifier));
            }

            //Get the full scheme config details for the resolved scheme
            schemeConfig = realmManager.getSchemeConfig(cardData.scheme.identifier);

            if (schemeConfig == null) {

                Timber.tag(logTag).d(String.format("ERROR: Unable to find scheme [%s] in the cache.", cardData.scheme.identifier));

                closeHandler();
                throw new SmartcardExceptionEx(
                        String.format("Unable to find scheme [%s] in the local cache following scheme ATR resolution.", cardData.scheme.identifier),
                        enumSmartcardClientErrorType.READ_CARD_UNKNOWN_SCHEME);
            }
        } else { //ATR resolution is not required.
            cardData.scheme.identifier = schemeConfig.id;
        }
        return schemeConfig;
    }

    /**
     * Returns null when no configs match the ATR. Otherwise it sorts the cached list in place,
     * highest weighting first, and keeps only configs with a non-empty resolver, so the
     * LinkedHashMap passes them to ATRResolver in weighting order. If two configs share an id, the
     * later resolver replaces the earlier one, but the entry keeps the position where it was first
     * inserted.
     */
    public String resolveSchemeIdentifier(byte[] atr, CardData cardData) {
        List<SchemeConfigDTO> schemaConfigs = realmManager.getSchemeConfigsByATR(atr);

        if (schemaConfigs == null)
            return null;

        //order by weighting descending
        Collections.sort(schemaConfigs, NfcCardReadTask::compareWeighting);

        LinkedHashMap<String, String> resolvers = new LinkedHashMap<>();

        for (SchemeConfigDTO s : schemaConfigs)
            if (!TextUtils.isEmpty(s.resolver))
                resolvers.put(s.id, s.resolver);

        ATRResolver resolver = new ATRResolver(resolvers, cardData);

        String schemeIdentifier = resolver.resolve();
        return schemeIdentifier;
    }

    /**
     * Compares other against the first argument to sort by weighting in descending order. For
     * weightings 10 and 3 this gives 3 - 10 = -7, so the config weighted 10 sorts first.
     */
    private static int compareWeighting(SchemeConfigDTO schemeConfig, SchemeConfigDTO other) {
        return other.weighting - schemeConfig.weighting;
    }

    /**
     * Every successful completion goes through here, and the sync and integration exceptions
     * collected so far are always attached to the result.
     */
    private void completeRead(CardData cardData, boolean cardUpdated) {
        ReadCardTaskResult result = new ReadCardTaskResult(cardData, cardUpdated, syncException, integrationException);
        log(String.format("Time taken: %d", System.currentTimeMillis() - startTime));
        deliverResult(result);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Forwards the exception and an optional partial result to reportError; only handleReadError
     * passes a non-null result.
     */
    private void completeWithError(SmartcardExceptionEx exception, ReadCardTaskResult result) {
        log(String.format("Time taken: %d", System.currentTimeMillis() - startTime));

        reportError(exception, result);

        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Used for failures with no exception object, such as a missing tag or service, or an
     * unauthorised scheme.
     */
    private void completeWithErrorMessage(String message, enumSmartcardClientErrorType errorType) {
        log(String.format("Time taken: %d", System.currentTimeMillis() - startTime));

        reportError(errorType, message);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Reports through reportException with no result, which is why it is used only for SYNC_ONLY
     * failures, where no card data is delivered.
     */
    private void completeWithException(String message,
                                       enumSmartcardClientErrorType errorType,
                                       Throwable throwable) {
        log(String.format("Time taken: %d", System.currentTimeMillis() - startTime));

        reportException(null, errorType, message, throwable);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Like completeWithException, but hands the partial result built by handleReadError to
     * reportFailure.
     */
    private void completeWithExceptionResult(String message,
                                             enumSmartcardClientErrorType errorType,
                                             Throwable throwable,
                                             ReadCardTaskResult result) {
        log(String.format("Time taken: %d", System.currentTimeMillis() - startTime));

        reportFailure(errorType, message, throwable, result);
        Timber.tag("READ-NFC").d("Done.");
    }

    /**
     * Null-checked because closeHandler can be reached before the handler is built; several paths
     * call it more than once for one read.
     */
    private void closeHandler() {
        if (smartcardHandler != null) {
            smartcardHandler.close();
            Timber.tag(logTag).d("smartcard handler has been closed");
        }
    }

    /**
     * Returns the cached ATR when one is already held, so a non-empty atr field skips connecting
     * and the scheme lookup.
     */
    private byte[] readCardAtr() throws SmartcardHandlerException {
        if (atr != null && atr.length > 0)
            return atr;

        log("Reading card ATR...");

        smartcardHandler.connect();

        atr = smartcardHandler.getATR();

        log("ATR: " + ByteUtils.byteArrayToString(atr));

        if (logSerial)
            log("Serial: " + smartcardHandler.getSerialNumber());

        // When no cached scheme config matches the card's own ATR, each AID/ATR resolver is tried
        // in list order. The ATR paired with the first applet that selects successfully replaces
        // the card's ATR; if none selects, the card's own ATR is kept.
        List<SchemeConfigDTO> configs = realmManager.getSchemeConfigsByATR(atr);

        if (configs.size() == 0) {

            //Get the AID Resolvers list from Realm
            List<AIDATRResolverDTO> aidAtrResolvers = realmManager.getAIDATRResolvers();

            for (AIDATRResolverDTO aidr : aidAtrResolvers) {
                boolean AIDFound = smartcardHandler.selectApplet(aidr.getAidBytes());

                if (AIDFound) { //We found a matching ATR, update the variable
                    atr = aidr.getAtrBytes();
                    break;
                }
            }
        }

        return atr;
    }

    private boolean shouldRetryUnknownScheme() {
        return false;
    }
}
