/*
 * Initialises the smartcard SDK for a host app. If a matching registration is already stored in
 * Realm, it revalidates that registration with the management service and checks for updates;
 * otherwise it registers the device. initialise validates the parameters and picks the path.
 * Registration chains Hello, RegisterClient and the response mapping on an IO thread, while the
 * update path runs performUpdate inside one IO-thread Single. Both paths fetch the QR reader
 * config in parallel to record clock drift, compare the app version with the server's required and
 * desired versions, and start render-image and scheme syncs through SchemeManager. Results and
 * failures leave through the base task's complete and fail methods.
 */
package uk.co.ixtetix.android.smartcard.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import timber.log.Timber;

import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler;
import uk.co.ixtetix.android.smartcard.sdk.client.InitTaskParams;
import uk.co.ixtetix.android.smartcard.sdk.client.InitTaskResult;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumHttpResponseStatus;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumVersionStatus;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.InitException;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.InitExceptionEx;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardClientException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.ByteUtils;
import uk.co.ixtetix.android.smartcard.sdk.helpers.DateUtils;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.helpers.VersionChecker;
import uk.co.ixtetix.android.smartcard.sdk.http.BaseHttpResponse;
import uk.co.ixtetix.android.smartcard.sdk.implementation.SchemeManager;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.ISDKEvents;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IVircardaService;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SDKConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.request.AppInfoResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetQRReaderConfigResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.HelloResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.RegisterClientResponse;

/**
 * Initialises the SDK
 */
class InitTask extends SmartcardTask<InitTaskResult> {
    
    private final String logTag = "SCSDK_TaskBase";
    /**
     * Public key read from ApiKeyStore in callRegisterClient and written into the stored SDK
     * config by storeRegistration, so storeRegistration relies on callRegisterClient having run
     * first in the same registration chain.
     */
    private String keyStoreToken;
    /**
     * Set in callRegisterClient to the system ANDROID_ID, or to a random UUID if reading it
     * throws, then saved with the registration by storeRegistration.
     */
    private String androidId;
    /**
     * Assigned only after initialise has validated the parameters, so the registration steps can
     * read apiKey, appVersion and appIdentifierName without checking them again; the update path
     * reads the stored config instead.
     */
    private InitTaskParams taskParams;

    private final Context context;
    private final IManagementService managementService;
    private final ISDKEvents sdkEvents;
    private final IVircardaService vircardaService;
    private final IRealmManager realmManager;

    // Time drift between device and server (in milliseconds)
    Long timeDriftMillis = null;
    /**
     * Both stay null until applyQrTimeDrift receives a positive server time, so any result built
     * before that response is applied carries nulls here.
     */
    Long timeWarningThresholdSeconds = null;

    /**
     * Collaborators are only stored here; no network or database work starts until initialise is
     * called.
     */
    InitTask(Context context,
             ISmartcardClientEventHandler eventHandler,
             IRealmManager realmManager,
             IManagementService managementService,
             ISDKEvents sdkEvents,
             HashMap<String, String> taskProperties,
             IVircardaService vircardaService) {

        super(eventHandler, taskProperties);

        this.context = context;
        this.realmManager = realmManager;
        this.managementService = managementService;
        this.sdkEvents = sdkEvents;
        this.vircardaService = vircardaService;
    }

    /**
     * Carries either a successful app instance id or a failure type with an optional exception
     * from mapRegisterClientResponse to handleRegistrationOutcome; the failure constructor leaves
     * appInstanceId null, which is how the handler tells the two apart.
     */
    private class RegistrationOutcome {
        String appInstanceId;
        SmartcardClientException exception;
        enumSmartcardClientErrorType errorType;

        public RegistrationOutcome(enumSmartcardClientErrorType errorType, SmartcardClientException ex) {
            this.exception = ex;
            this.errorType = errorType;
        }

        public RegistrationOutcome(String appInstanceId){
            this.appInstanceId = appInstanceId;
        }
    }

