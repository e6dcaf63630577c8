/*
 * Downloads scheme configurations, integration configurations and base render images from a
 * management service and mirrors them into a local store through IRealmManager. Each list or item
 * gets a success or failure sync status under its own key. syncSchemeConfigurations fetches the
 * scheme list, deletes local schemes the server no longer lists and picks out new or newer ones.
 * For each of those it fetches the config and render items together, then writes the config, ATRs
 * and AIDs; the integration list follows the same delete, filter and fetch path. The RxJava chains
 * have no scheduler, so every item is handled on the calling thread before the public method
 * returns, and the shared syncSucceeded flag reflects the scheme list and any new scheme that
 * failed.
 */
package uk.co.ixtetix.android.smartcard.sdk.implementation;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import uk.co.ixtetix.android.smartcard.sdk.client.IntegrationInfo;
import uk.co.ixtetix.android.smartcard.sdk.client.SchemeInfo;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumHttpResponseStatus;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSyncErrorCode;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.ServerSyncException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.DateUtils;
import uk.co.ixtetix.android.smartcard.sdk.http.BaseHttpResponse;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IManagementService;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.models.ATRAID;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.IntegrationConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeATRDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SyncStatusDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.response.BaseRenderImage;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetIntegrationConfigAllResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetIntegrationListResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetRenderImagesResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetRenderItemsResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetSchemeConfigAllResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.GetSchemeListResponse;
import uk.co.ixtetix.android.smartcard.sdk.models.response.HardwareType;
import uk.co.ixtetix.android.smartcard.sdk.models.response.IntegrationListItem;
import uk.co.ixtetix.android.smartcard.sdk.models.response.SchemeATR;
import uk.co.ixtetix.android.smartcard.sdk.models.response.SchemeListItem;

/**
 * Manages (downloads, updates, deletes) scheme and integration configuration records.
 * Each scheme is downloaded separately (one call per scheme).
 * Once each scheme configuration has been downloaded, it is persisted to a Realm.io database instance.
 */
public class SchemeManager {

    private final String tag = "SCSDK_SchemeManager";
    private IManagementService managementService;
    private IRealmManager realmManager;
    /**
     * Reset by syncSchemeConfigurations and cleared by handleSchemeResult; because the scheme
     * chains run synchronously, every change lands before syncSchemeConfigurations reads the flag
     * back.
     */
    private boolean syncSucceeded = true;

    public SchemeManager(IManagementService managementService, IRealmManager realmManager) {
        this.managementService = managementService;
        this.realmManager = realmManager;
    }

    /**
     * Returns false when the scheme list could not be fetched or read, or when any scheme without
     * a local copy failed; integration list failures are recorded in the sync status only and
     * never change the result.
     */
    public boolean syncSchemeConfigurations(){

        // Set to true before the scheme list is handled; the next assignment calls the handler
        // first and reads this field after it, so a new scheme failing inside the handler
        // survives, whereas reading the field first would let the handler's true overwrite that
        // failure.
        syncSucceeded = true;
        GetSchemeListResponse schemeListResponse = managementService.getSchemeList();

        // handle scheme list response
        // A failure met while handling each scheme stays failed.
        syncSucceeded = handleSchemeListResponse(schemeListResponse) && syncSucceeded;

        // get integration list response
        GetIntegrationListResponse integrationListResponse = managementService.getIntegrationList();

        // handle integration list response
        handleIntegrationListResponse(integrationListResponse);

        return syncSucceeded;
    }

    /**
     * Both UNAUTHORISED and FORBIDDEN become UNAUTHORISED, TIMEOUT becomes SERVER_UNAVAILABLE, and
     * any status not listed falls to INTERNAL_ERROR.
     */
    private enumSyncErrorCode toSyncErrorCode(enumHttpResponseStatus httpResponseStatus) {

        switch (httpResponseStatus) {
            case OFFLINE:
                return enumSyncErrorCode.OFFLINE;
            case UNAUTHORISED:
            case FORBIDDEN:
                return enumSyncErrorCode.UNAUTHORISED;
            case BAD_REQUEST:
                return enumSyncErrorCode.CLIENT_ERROR;
            case SERVER_ERROR:
                return enumSyncErrorCode.SERVER_ERROR;
            case TIMEOUT:
                return enumSyncErrorCode.SERVER_UNAVAILABLE;
            default:
                return enumSyncErrorCode.INTERNAL_ERROR;
        }
    }

    /**
     * Three failure cases each record a failure under the integrations-list key and stop before
     * any local integration is touched: a null response, a non-success HTTP status, or success
     * with a null list. Only a complete list reaches processIntegrations, after which the server's
     * dateLastUpdated is stored as a success.
     */
    private void handleIntegrationListResponse(GetIntegrationListResponse integrationListResponse) {

        if (integrationListResponse == null) {
            Timber.tag(tag).d("Get integration list response was null");
            realmManager.updateSyncStatusFailed("integrations-list", "HTTP response was null.", enumSyncErrorCode.INTERNAL_ERROR);
            return;
        }

        if (!integrationListResponse.isHTTPSuccess()) {
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", integrationListResponse.getHttpCode(), integrationListResponse.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("Get integration list response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed("integrations-list", errorMsg, toSyncErrorCode(integrationListResponse.getHttpResponseStatus()));
            return;
        }

        List<IntegrationListItem> remoteIntegrations = integrationListResponse.integrations;
        if (remoteIntegrations == null) {
            Timber.tag(tag).d("ERROR: integration list from server was null (although server response was good).");
            realmManager.updateSyncStatusFailed("integrations-list", "Response from server was successful, but integration list was null.", null, enumSyncErrorCode.INTERNAL_ERROR);
            return;
        }

        // process integrations list
        processIntegrations(remoteIntegrations);

        realmManager.updateSyncStatusSuccess("integrations-list", integrationListResponse.dateLastUpdated, null);
    }

    /**
     * Deletion runs on the full server list before filtering, so removing integrations missing
     * from the server does not depend on which ones changed.
     */
    private void processIntegrations(List<IntegrationListItem> remoteIntegrations) {

        Timber.tag(tag).d(String.format("Server returned %d integrations for this app.", remoteIntegrations.size()));

        // delete deleted integration configs
        deleteRemovedIntegrations(remoteIntegrations);

        // filter remotely updated integration config records
        List<IntegrationListItem> changedIntegrations = filterChangedIntegrations(remoteIntegrations);

        // sync updated integration configs
        syncIntegrations(changedIntegrations);

        Timber.tag(tag).d("All integrations have now been sync'ed.");
    }

    /**
     * Without subscribeOn, fromIterable emits on the calling thread, so each integration is
     * fetched and stored in list order before this returns. An exception escaping syncIntegration,
     * such as one from getIntegrationConfigAll, which sits outside its try block, ends the stream:
     * later integrations are skipped and one general failure is recorded.
     */
    private void syncIntegrations(List<IntegrationListItem> changedIntegrations) {

        Observable.fromIterable(changedIntegrations)
                .subscribe(integration -> syncIntegration(integration), throwable -> onIntegrationListError(throwable));
    }

    private void onIntegrationListError(Throwable throwable) {
        Timber.tag(tag).d("onErrorIntegrationList");
        throwable.printStackTrace();
        realmManager.updateSyncStatusFailed("general-integrations-config-sync-error", "Unexpected error processing integrations data list.", throwable, enumSyncErrorCode.INTERNAL_ERROR);
    }