    /**
     * Validates the parameters, then either registers the device or, if it is
     * already registered, checks the server for updates
     */
    public void initialise(InitTaskParams taskParams)   {
        // Each check fails the task and returns at once, so only the first bad parameter found is
        // reported.
        if (taskParams == null) {
            failWithError(enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "Task parameters are not set.");
            return;
        }
        // appVersion must be a semantic version: the pattern accepts "1.2.3", "1.0.0-beta.1" or
        // "2.0.0+build.7" but rejects "1.2", "v1.2.3" and "01.2.3", because numeric parts may not
        // carry leading zeros.
        if (taskParams.appVersion == null) {
            failWithError(enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "appVersion parameter is null.");
            return;
        }
        else if (!Pattern.matches("^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(-(0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(\\.(0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*)?(\\+[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*)?$", taskParams.appVersion)){
            failWithError(enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "appVersion parameter is not a valid semantic version number.");
            return;
        }

        if (TextUtils.isEmpty(taskParams.apiKey)) {
            failWithError(enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "apiKey parameter is not valid.");
            return;
        }
        if (TextUtils.isEmpty(taskParams.appIdentifierName)){
            failWithError(enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "appIdentifierName parameter is not valid.");
            return;
        }

        // The field and the caller's object are the same instance, so the "unknown" default below
        // is also written into the caller's params.
        this.taskParams = taskParams;
        if (taskParams.appFriendlyName == null || taskParams.appFriendlyName.trim().length() == 0) {
            taskParams.appFriendlyName = "unknown";
        }

        // Read from the task properties given to the constructor; false when the property is
        // absent.
        boolean forceReinitOption = getBooleanProperty("force-re-init", false);

        SDKConfigDTO sdkConfig = realmManager.getSDKConfig();
        // The stored registration is reused only when api key, app identifier, OS version and
        // device model all match, the key is still held in ApiKeyStore and no forced re-init was
        // requested; any mismatch, including a new OS version, leads to a fresh registration.
        if (sdkConfig != null
                && sdkConfig.clientApiKey.equals(this.taskParams.apiKey)
                && sdkConfig.appIdentifierName.equals(this.taskParams.appIdentifierName)
                && sdkConfig.osVersion.equals(this.taskParams.osVersion)
                && sdkConfig.deviceModel.equals(this.taskParams.deviceModel)
                && ApiKeyStore.isApiKeyStored(context, this.taskParams.apiKey)
                && !forceReinitOption){

            // Ok. already registered.
            Timber.tag(logTag).d("Device has already been registered with [MS_id: " + sdkConfig.applicationId + "]. Refreshing scheme list...");

            // Refreshes the stored app version, friendly name, OS version and model, and passes
            // the updated config on so the update check sends current values to the server.
            SDKConfigDTO sdkConfigDTO = realmManager.updateSDKConfigAppValues(
                    taskParams.appVersion,
                    taskParams.appFriendlyName,
                    taskParams.osVersion,
                    taskParams.deviceModel);

            checkForUpdates(sdkConfigDTO);
            return;
        }

        if (sdkConfig != null){
            Timber.tag(logTag).d("WARNING*** Need to re-register. Possible reasons: apikey has changed, or access to Android keystore has been revoked (happens if user changes their lock pattern)");

            // Only the first matching reason is logged; an OS version change, a device model
            // change or a missing keystore entry all fall through to the cache message.
            if (!sdkConfig.clientApiKey.equals(this.taskParams.apiKey)) {
                logMessage("API key has changed - device will need to be re-registered.");
            } else if (!sdkConfig.appIdentifierName.equals(this.taskParams.appIdentifierName)) {
                logMessage("App identifier name has changed - device will need to be re-registered.");
            } else if (forceReinitOption) {
                logMessage("Force SDK re-initialisation is TRUE.");
            } else {
                logMessage("Rebuilding scheme configuration cache - current cache is not accessible.");
            }

            // Removes the cached key and the Realm contents so the new registration starts from an
            // empty store.
            clearStoredConfig(sdkConfig);
        } else {

            if (forceReinitOption) {
                logMessage("WARNING: Force SDK re-initialisation setting is TRUE.");
            }

        }

        // Reached both on first run, when no config is stored, and after a stale config was
        // cleared above.
        registerNewDevice();
    }