    /**
     * The config is written before its success status, so a write that throws leaves the status
     * failed rather than successful.
     */
    private void syncIntegration (IntegrationListItem integration) {

        GetIntegrationConfigAllResponse response = managementService.getIntegrationConfigAll(integration.identifier);

        if (response == null) {
            String errorMsg = String.format("Get integration response for [%s] returned null.", integration.identifier);
            Timber.tag(tag).d(errorMsg);
            realmManager.updateSyncStatusFailed(integration.identifier, errorMsg, enumSyncErrorCode.INTERNAL_ERROR);
            return;
        }

        if (!response.isHTTPSuccess()) {
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", response.getHttpCode(), response.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("Get integration config response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed(integration.identifier, errorMsg, toSyncErrorCode(response.getHttpResponseStatus()));
            return;
        }

        try {
            // map response to realm db object
            IntegrationConfigDTO newConfig = new IntegrationConfigDTO(response);

            // update realm
            realmManager.addOrUpdateIntegrationConfig(newConfig);

            Timber.tag(tag).d(String.format("Integration config for [%s] received and updated in Realm", newConfig.id));

            realmManager.updateSyncStatusSuccess(newConfig.id, response.dateLastUpdated, null);

        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag(tag).d(String.format("Error writing integration config [%s] to Realm. Error: [%s]", response.identifier, e.toString()));
            realmManager.updateSyncStatusFailed(integration.identifier, "Exception thrown updating an integration in the realm db. See inner exception for more info.", e, enumSyncErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Returns server items with no local config, flagged isNewIntegration, plus those whose server
     * dateLastUpdated DateUtils.isDateNewer judges newer than the stored one; an empty result
     * means syncIntegrations fetches nothing.
     */
    private List<IntegrationListItem> filterChangedIntegrations(List<IntegrationListItem> serverINT) {

        List<IntegrationListItem> changedIntegrations = new ArrayList<>();

        for (IntegrationListItem listItem : serverINT) {

            IntegrationConfigDTO localIntegration = realmManager.getIntegrationConfig(listItem.identifier);

            if (localIntegration == null) {
                listItem.isNewIntegration = true;
                changedIntegrations.add(listItem);
                continue;
            }

            if (DateUtils.isDateNewer(listItem.dateLastUpdated, localIntegration.dateLastUpdated)) {
                changedIntegrations.add(listItem);
            }
        }

        Timber.tag(tag).d(String.format("%d integrations to be be refreshed (or downloaded if new).", changedIntegrations.size()));
        return changedIntegrations;
    }

    /**
     * Each server identifier removes the first local entry with an equal id (exact, case-sensitive
     * match), and whatever is left is deleted. Example: local [a, b, c] and server [a, c, d] leave
     * [b], so only b is deleted; d has no local entry and is left for filterChangedIntegrations to
     * download.
     */
    private void deleteRemovedIntegrations(List<IntegrationListItem> serverINT) {

        List<IntegrationInfo> localIntegrations = realmManager.getIntegrationInfoList();

        for (IntegrationListItem listItem : serverINT) {

            int idx = -1;
            for (int i=0; i<localIntegrations.size(); i++) {
                if (localIntegrations.get(i).getIntegrationId().equals(listItem.identifier)) {
                    idx = i;
                    break;
                }
            }

            if (idx > -1) {
                localIntegrations.remove(idx);
            }
        }

        // anything remaining in local list need to be removed, as server hasn't returned them
        for (IntegrationInfo localIntegration : localIntegrations) {
            Timber.tag(tag).d(String.format("WARNING: deleting integration id [%s] as it is no longer in this apps server integration list.", localIntegration.getIntegrationId()));
            realmManager.deleteIntegrationConfig(localIntegration.getIntegrationId());
        }
    }

    /**
     * Returns false for the same three failure cases as the integration list, recorded under
     * scheme-list. Returns true once the list has been processed, even when single schemes failed,
     * since those report through syncSucceeded and their own status keys.
     */
    private boolean handleSchemeListResponse(GetSchemeListResponse response) {
        if (response == null) {
            Timber.tag(tag).d("Get scheme list response was null.");
            realmManager.updateSyncStatusFailed("scheme-list", "Get scheme list response from server was null.", enumSyncErrorCode.INTERNAL_ERROR);
            return false;
        }

        if (!response.isHTTPSuccess()) {
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", response.getHttpCode(), response.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("ERROR: Get scheme list response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed("scheme-list", errorMsg, toSyncErrorCode(response.getHttpResponseStatus()));
            return false;
        }

        List<SchemeListItem> serverSchemes = response.schemes;

        if (serverSchemes == null) {
            Timber.tag(tag).d("ERROR: scheme list from server was null (although server response was good).");
            realmManager.updateSyncStatusFailed("scheme-list", "Scheme list response from server was successful, but scheme list was null.", null, enumSyncErrorCode.INTERNAL_ERROR);
            return false;
        }

        // process scheme list
        processSchemes(serverSchemes);

        realmManager.updateSyncStatusSuccess("scheme-list", response.dateLastUpdated, null);

        return true;
    }

    private void processSchemes(List<SchemeListItem> serverSchemes) {

        // lower-case scheme identifiers
        for (SchemeListItem serverScheme : serverSchemes) {
            // Lowercased in place on the response items, so the deletion match, the local lookup
            // in filterOutdatedSchemes and the per-scheme fetch calls all use the lowercased id.
            serverScheme.identifier = serverScheme.identifier.toLowerCase();
        }

        Timber.tag(tag).d(String.format("%d schemes returned by get server scheme list", serverSchemes.size()));

        // delete deleted schemes
        deleteRemovedSchemes(serverSchemes);

        // filter remotely updated scheme config records
        List<SchemeListItem> changedSchemes = filterOutdatedSchemes(serverSchemes);

        // sync updated scheme configs
        if (changedSchemes.size() > 0) {
            syncSchemes(changedSchemes);
        }
        else {
            Timber.tag(tag).d("All schemes up to date - no sync'ing required.");
        }
    }

    /**
     * A scheme with no local config is marked isNewScheme, which later decides whether its failure
     * fails the whole sync; an existing one is kept only when DateUtils.isDateNewer finds the
     * server date newer.
     */
    @NonNull
    private List<SchemeListItem> filterOutdatedSchemes(List<SchemeListItem> serverSchemes) {

        List<SchemeListItem> outdatedSchemes = new ArrayList<>();

        for(SchemeListItem listItem : serverSchemes) {

            SchemeConfigDTO localSchemeConfig = realmManager.getSchemeConfig(listItem.identifier);

            if (localSchemeConfig == null) {

                Timber.tag(tag).d(String.format("NEW scheme [%s] added to syncing list.", listItem.identifier));

                listItem.isNewScheme = true;
                outdatedSchemes.add(listItem);
                continue;
            }

            Timber.tag(tag).d(String.format("Checking delta server date [%s] against cached scheme date [%s] for scheme config [%s]...", listItem.dateLastUpdated, localSchemeConfig.dateLastUpdated, listItem.identifier));

            if (DateUtils.isDateNewer(listItem.dateLastUpdated, localSchemeConfig.dateLastUpdated)) {

                Timber.tag(tag).d(String.format("[%s] scheme is out of date and requires a data refresh from the server.", localSchemeConfig.id));

                outdatedSchemes.add(listItem);
            }
        }

        return outdatedSchemes;
    }

    /**
     * Matches like deleteRemovedIntegrations, but compares the lowercased server id with the
     * stored id. A ServerSyncException while deleting is recorded against that scheme, and the
     * loop goes on with the rest.
     */
    private void deleteRemovedSchemes(List<SchemeListItem> serverSchemes) {

        List<SchemeInfo> localSchemeInfoList = realmManager.getSchemeInfoList(true);

        for (SchemeListItem listItem : serverSchemes) {

            int idx = -1;
            for (int i=0; i<localSchemeInfoList.size(); i++) {
                if (localSchemeInfoList.get(i).getSchemeId().equals(listItem.identifier.toLowerCase())) {
                    idx = i;
                    break;
                }
            }

            if (idx > -1) {
                localSchemeInfoList.remove(idx);
            }
        }

        // anything remaining in local list need to be removed, as server hasn't returned them
        for (SchemeInfo localSchemeInfo : localSchemeInfoList) {
            Timber.tag(tag).d(String.format("WARNING: deleting scheme [%s] from local storage.", localSchemeInfo.getSchemeId()));

            try {
                realmManager.deleteSchemeConfig(localSchemeInfo.getSchemeId());
            } catch (ServerSyncException sse) {
                realmManager.updateSyncStatusFailed(localSchemeInfo.getSchemeId(), "Exception thrown when deleting a scheme.", sse, enumSyncErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Runs synchronously like syncIntegrations; syncScheme handles its own fetch errors through
     * onSchemeReceivedError, so one scheme's failed fetch does not stop the following ones.
     */
    private void syncSchemes(List<SchemeListItem> changedSchemes) {
        Observable.fromIterable(changedSchemes)
                .subscribe(scheme -> syncScheme(scheme), th -> onSchemeListError(th));
    }

    private void syncScheme(SchemeListItem scheme) {

        Timber.tag(tag).d(String.format("Syncing scheme [%s]...", scheme.identifier));

        // zip pairs the config response with the render items response; both callables run in turn
        // on the calling thread, and the combiner is called once both have emitted. If either
        // fetch throws, or returns null (which RxJava 2's fromCallable signals as a
        // NullPointerException), no result is handled. Only the general scheme error is then
        // recorded, and syncSucceeded is left untouched even for a new scheme.
        Observable.zip(Observable.fromCallable(() -> fetchSchemeConfig(scheme)),
                Observable.fromCallable(() -> fetchRenderItems(scheme)),
                (config, renders) -> combineSchemeResponses(scheme, config, renders))
                .subscribe(schemeResult -> handleSchemeResult(schemeResult),
                        th -> onSchemeReceivedError(th),
                        () -> onSchemeSyncComplete());
    }

    private GetSchemeConfigAllResponse fetchSchemeConfig(SchemeListItem scheme) throws Exception {
        return managementService.getSchemeConfigAll(scheme.identifier);
    }

    private GetRenderItemsResponse fetchRenderItems(SchemeListItem scheme) throws Exception {
        return managementService.getRenderItems(scheme.identifier);
    }

    /**
     * Carries isNewScheme from the list item so handleSchemeResult can tell a first download from
     * a refresh.
     */
    private SchemeSyncResult combineSchemeResponses(SchemeListItem scheme, GetSchemeConfigAllResponse schemeConfigResponse, GetRenderItemsResponse renderItemsResponses) throws Exception {

        Timber.tag(tag).d("Config and render item calls have both returned");
        return new SchemeSyncResult(scheme.identifier, schemeConfigResponse, renderItemsResponses, scheme.isNewScheme);
    }

    private void onSchemeListError(Throwable th) {
        Timber.tag(tag).d("onErrorSchemeList");
        th.printStackTrace();
        realmManager.updateSyncStatusFailed("general-scheme-config-sync-error", "Unexpected error processing scheme data list.", th, enumSyncErrorCode.INTERNAL_ERROR);
    }

    /**
     * If either response failed, the HTTP error is recorded under the scheme id and nothing is
     * stored. syncSucceeded is cleared only for a new scheme, since nothing here removes an
     * outdated scheme's existing local record.
     */
    private void handleSchemeResult(SchemeSyncResult result) {
        Timber.tag(tag).d(String.format("onNextSchemeReceived: scheme id [%s]", result.schemeId));

        GetSchemeConfigAllResponse schemeConfigResponse = result.schemeConfigResponse;
        BaseHttpResponse renderItemsResponse = result.renderItemsResponse;

        if (!schemeConfigResponse.isHTTPSuccess()) {
            if (result.isNewScheme) {
                syncSucceeded = false;
            }
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", schemeConfigResponse.getHttpCode(), schemeConfigResponse.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("ERROR: Get scheme config response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed(result.schemeId, errorMsg, toSyncErrorCode(schemeConfigResponse.getHttpResponseStatus()));
            return;
        }

        if (!renderItemsResponse.isHTTPSuccess()) {
            if (result.isNewScheme) {
                syncSucceeded = false;
            }
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", renderItemsResponse.getHttpCode(), renderItemsResponse.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("ERROR: Get scheme render items response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed(result.schemeId, errorMsg, toSyncErrorCode(renderItemsResponse.getHttpResponseStatus()));
            return;
        }

        try {
            List<SchemeATRDTO> schemeATRs = new ArrayList<>();
            List<ATRAID> atrAIDs = new ArrayList<>();

            if (schemeConfigResponse.hardwareTypes != null) {
                for (HardwareType ht : schemeConfigResponse.hardwareTypes) {
                    // Only hardware types with identifier "jcop" contribute. Each of their ATRs
                    // yields one SchemeATRDTO from its historic bytes and weight, plus one ATRAID
                    // joining those bytes to the type's metadata applications when that list
                    // exists. Example: one jcop type with two ATRs and applications present gives
                    // two entries in each list.
                    if (ht.identifier != null && ht.identifier.equals("jcop")) {
                        if (ht.atrs == null)
                            continue;

                        for (SchemeATR atr : ht.atrs) {

                            SchemeATRDTO temp = new SchemeATRDTO(atr.historicBytes, atr.weight);
                            schemeATRs.add(temp);

                            if (ht.metadata.applications != null) {
                                ATRAID atrAID = new ATRAID(atr.historicBytes, ht.metadata.applications, atr.weight);
                                atrAIDs.add(atrAID);
                            }
                        }
                    }
                }
            }

            // map response to realm db object
            SchemeConfigDTO newConfig = new SchemeConfigDTO(schemeConfigResponse, extractData(renderItemsResponse.getRawHttpResponse()));

            // update realm
            realmManager.addOrUpdateSchemeConfig(newConfig);

            // The config is written first, then the ATRs and AIDs are replaced under its id, and
            // the success status comes last. An exception at any step, including a JSONException
            // from extractData, lands in the catch, so a throw after addOrUpdateSchemeConfig
            // leaves the new config stored but the status failed.
            realmManager.refreshSchemeATRs(newConfig.id, schemeATRs);
            realmManager.refreshAIDATRs(newConfig.id, atrAIDs);

            Timber.tag(tag).d(String.format("Scheme config for [%s] received and updated in Realm", newConfig.name));

            realmManager.updateSyncStatusSuccess(newConfig.id, schemeConfigResponse.dateLastUpdated, null);

        } catch (Exception e) {
            e.printStackTrace();
            if (result.isNewScheme) {
                syncSucceeded = false;
            }
            Timber.tag(tag).d(String.format("ERROR: writing scheme config [%s] to Realm. Error: [%s]", schemeConfigResponse.identifier, e.toString()));
            realmManager.updateSyncStatusFailed(schemeConfigResponse.identifier, String.format("Exception thrown updating the scheme config, render items or ATR list for [%s]. See inner exception for more info.", schemeConfigResponse.identifier), e, enumSyncErrorCode.INTERNAL_ERROR);
        }
    }

    private void onSchemeSyncComplete() {
        // nothing to do, but console log message
        Timber.tag(tag).d("onCompleteSchemeReceived");
    }

    private void onSchemeReceivedError(Throwable th) {
        Timber.tag(tag).d("onErrorSchemeReceived");
        th.printStackTrace();
        realmManager.updateSyncStatusFailed("general-scheme-config-sync-error", "Unexpected error processing scheme schemes.", th, enumSyncErrorCode.INTERNAL_ERROR);
    }

    /**
     * Parses the raw render items body as a JSON object and returns its data member as a string; a
     * missing data member throws JSONException, which handleSchemeResult records as a failed
     * scheme.
     */
    private String extractData(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject.getString("data");
    }

    /**
     * Sends the delta token held in the base-render-images sync status, or null when no such
     * status exists yet; returns true only when the response was stored.
     */
    public boolean syncBaseRenderImages() {

        // get base render image info
        SyncStatusDTO info = realmManager.getSyncStatus("base-render-images");
        String lastToken = info != null ? info.deltaToken : null;

        Timber.tag(tag).d("Loading base render images. Delta token = " + lastToken);

        // get base render image records from server
        GetRenderImagesResponse response = managementService.getBaseRenderImages(null, lastToken);

        return handleRenderImagesResponse(response);
    }

    /**
     * A successful response is accepted only when it has both a data list and a delta token; an
     * empty list is accepted. The new delta token goes to updateSyncStatusSuccess only after the
     * images are stored, so a failed write records a failure instead of the new token.
     */
    @SuppressLint("DefaultLocale")
    private boolean handleRenderImagesResponse(GetRenderImagesResponse response) {

        if (response == null) {
            Timber.tag(tag).d("Base render image refresh response was null");
            realmManager.updateSyncStatusFailed("base-render-images", "Get base render images server response was null.", enumSyncErrorCode.INTERNAL_ERROR);
            return false;
        }

        if (!response.isHTTPSuccess()) {
            String errorMsg = String.format("HTTP response code %d received. Details: [%s]", response.getHttpCode(), response.getHTTPResponseDetailedMessage());
            Timber.tag(tag).d(String.format("Base render image refresh response failed: %s", errorMsg));
            realmManager.updateSyncStatusFailed("base-render-images", errorMsg, toSyncErrorCode(response.getHttpResponseStatus()));
            return false;
        }

        List<BaseRenderImage> renderImages = response.data;

        if (renderImages == null || response.deltaToken == null) {
            Timber.tag(tag).d("Base render image response content was malformed");
            realmManager.updateSyncStatusFailed("base-render-images", "Render image response from server was successful but content was malformed.", enumSyncErrorCode.INTERNAL_ERROR);
            return false;
        }

        try {
            realmManager.addOrUpdateBaseRenderImages(renderImages);

            Timber.tag(tag).d(String.format("%d base render images received and updated in Realm", response.data.size()));

            realmManager.updateSyncStatusSuccess("base-render-images", response.deltaToken, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            realmManager.updateSyncStatusFailed("base-render-images", "Exception thrown updating base render items. See inner exception for more info.", e, enumSyncErrorCode.INTERNAL_ERROR);
            return false;
        }
    }

    /**
     * wrapper class for the result from syncing each scheme (config and render item responses combined).
     */
    private class SchemeSyncResult {

        /**
         * Fields are set once by the constructor and read by handleSchemeResult, where isNewScheme
         * decides whether a failed response clears syncSucceeded.
         */
        String schemeId;
        GetSchemeConfigAllResponse schemeConfigResponse;
        GetRenderItemsResponse renderItemsResponse;
        boolean isNewScheme;

        SchemeSyncResult(String identifier, GetSchemeConfigAllResponse schemeResponse, GetRenderItemsResponse renderResponse, boolean isNewScheme) {
            this.schemeId = identifier;
            this.schemeConfigResponse = schemeResponse;
            this.renderItemsResponse = renderResponse;
            this.isNewScheme = isNewScheme;
        }
    }
}