    private void registerNewDevice() {
        Timber.tag(logTag).d("Registering new device...");

        // Offline fails with OFFLINE before any network call is started.
        if (Helpers.isOffline(context)) {
            String message = "Unable to register because the device is offline.";
            reportProgress(message);
            failWithMessage(new InitTaskResult(),
                    message,
                    enumSmartcardClientErrorType.OFFLINE,
                    null);
            return;
        }

        reportProgress("Registering new device...");

        // Runs independently of the registration chain below; its only effect is on the two drift
        // fields.
        fetchQrReaderConfig();

        // Hello supplies the server time for the HMAC code, RegisterClient creates the app
        // instance and the mapper turns the response into a RegistrationOutcome, all on an IO
        // thread; anything thrown along the chain, including a failed Hello, goes to
        // handleRegistrationError.
        Single.fromCallable(managementService::hello)
                .flatMap(this::callRegisterClient)
                .flatMap(this::mapRegisterClientResponse)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleRegistrationOutcome,
                        this::handleRegistrationError);

    }
    private void fetchQrReaderConfig() {
        Single.fromCallable(vircardaService::getQRReaderConfig)
            .subscribeOn(Schedulers.io())
            .subscribe(this::applyQrTimeDrift,
                    this::logQrConfigError);
    }

    private void handleRegistrationOutcome(RegistrationOutcome outcome){
        // An empty id means the mapper produced a failure outcome, whose type and exception are
        // passed on unchanged.
        if (TextUtils.isEmpty(outcome.appInstanceId)) {
            Timber.tag(logTag).d("Client registration failed - app identifier not set.");
            failWithResult(outcome.errorType, "Device registration with the server failed.", outcome.exception, null);
            return;
        }

        Timber.tag(logTag).d("Client registration successful - App id = " + outcome.appInstanceId);
        // From here on management calls use the new app instance id.
        managementService.setAPIKey(outcome.appInstanceId);

        // Read back from Realm, so it holds what storeRegistration has just written, including the
        // app version compared below.
        SDKConfigDTO sdkConfig = realmManager.getSDKConfig();

        // Get the app info from the server and compare it with the app version
        AppInfoResponse appInfoResponse;
        try {
            // UNAUTHORISED and SERVER_ERROR from getAppInfo keep their type; any other exception
            // is reported as INTERNAL_ERROR.
            appInfoResponse = getAppInfo(sdkConfig.appIdentifierName); // for desired version setting
        } catch (InitExceptionEx ex) { // Catch "known" errors from the server
            failWithResult(ex.getSmartcardClientErrorType(), "Registration failed. Unable to get app info from the server.", ex, null);
            return;
        } catch (Exception ex) {
            String friendlyMessage = "Registration failed. Unexpected error getting app info from the server.";
            failWithResult(enumSmartcardClientErrorType.INTERNAL_ERROR, friendlyMessage, ex, null);
            return;
        }

        // Check the current app version is supported
        boolean isVersionAtLeast;
        try {
            isVersionAtLeast = isVersionAtLeast(sdkConfig.version, appInfoResponse.requiredVersion);
        } catch (Exception ex) {
            String friendlyMessage = "Registration failed. Unable to verify the app version.";
            failWithResult(enumSmartcardClientErrorType.INTERNAL_ERROR, friendlyMessage, ex, null);
            return;
        }

        // A required version newer than the app fails registration with MUST_UPGRADE and both
        // server versions in the result.
        if (!isVersionAtLeast) {
            failWithResult(enumSmartcardClientErrorType.INIT_APP_VERSION_IS_OUT_OF_DATE,
                    "Initialisation has failed - your app version is out of date. See result for required versions.",
                    null,
                    new InitTaskResult(null, null, appInfoResponse.desiredVersion, appInfoResponse.requiredVersion, enumVersionStatus.MUST_UPGRADE, null));
            return;
        }

        // See if we are up to date or not
        enumVersionStatus versionStatus = null;
        InitException versionCheckInitException = null;
        // A failed desired-version comparison does not stop registration; the exception is handed
        // back inside the result instead.
        try {
            versionStatus = desiredVersionStatus(sdkConfig.version, appInfoResponse.desiredVersion);
        } catch (InitException ex) {
            versionCheckInitException = ex;
        }

        // Runs in the background; its outcome is only logged and does not affect the result.
        syncRenderImages();

        reportProgress("Downloading card scheme information...");
        // Runs on the current IO thread and blocks; unlike the update path, a failed scheme sync
        // here fails the whole registration with SERVER_ERROR.
        boolean schemeSyncResult = syncSchemeConfigurations2();

        if (!schemeSyncResult) {
            String message = "Unable to get card scheme configuration data from the server.";
            failWithMessage(new InitTaskResult(), message, enumSmartcardClientErrorType.SERVER_ERROR, null);
            return;
        }

        sdkEvents.SDKInitialised();

        // versionStatus is SHOULD_UPGRADE when the server wants a newer version, otherwise null;
        // drift values may still be null if the QR response has not been applied.
        reportInitResult(new InitTaskResult(timeDriftMillis, timeWarningThresholdSeconds, appInfoResponse.desiredVersion, appInfoResponse.requiredVersion, versionStatus, versionCheckInitException));
    }

    /**
     * Every error thrown in the registration chain lands here and is reported as SERVER_ERROR,
     * whatever its actual cause.
     */
    private void handleRegistrationError(Throwable ex){
        ex.printStackTrace();
        String message = "Exception thrown while registering.";
        reportProgress(message);
        logMessage(Helpers.getExceptionDetails(ex));
        message = "Unexpected error occurred when registering with the server.";
        failWithException(new InitTaskResult(), enumSmartcardClientErrorType.SERVER_ERROR, message, ex);
    }

    private Single<RegistrationOutcome> mapRegisterClientResponse(RegisterClientResponse registerClientResponse){
        Timber.tag(logTag).d("Processing RegisterClient response for registration.");

        // A null response is reported as SERVER_ERROR with no exception attached.
        if (registerClientResponse == null) {
            return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.SERVER_ERROR, null));
        }

        switch (registerClientResponse.getHttpResponseStatus()) {
            case SUCCESS:

                if (TextUtils.isEmpty(registerClientResponse.appInstanceIdentifier)) {
                    return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.SERVER_ERROR, null));
                }

                // The config is written to Realm before success is returned, so
                // handleRegistrationOutcome can read it back.
                if (storeRegistration(registerClientResponse) == false) {
                    return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.INTERNAL_ERROR, null));
                }

                return Single.just(new RegistrationOutcome(registerClientResponse.appInstanceIdentifier));

            case BAD_REQUEST:
                String badRequestError = registerClientResponse.getHTTPResponseDetailedMessage();
                // An HTTP 422 is treated as UNAUTHORISED and any other bad request as
                // SERVER_ERROR; both carry the server's detailed message.
                return Single.just(new RegistrationOutcome(
                        registerClientResponse.getHttpCode() == org.apache.http.HttpStatus.SC_UNPROCESSABLE_ENTITY
                                ? enumSmartcardClientErrorType.UNAUTHORISED
                                : enumSmartcardClientErrorType.SERVER_ERROR, new SmartcardClientException(badRequestError)));

            case SERVER_ERROR:
                String serverError = registerClientResponse.getHTTPResponseDetailedMessage();
                return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.SERVER_ERROR, new SmartcardClientException(serverError)));

            case TIMEOUT:
                return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.SERVER_TIMEOUT, null));

            case OFFLINE:
                return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.OFFLINE, null));

            case UNAUTHORISED:
                return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.UNAUTHORISED, null));

            // Any status not listed above becomes INTERNAL_ERROR.
            default:
                return Single.just(new RegistrationOutcome(enumSmartcardClientErrorType.INTERNAL_ERROR, null));
        }
    }

    private Single<RegisterClientResponse> callRegisterClient(HelloResponse helloResponse){
        Timber.tag(logTag).d("Processing Hello response for registration.");

        // A null or unsuccessful Hello ends the chain with an error, which reaches
        // handleRegistrationError.
        if (helloResponse == null || helloResponse.getHttpResponseStatus() != enumHttpResponseStatus.SUCCESS) {
            return Single.error(() -> new Throwable(helloResponse.getHTTPResponseDetailedMessage()));
        }

        // Server time in milliseconds, fed into the HMAC code so that the code depends on the
        // server's clock rather than the device's.
        long utcDate = DateUtils.getWebAPIDateStringInMilliSecs(helloResponse.serverTime);

        Timber.tag(logTag).d("Calling register client API...");
        // Public key for this api key, saved later with the registration.
        keyStoreToken = ApiKeyStore.getPublicKey(context, taskParams.apiKey);

        // Try to get a nice unique id from the Android system, falling back to a random UUID
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            androidId = UUID.randomUUID().toString();
        }

        // Wrapped in fromCallable so the request is made when flatMap subscribes, on the IO thread
        // chosen by subscribeOn.
        return Single.fromCallable(() -> managementService.registerClient(taskParams.appFriendlyName,
                                                            taskParams.appVersion,
                                                            keyStoreToken,
                                                            computeHmacCode(taskParams.appIdentifierName, taskParams.apiKey,utcDate),
                                                            androidId,
                                                            taskParams.appIdentifierName,
                                                            taskParams.osVersion,
                                                            taskParams.deviceModel));

    }

    private int computeHmacCode(String appIdentifier, String apiKey, long utcDate){
        // The api key is base64-decoded and used as the secret; the code then depends only on the
        // app identifier, that secret and utcDate, with 6 and "HmacSHA1" passed to OtpGenerator as
        // they stand.
        byte[] serverSecret = ByteUtils.base64StringToByteArray(apiKey);
        return OtpGenerator.generateCode(appIdentifier, serverSecret, utcDate, 6, "HmacSHA1");
    }

    /**
     * Stores the device registration in the Realm DB
     *
     * @param response The register client response
     * @return True if successfully stored or false if not
     */
    private boolean storeRegistration(RegisterClientResponse response) {
        Timber.tag(logTag).d(String.format("Registration successful - app id [%s]", response.appInstanceIdentifier));

        try {
            // Replaces any stored config with this registration; the value 30 is passed to
            // SDKConfigDTO as it stands.
            realmManager.addOrOverwriteSDKConfig(
                    new SDKConfigDTO(
                            response.appInstanceIdentifier,
                            taskParams.appIdentifierName,
                            taskParams.apiKey,
                            keyStoreToken,
                            taskParams.appVersion,
                            taskParams.appFriendlyName,
                            androidId,
                            DateUtils.getCurrentTimeInMilliSecs(),
                            30,
                            taskParams.osVersion,
                            taskParams.deviceModel)
            );

            return true;
        } catch (SmartcardClientException ex) {
            ex.printStackTrace();
            String message = "Unexpected error occurred when committing configuration info to Realm.";
            failWithException(new InitTaskResult(), enumSmartcardClientErrorType.INTERNAL_ERROR, message, ex);
            return false;
        }
    }

    /**
     * Runs on the IO thread of fetchQrReaderConfig, possibly after a result has already been
     * built.
     */
    private void applyQrTimeDrift(GetQRReaderConfigResponse responseBody) {
        long unixTime = DateUtils.getWebAPIDateStringInMilliSecs(responseBody.serverDateTimeUTC);

        // A server time of zero or less leaves both drift fields unchanged.
        if(unixTime > 0) {
            logMessage("QR time drift configuration received.");
            // Server time minus device time: a server at 1,000,500 ms and a device at 1,000,000 ms
            // give 500, so a positive value means the device clock is behind.
            timeDriftMillis = (unixTime - System.currentTimeMillis());
            timeWarningThresholdSeconds = responseBody.timeWarningThresholdSeconds;
        }
        else {
            logMessage("QR time drift configuration response was empty.");
        }
    }

    private void clearStoredConfig(final SDKConfigDTO config) {
        // Clear the cached api key.
        String apiKey = config.clientApiKey;
        // The key store entry is removed only when the stored config names a key.
        if (apiKey != null) {
            ApiKeyStore.removeApiKey(context, apiKey);
        }

        try {
            // Delete the current realm DB as user may have changed their device lock pattern
            realmManager.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = "Unexpected error clearing Realm for re-initialisation.";
            failWithException(new InitTaskResult(), enumSmartcardClientErrorType.INTERNAL_ERROR, message, ex);
        }
    }

    /**
     * Perform the following checks in sequence:
     *
     * 1. Ensure the saved registration data is still valid on the server.
     * 2. Compare the current app version with the server's "required version" field. If the app version is lower than this, throw an error and stop.
     * 3. Compare the current app version with the server's "desired version" field. If the app version is lower than this, return a warning in the InitTaskResult object.
     * 4. Sync the card scheme configuration (aka scheme list) with the server.
     *
     * The checks run on an IO thread.
     *
     * @param config Current registration and build info
     */
    private void checkForUpdates(SDKConfigDTO config) {
        // Offline does not fail the task: it completes with an empty result and the stored
        // registration is left as it is.
        if (Helpers.isOffline(context)) {
            reportProgress("Device is offline so unable to check for updates.");
            sdkEvents.SDKInitialised();
            reportInitResult(new InitTaskResult());
            return;
        }

        // performUpdate runs entirely on an IO thread; any InitExceptionEx it throws goes to
        // handleUpdateError.
        Single.fromCallable(() -> runUpdateCheck(config))
                .subscribeOn(Schedulers.io())
                .subscribe(this::reportInitResult, this::handleUpdateError);
    }

    private InitTaskResult runUpdateCheck(SDKConfigDTO config) throws InitExceptionEx {
        return performUpdate(config);
    }

    private void handleUpdateError(Throwable throwable){
        // Only InitExceptionEx carries an error type and version fields; anything else fails with
        // no result.
        if (throwable instanceof InitExceptionEx) {
            InitExceptionEx ex = (InitExceptionEx) throwable;
            enumSmartcardClientErrorType type = ex.getSmartcardClientErrorType();

            // Only these two types fail the task, and an out-of-date app gets the required and
            // desired versions copied from the exception.
            if (type == enumSmartcardClientErrorType.UNAUTHORISED || type == enumSmartcardClientErrorType.INIT_APP_VERSION_IS_OUT_OF_DATE) {
                if (type == enumSmartcardClientErrorType.INIT_APP_VERSION_IS_OUT_OF_DATE) {
                    failWithResult(type, "Initialisation has failed - your app version is out of date. See result for required versions.",
                            null,
                            new InitTaskResult(null, null, ex.desiredVersion, ex.requiredVersion, enumVersionStatus.MUST_UPGRADE, null));
                } else {
                    failWithResult(type, "Initialisation failed. See inner exception.", throwable, null);
                }
            } else {
                // Other types, such as SERVER_ERROR when the server cannot be reached, still
                // complete the task, with empty version strings and the exception inside the
                // result.
                sdkEvents.SDKInitialised();
                InitTaskResult initTaskResult = new InitTaskResult(null, null, "", "", ex);
                reportInitResult(initTaskResult);
            }
        } else {
            failWithCause(null, "Exception error when initialising. See inner exception.", throwable);
        }
    }

    /**
     * The SDK event is raised before completion, so listeners see the SDK as initialised before
     * the caller gets the result.
     */
    private void reportInitResult(InitTaskResult result){
        sdkEvents.SDKInitialised();
        complete(result);
    }

    private InitTaskResult performUpdate(SDKConfigDTO config) throws InitExceptionEx {
        InitTaskResult returnResult = null;

        // Step 0: Try to get QR reader config
        fetchQrReaderConfig();

        // Step 1: Check Hello call return success
        String oldMsKey = config.applicationId;
        // Hello checks the connection and supplies the server time for the HMAC code.
        HelloResponse helloResponse = managementService.hello();

        if (helloResponse == null || !helloResponse.isHTTPSuccess()) {
            throw new InitExceptionEx(String.format("Unable to connect to server. Http response:[%s]", (helloResponse == null ? "<Hello response was null>" : helloResponse.getHTTPResponseMessage(detailedHttpMessages))), enumSmartcardClientErrorType.SERVER_ERROR);
        }

        long utcDate = DateUtils.getWebAPIDateStringInMilliSecs(helloResponse.serverTime);

        // A server time that converts to zero or less stops the update before any HMAC code is
        // computed.
        if (utcDate <= 0){
            String msg = String.format("Bad server time returned by Hello [%s].", helloResponse.serverTime);
            throw new InitExceptionEx(msg, enumSmartcardClientErrorType.SERVER_ERROR);
        }

        // Uses the stored api key; initialise only reaches this path when it equals the supplied
        // one.
        int hmacCode = computeHmacCode(config.appIdentifierName, config.clientApiKey, utcDate);

        // Step 2: Run UpdateRegistration call to validate current registration
        BaseHttpResponse updateRegistrationResponse = managementService.updateClientRegistration(oldMsKey,
                                                                                      config.appIdentifierName,
                                                                                      hmacCode,
                                                                                      config.friendlyName,
                                                                                      config.version,
                                                                                      config.publicMSKey,
                                                                                      config.hardwareId,
                                                                                      config.osVersion,
                                                                                      config.deviceModel
        );

        // A null response and any failure other than 401 or 403 become SERVER_ERROR, which
        // handleUpdateError turns into a completed result carrying the exception.
        if (updateRegistrationResponse == null) {
            throw new InitExceptionEx("Unable to connect to server. UpdateRegistration response was null.",
                    enumSmartcardClientErrorType.SERVER_ERROR);
        }
        else if (!updateRegistrationResponse.isHTTPSuccess()) {

            // 401 and 403 mean the registration is no longer accepted
            int httpCode = updateRegistrationResponse.getHttpCode();
            // Only these codes become UNAUTHORISED, which handleUpdateError reports as a failed
            // task.
            if (httpCode == org.apache.http.HttpStatus.SC_UNAUTHORIZED
                    || httpCode == org.apache.http.HttpStatus.SC_FORBIDDEN) {
                String msg = String.format("UpdateRegistration call to server failed. Http response:[%s]", updateRegistrationResponse.getHTTPResponseMessage(detailedHttpMessages));
                throw new InitExceptionEx(msg, enumSmartcardClientErrorType.UNAUTHORISED);
            } else {
                // Something else went wrong
                String msg = String.format("Unable to connect to server. Http response:[%s]", updateRegistrationResponse.getHTTPResponseMessage(detailedHttpMessages));
                throw new InitExceptionEx(msg, enumSmartcardClientErrorType.SERVER_ERROR);
            }
        }

        // Step 3: Get the app info from the server and compare it with the app version
        AppInfoResponse appInfoResponse = null;

        InitException versionCheckInitException = null;

        try {
            // UNAUTHORISED ends the update; any other app-info error is recorded, and
            // appInfoResponse stays null, so both version checks below are skipped.
            appInfoResponse = getAppInfo(config.appIdentifierName);
        } catch (InitExceptionEx ex) {
            if (ex.getSmartcardClientErrorType() == enumSmartcardClientErrorType.UNAUTHORISED) {
                throw ex;
            } else {
                versionCheckInitException = ex;
            }
        }

        boolean isVersionAtLeast = false;
        // If the comparison throws, the flag stays false and the out-of-date exception below is
        // thrown as well.
        try {
            // Without app info the version is not checked; the error is recorded above.
            isVersionAtLeast = appInfoResponse == null || isVersionAtLeast(config.version, appInfoResponse.requiredVersion);
        } catch (InitException ex) {
            versionCheckInitException = ex;
        }

        // The exception carries both server versions so handleUpdateError can build the
        // MUST_UPGRADE result.
        if (!isVersionAtLeast) {
            String msg = "Server has rejected a request because your registered app version is out of date.";
            throw new InitExceptionEx(msg, enumSmartcardClientErrorType.INIT_APP_VERSION_IS_OUT_OF_DATE, appInfoResponse.requiredVersion, appInfoResponse.desiredVersion);
        }

        enumVersionStatus versionStatus = null;

        try {
            // With no app info the status stays null; a comparison error is recorded, not thrown.
            versionStatus = appInfoResponse == null ? null : desiredVersionStatus(config.version, appInfoResponse.desiredVersion);
        } catch (InitException ex) {
            versionCheckInitException = ex;
        }

        // Step 4: Sync the base render images
        syncRenderImages();

        // Step 5: Sync the card scheme configurations in the background
        reportProgress("Checking for card scheme updates...");

        // Starts the scheme sync on an IO thread without waiting, so the result below is built at
        // once and a failed sync shows only as a progress message.
        checkQrTimeDrift();
        logMessage("Checking QR time drift configuration with server...");

        // The drift fields are read now and may still be null if the parallel QR request has not
        // finished.
        returnResult = new InitTaskResult(timeDriftMillis, timeWarningThresholdSeconds,
                appInfoResponse == null ? null : appInfoResponse.desiredVersion,
                appInfoResponse == null ? null : appInfoResponse.requiredVersion,
                versionStatus,
                versionCheckInitException);

        return returnResult;
    }

    private void logQrConfigError(Throwable ex) {
        logMessage(String.format("Exception thrown checking QR time drift configuration [%s].", Helpers.getExceptionDetails(ex)));
    }

    /**
     * A null response maps to SERVER_ERROR, 401 or 403 to UNAUTHORISED, and any other unsuccessful
     * response to SERVER_ERROR with the HTTP message.
     */
    AppInfoResponse getAppInfo(String appName) throws InitExceptionEx {
        String msg;
        AppInfoResponse appInfoResponse = managementService.getAppInfo(appName);

        if (appInfoResponse == null) {
            msg = "Unable to connect to server. App info response was null.";
            throw new InitExceptionEx(msg, enumSmartcardClientErrorType.SERVER_ERROR);
        } else if (!appInfoResponse.isHTTPSuccess()) {
            int httpCode = appInfoResponse.getHttpCode();
            if (httpCode == org.apache.http.HttpStatus.SC_UNAUTHORIZED
                    || (httpCode == org.apache.http.HttpStatus.SC_FORBIDDEN)) {
                msg = "Server has responded with UNAUTHORISED when getting app info.";
                throw new InitExceptionEx(msg, enumSmartcardClientErrorType.UNAUTHORISED);
            } else {
                msg = String.format("AppInfo call request was rejected. Http response:[%s]", appInfoResponse.getHTTPResponseMessage(detailedHttpMessages));
                throw new InitExceptionEx(msg, enumSmartcardClientErrorType.SERVER_ERROR);
            }
        }

        return appInfoResponse;
    }

    /**
     * Returns true when sdkVersion is equal to or later than requiredVersion, for example "1.4.0"
     * against "1.3.9", or when no version is required. Parse or compare errors are logged and
     * thrown as InitException.
     */
    boolean isVersionAtLeast(String sdkVersion, String requiredVersion) throws InitException {
        // A null or empty required version returns true without parsing either version.
        boolean ret = true;

        if (!TextUtils.isEmpty(requiredVersion)) {

            int compareResult;
            try {
                VersionChecker serverVersion = new VersionChecker(requiredVersion);
                VersionChecker sdkVersionChecker = new VersionChecker(sdkVersion);
                compareResult = sdkVersionChecker.compareTo(serverVersion);
            } catch (Exception ex) {
                String message = String.format("Unable to compare app version [%s] with server required version.", sdkVersion, requiredVersion);
                logMessage(message);
                throw new InitException(message, ex);
            }

            // Equal versions pass, since only a negative comparison means the app is older.
            ret = compareResult >= 0;
        }
        return ret;
    }

    enumVersionStatus desiredVersionStatus(String currentVersion, String desiredVersion) throws InitException {
        // Stays null when the desired version is empty, or when comparing desired against current
        // gives zero or less.
        enumVersionStatus ret = null;

        if (!TextUtils.isEmpty(desiredVersion)) {

            int compareResult;
            try {
                VersionChecker serverDesiredVersion = new VersionChecker(desiredVersion);
                VersionChecker appCurrentVersion = new VersionChecker(currentVersion);
                compareResult = serverDesiredVersion.compareTo(appCurrentVersion);
            } catch (Exception ex) {
                String message = String.format("Unable to compare app version [%s] with server desired version.", currentVersion, desiredVersion);
                logMessage(message);
                throw new InitException(message, ex);
            }

            // For example, a desired "1.3.0" against a current "1.2.0" gives SHOULD_UPGRADE, while
            // an equal or newer current version leaves null.
            if (compareResult > 0) {
                ret = enumVersionStatus.SHOULD_UPGRADE;
            }
        }

        return ret;
    }

    private void syncRenderImages() {
        // A new SchemeManager is built for each sync, so nothing is shared between the render and
        // scheme syncs here.
        Single.fromCallable((new SchemeManager(managementService, realmManager))::syncBaseRenderImages)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onRenderImagesSynced,
                            this::logRenderSyncError);
    }

    private void logRenderSyncError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void onRenderImagesSynced(Boolean result) {
        Timber.tag(logTag)
                .d(result
                        ? "Base render image sync completed successfully"
                        : "Base render image sync FAILED");
    }


    /**
     * Blocks the calling thread; registration calls it directly, while the update path calls it
     * through checkQrTimeDrift on an IO thread.
     */
    private boolean syncSchemeConfigurations2() {
        // Sync the scheme configurations with the server and report the outcome
        boolean syncSchemeSuccess = (new SchemeManager(managementService, realmManager)).syncSchemeConfigurations();

        reportProgress(String.format("Scheme updates %s.", syncSchemeSuccess ? "completed successfully" : "FAILED. See scheme list for errors."));
        return syncSchemeSuccess;
    }

    private void checkQrTimeDrift() {
        // Runs the scheme sync, not a drift check, in the background; errors are only printed.
        Single.fromCallable(this::syncSchemeConfigurations2)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onSchemeSynced,
                        this::logQrDriftError);
    }

    private void logQrDriftError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Nothing to do here, since syncSchemeConfigurations2 has already reported progress.
     */
    private void onSchemeSynced(Boolean result) {
        // The outcome is already reported by syncSchemeConfigurations2
    }

}
