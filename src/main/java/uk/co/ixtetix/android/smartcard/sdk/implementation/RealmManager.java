/*
 * Keeps the SDK's on-device Realm database: scheme configs, integration configs, scheme ATR rows,
 * AID/ATR resolvers, render images, per-id sync status and a single SDK config row. Every public
 * method opens its own Realm instance from the shared configuration, works inside it, and closes
 * it before returning. Writes run in Realm transactions through small static helpers used as the
 * transaction body. Read methods turn managed Realm objects into DTOs or info objects before the
 * instance closes. init is meant to run first, so a Realm file that cannot be opened is deleted
 * before other calls try to use it.
 */
package uk.co.ixtetix.android.smartcard.sdk.implementation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

import uk.co.ixtetix.android.smartcard.sdk.client.IntegrationInfo;
import uk.co.ixtetix.android.smartcard.sdk.client.SchemeInfo;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSyncErrorCode;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.ServerSyncException;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardClientException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.ByteUtils;
import uk.co.ixtetix.android.smartcard.sdk.helpers.DateUtils;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.models.ATRAID;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.AIDATRResolverDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.IntegrationConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.RenderImageDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SDKConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeATRDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SyncStatusDTO;
import uk.co.ixtetix.android.smartcard.sdk.models.response.BaseRenderImage;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmIntegrationConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmRenderImage;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSchemeATR;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSchemeConfig;
import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSyncStatus;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderImage;

/**
 * Implementation of the Realm database access class
 * to manipulate data in the local on device Realm DB
 */
public class RealmManager implements IRealmManager {

    /**
     * The only state the class holds; each method opens a fresh thread-bound Realm from it, so no
     * instance or managed object outlives a call.
     */
    private RealmConfiguration configuration = null;

    /**
     * Only stores the configuration; no Realm file is touched until init or the first data call.
     */
    public RealmManager(RealmConfiguration realmConfiguration)
    {
        this.configuration = realmConfiguration;
    }

    /**
     * Opens the Realm once to prove the file can be opened under this configuration. On any
     * exception the file is deleted, so the next getInstance starts from an empty database. A
     * successful instance is closed at once.
     */
    @Override
    public void init()
    {
        Realm realmInstance;

        try {

            realmInstance = Realm.getInstance(this.configuration);

        }
        catch (Exception ex) {
            // The Realm could not be opened, so delete it
            Realm.deleteRealm(this.configuration);
            // Nothing was opened, so there is no instance to close on this path.
            return;
        }

        if (realmInstance != null) {
            realmInstance.close();
        }
    }

    /**
     * Removes the whole Realm file for this configuration, dropping every table at once rather
     * than row by row.
     */
    @Override
    public void clear()
    {
        Realm.deleteRealm(this.configuration);
    }

    /**
     * Method to set realm for render item
     * @param items
     * @throws ServerSyncException
     */
    @Override
    public void addOrUpdateBaseRenderImages(List<BaseRenderImage> items) throws ServerSyncException {
        // Conversion runs before the try block, so an exception thrown while building a
        // RealmRenderImage reaches the caller unwrapped rather than as a ServerSyncException.
        ArrayList<RealmRenderImage> realmItems = new ArrayList<>();

        for (BaseRenderImage item : items) {
            realmItems.add(new RealmRenderImage(item));
        }

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            // One transaction for the whole list: if any item fails, Realm cancels the transaction
            // and none of the images are stored.
            realm.executeTransaction(r -> RealmManager.copyRenderImagesToRealm(realmItems, r));

        }
        catch  (Exception ex) {
            // Any failure, including failure to open the Realm, is rethrown as ServerSyncException
            // with an empty message and the cause attached.
            throw new ServerSyncException("", ex);
        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    /**
     * Transaction body; copyToRealmOrUpdate inserts new rows and overwrites rows whose primary key
     * already exists.
     */
    private static void copyRenderImagesToRealm(ArrayList realmItems, Realm realm) {
        realm.copyToRealmOrUpdate(realmItems);
    }


    @Override
    public long getRenderImageCount()
    {
        // Opened and closed by hand rather than with try-with-resources, so an exception from the
        // query leaves this instance open.
        Realm realm = Realm.getInstance(this.configuration);

        long count = realm.where(RealmRenderImage.class).count();

        realm.close();

        return count;
    }

    @Override
    public SchemeConfigDTO getSchemeConfig(String schemeId)
    {
        if (schemeId == null) {
            return null;
        }

        // The DTO is built inside the block because managed Realm objects become unusable once
        // their instance closes.
        try (Realm realm = Realm.getInstance(this.configuration)) {

            // The id is lowercased before the query, so stored scheme ids must be lowercase for a
            // match; "ABC" and "abc" find the same row.
            RealmSchemeConfig realmItem = realm.where(RealmSchemeConfig.class)
                    .equalTo("id", schemeId.toLowerCase()) // Scheme ID
                    .findFirst();

            return realmItem != null ? new SchemeConfigDTO(realmItem) : null;

        }
    }

    @Override
    public SchemeConfigDTO getFirstVirtualSchemeConfig() {

        try (Realm realm = Realm.getInstance(this.configuration)) {

            // Takes the first config with virtual read metadata in Realm's natural order; no sort
            // is applied, so which one is first is not defined by this code.
            RealmSchemeConfig realmItem = realm.where(RealmSchemeConfig.class)
                    .isNotNull("virtualReadMetadataJSON")
                    .findFirst();

            return realmItem != null ? new SchemeConfigDTO(realmItem) : null;

        }

    }

    @Override
    public List<SchemeConfigDTO> getAllSchemeConfigs() {

        List<SchemeConfigDTO> results = new ArrayList<>();

        try (Realm realm = Realm.getInstance(this.configuration)) {

            // Only configs whose virtualReadMetadataJSON is non-null are returned; configs without
            // it are left out of the list.
            RealmResults<RealmSchemeConfig> realmItems = realm.where(RealmSchemeConfig.class)
                    .isNotNull("virtualReadMetadataJSON")
                    .findAll();

            if (realmItems.isEmpty()) {
                return results;
            }

            for (RealmSchemeConfig realmItem : realmItems) {
                SchemeConfigDTO dto = new SchemeConfigDTO(realmItem);
                results.add(dto);
            }

            return results;
        }

    }

    @Override
    public List<SchemeConfigDTO> getSchemeConfigsByATR(byte[] deviceATRBytes)
    {
        // A null ATR gives an empty list, but an empty ATR table gives null below, so callers have
        // to handle both results.
        if (deviceATRBytes == null) {
            return new ArrayList<>();
        }

        List<SchemeConfigDTO> results = new ArrayList<>();

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmResults<RealmSchemeATR> realmITems = realm.where(RealmSchemeATR.class).findAll();

            if (realmITems.isEmpty()) {
                return null;
            }

            for (int counter = 0; counter < realmITems.size(); counter++) {
                RealmSchemeATR ATR = realmITems.get(counter);

                // Historic bytes are stored as Base64 text and decoded for every row on every
                // call.
                byte[] schemeATRBytes = ByteUtils.base64StringToByteArray(ATR.getHistoricBytes());

                if (ByteUtils.byteArrayContainsByteArray(deviceATRBytes, schemeATRBytes)) {

                    // The scheme id from the ATR row is used as stored, without lowercasing. Each
                    // matching ATR row adds its own entry with that row's weighting, so a scheme
                    // with two matching ATRs appears twice.
                    RealmSchemeConfig configItem = realm.where(RealmSchemeConfig.class).equalTo("id", ATR.getSchemeId()).findFirst();
                    SchemeConfigDTO schemeConfigItem = new SchemeConfigDTO(configItem, ATR.getWeighting());
                    results.add(schemeConfigItem);
                }

            }

            return results;

        }

    }

    @Override
    public void deleteSchemeConfig(String schemeId) throws ServerSyncException {

        // A null id is ignored silently rather than raising an error.
        if (schemeId == null) {
            return;
        }

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            // The cascade runs in one transaction, so either all related rows go or none do.
            realm.executeTransaction(r -> RealmManager.deleteSchemeConfigInRealm(schemeId, r));

        }
        catch (Exception ex) {
            throw new ServerSyncException(String.format("Exception thrown when deleting scheme [%s] from Realm.", schemeId), ex);
        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    /**
     * Returns early when the scheme itself is absent, so ATR or sync status rows for an unknown
     * scheme id are left untouched. All three lookups use the lowercased id.
     */
    private static void deleteSchemeConfigInRealm(String schemeId, Realm realm) {
        RealmSchemeConfig realmItem = realm.where(RealmSchemeConfig.class)
                .equalTo("id", schemeId.toLowerCase()) // Scheme ID
                .findFirst();

        if (realmItem == null) {
            return;
        }

        // Delete ATRs from RealmSchemeATR
        realm.where(RealmSchemeATR.class)
                .equalTo("schemeId", schemeId.toLowerCase())
                .findAll().deleteAllFromRealm();

        // Delete RealmSyncStatus record for the Scheme being deleted
        realm.where(RealmSyncStatus.class)
                .equalTo("id", schemeId.toLowerCase())
                .findAll().deleteAllFromRealm();

        // Finally delete the Scheme from RealmSchemeConfig
        realmItem.deleteFromRealm();
    }

    @Override
    public SchemeConfigDTO getSchemeConfigPhysicalReadMetaData(byte[] deviceATRBytes) {

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmResults<RealmSchemeATR> realmITems = realm.where(RealmSchemeATR.class).findAll();

            if (realmITems.isEmpty()) {
                return null;
            }

            RealmSchemeATR itemWithHigherWeight = null;

            for (int counter = 0; counter < realmITems.size(); counter++) {
                RealmSchemeATR ATR = realmITems.get(counter);

                byte[] schemeATRBytes = ByteUtils.base64StringToByteArray(ATR.getHistoricBytes());

                if (ByteUtils.byteArrayContainsByteArray(deviceATRBytes, schemeATRBytes)) {

                    if (itemWithHigherWeight ==  null || itemWithHigherWeight.getWeighting() < ATR.getWeighting()) {
                        itemWithHigherWeight = ATR;
                    }

                }

            }

            if (itemWithHigherWeight == null) {
                return null;
            }

            // Returns null when no ATR matches or when the winning ATR's scheme row is missing.
            // Unlike getSchemeConfigsByATR, the DTO carries no weighting.
            RealmSchemeConfig configItem = realm.where(RealmSchemeConfig.class).equalTo("id", itemWithHigherWeight.getSchemeId()).findFirst();

            return configItem != null ? new SchemeConfigDTO(configItem) : null;

        }
    }

    @Override
    public Map<String, String> getAllSchemeResolvers()
    {
        // Maps scheme id to resolver. Schemes with a null or empty resolver are skipped, so the
        // map can hold fewer entries than there are schemes.
        Map<String, String> schemeResolvers = new HashMap<>();

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmResults<RealmSchemeConfig> results = realm.where(RealmSchemeConfig.class).findAll();

            if (results.isEmpty()) {
                return schemeResolvers;
            }

            for (int counter = 0; counter < results.size(); counter++) {
                String resolver = results.get(counter).getResolver();
                if (!TextUtils.isEmpty(resolver)) {
                    schemeResolvers.put(results.get(counter).getId(), resolver);
                }
            }

        }

        return schemeResolvers;
    }

    @Override
    public List<SchemeInfo> getSchemeInfoList(boolean includeHidden)
    {
        List<SchemeInfo> schemeInfoList = new ArrayList<SchemeInfo>();

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmResults<RealmSchemeConfig> realmResults = realm.where(RealmSchemeConfig.class).findAll();

            // Sort the schemes by the Scheme Name
            realmResults = realmResults.sort("name");

            for (RealmSchemeConfig result : realmResults) {

                // Hidden schemes are skipped unless the caller asks for them, and sorting happens
                // before this filter.
                if (!includeHidden && result.isHidden()) {
                    continue;
                }

                SchemeInfo info = toSchemeInfo(result);

                schemeInfoList.add(info);
            }
        }

        return schemeInfoList;
    }

    @Override
    public SchemeInfo getSchemeInfo(String schemeId, boolean includeHidden)
    {

        if (schemeId == null) {
            return null;
        }

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmSchemeConfig result = realm.where(RealmSchemeConfig.class)
                    .equalTo("id", schemeId.toLowerCase()) // Scheme ID
                    .findFirst();

            if (result == null) {
                return null;
            }

            // A hidden scheme is reported the same way as a missing one when includeHidden is
            // false.
            if (!includeHidden && result.isHidden()) {
                return null;
            }

            SchemeInfo info = toSchemeInfo(result);

            return info;
        }

    }

    @NonNull
    private SchemeInfo toSchemeInfo(RealmSchemeConfig result) {

        int renderItemCount = -1;

        if (!TextUtils.isEmpty(result.getRenderItemsJSON())) {
            try {
                renderItemCount = Helpers.getRenderItemsCount(result.getRenderItemsJSON());
            } catch (Exception ex) { }

        }
        else {
            renderItemCount = 0;
        }

        // Fetch the sync status item for the scheme in question
        SyncStatusDTO syncStatus = getSyncStatus(result.getId());

        SchemeInfo info = new SchemeInfo(
                result.getId(),
                result.getName(),
                result.getShort_name(),
                result.getDescription(),
                result.getLogo(),
                result.getLogoThumbnail(),
                result.getSupportTelephoneNumber(),
                result.getDataEndpoint(),
                renderItemCount,
                DateUtils.getWebAPIDateValue(result.getDateLastUpdated()),
                syncStatus != null ? syncStatus.lastSyncErrorCode : null,
                result.getStaticQRRegex(),
                result.isSearchable());
        return info;
    }

    @Override
    public void addOrUpdateSchemeConfig(SchemeConfigDTO dto) throws ServerSyncException {

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            // copyToRealmOrUpdate replaces every field of an existing row with the values of the
            // new object, so fields left unset in the DTO overwrite stored values.
            realm.executeTransaction(r -> RealmManager.copySchemeConfigToRealm(dto, r));

        }
        catch  (Exception ex) {
            throw new ServerSyncException("", ex);
        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    /**
     * Transaction body for addOrUpdateSchemeConfig; the DTO is converted to a Realm object here,
     * inside the transaction.
     */
    private static void copySchemeConfigToRealm(SchemeConfigDTO dto, Realm realm) {
        RealmSchemeConfig realmItem = new RealmSchemeConfig(dto);

        realm.copyToRealmOrUpdate(realmItem);
    }

    @Override
    public void addOrUpdateIntegrationConfig(IntegrationConfigDTO dto) throws ServerSyncException {

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            // Same upsert pattern as scheme configs: one transaction, failures wrapped in
            // ServerSyncException with an empty message.
            realm.executeTransaction(r -> RealmManager.copyIntegrationConfigToRealm(dto, r));

        }
        catch  (Exception ex) {
            throw new ServerSyncException("", ex);
        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    private static void copyIntegrationConfigToRealm(IntegrationConfigDTO dto, Realm realm) {
        RealmIntegrationConfig realmItem = new RealmIntegrationConfig(dto);

        realm.copyToRealmOrUpdate(realmItem);
    }

    @Override
    public IntegrationConfigDTO getIntegrationConfig(String integrationId) {

        if (integrationId == null) {
            return null;
        }

        try (Realm realm = Realm.getInstance(this.configuration)) {

            // Integration ids are lowercased for lookup, as scheme ids are.
            RealmIntegrationConfig realmItem = realm.where(RealmIntegrationConfig.class)
                    .equalTo("id", integrationId.toLowerCase())
                    .findFirst();

            return realmItem != null ? new IntegrationConfigDTO(realmItem) : null;

        }
    }

    @Override
    public List<IntegrationInfo> getIntegrationInfoList() {

        List<IntegrationInfo> integrationInfoList = new ArrayList<>();

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmResults<RealmIntegrationConfig> realmResults = realm.where(RealmIntegrationConfig.class).findAll();

            for (RealmIntegrationConfig integrationConfig : realmResults) {

                enumSyncErrorCode lastErrorCode = null;

                // Sync status rows share one table keyed by id, so an integration's status is
                // found by its integration id, just as a scheme's is found by its scheme id.
                SyncStatusDTO status = getSyncStatus(integrationConfig.getId());

                if (status != null && status.lastSyncErrorCode != null) {
                    lastErrorCode = status.lastSyncErrorCode;
                }

                IntegrationInfo info = new IntegrationInfo(
                        integrationConfig.getId(),
                        integrationConfig.getName(),
                        integrationConfig.getDescription(),
                        integrationConfig.getLogo(),
                        integrationConfig.getLogoThumbnail(),
                        integrationConfig.getSupportTelephoneNumber(),
                        DateUtils.getWebAPIDateValue(integrationConfig.getDateLastUpdated()),
                        lastErrorCode
                );

                integrationInfoList.add(info);

            }

        }

        return integrationInfoList;
    }

    /**
     * Has no catch block, so Realm errors reach the caller unwrapped, unlike deleteSchemeConfig.
     */
    @Override
    public void deleteIntegrationConfig(String integrationId) {

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            realm.executeTransaction(r -> RealmManager.deleteIntegrationConfigInRealm(integrationId, r));

        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    /**
     * A missing integration is a no-op; no related rows are removed.
     */
    private static void deleteIntegrationConfigInRealm(String integrationId, Realm realm) {
        RealmIntegrationConfig realmItem = realm.where(RealmIntegrationConfig.class)
                .equalTo("id", integrationId.toLowerCase())
                .findFirst();

        if (realmItem != null) {
            realmItem.deleteFromRealm();
        }
    }

    @Override
    public long getSchemeConfigCount()
    {

        try (Realm realm = Realm.getInstance(this.configuration)) {

            // Counts every scheme config, hidden ones included.
            return realm.where(RealmSchemeConfig.class).count();

        }
    }

    @Override
    public void updateRenderItemsInSchemeConfig(String schemeId, String renderItemsJSON) throws ServerSyncException {

        // The row is looked up outside the transaction and then changed inside it. This works
        // because the lookup and the transaction use the same instance on the same thread.
        Realm realm = Realm.getInstance(this.configuration);

        try {
            RealmSchemeConfig realmItem = realm.where(RealmSchemeConfig.class)
                    .equalTo("id", schemeId.toLowerCase())
                    .findFirst();

            if (realmItem != null) {

                realm.executeTransaction(r -> RealmManager.updateRenderItemsJson(realmItem, renderItemsJSON, r));

            } else {
                // Thrown inside the try, so the finally block still closes the Realm before the
                // exception leaves.
                throw new ServerSyncException(String.format("Unable to update the render items JSON string in the SchemeConfig table for Scheme id [%s] - scheme does not exist.", schemeId));
            }
        } finally {
            realm.close();
        }

    }

    /**
     * Setting a field on the managed object inside the transaction is what stores the change; the
     * realm parameter is not otherwise used.
     */
    private static void updateRenderItemsJson(RealmSchemeConfig realmItem, String renderItemsJSON, Realm realm) {
        realmItem.setRenderItemsJSON(renderItemsJSON);
    }


    @Override
    public List<CardRenderImage> getCardRenderImages() {
        List<CardRenderImage> images = new ArrayList<>();

        try (Realm realm = Realm.getInstance(this.configuration)) {
            // copyFromRealm gives unmanaged copies. UUID.fromString throws
            // IllegalArgumentException for any stored id that is not in UUID form, which ends the
            // whole call.
            List<RealmRenderImage> dbRenderImages = realm.copyFromRealm(realm.where(RealmRenderImage.class).findAll());

            for (RealmRenderImage renderImage : dbRenderImages) {
                CardRenderImage cardRenderImage = new CardRenderImage(UUID.fromString(renderImage.getId()),
                        renderImage.getData());

                images.add(cardRenderImage);
            }

        }

        return images;
    }


    @Override
    public void refreshSchemeATRs(String schemeId, List<SchemeATRDTO> ATRs) {

        // A null list is ignored, but an empty list still clears the scheme's existing ATR rows
        // below.
        if (schemeId == null || ATRs == null) {
            return;
        }

        Realm realm = Realm.getInstance(this.configuration);

        try {

            // Matches on the scheme id as given, without the lowercasing used by the delete path.
            RealmResults<RealmSchemeATR> realmItems = realm.where(RealmSchemeATR.class).equalTo("schemeId", schemeId).findAll();

            // Deleting from Realm must happen inside a transaction
            realm.executeTransaction(r -> realmItems.deleteAllFromRealm());

            for (SchemeATRDTO A : ATRs) {

                realm.executeTransaction(r -> RealmManager.insertSchemeAtr(ATRs, A, schemeId, r));

            }

        }  finally {
            realm.close();
        }

    }

    /**
     * Creates a new row every time with no upsert by key; duplicate entries in the list become
     * duplicate rows.
     */
    private static void insertSchemeAtr(List<SchemeATRDTO> ATRs,SchemeATRDTO A, String schemeId, Realm r) {
        if (ATRs.size() == 0) {
            return;
        }

        RealmSchemeATR realmItem = r.createObject(RealmSchemeATR.class);
        realmItem.setHistoricBytes(A.historicBytes);
        realmItem.setWeighting(A.weighting);
        realmItem.setSchemeId(schemeId);

        // Logs each inserted ATR at debug level under the tag "ReaMan".
        Timber.tag("ReaMan").d(String.format("Adding scheme [%s], ATR [%s], Weighting [%d]", schemeId, A.historicBytes, A.weighting));
    }

    /**
     * Adds or updates the AID/ATR rows from the list passed in, keeping the higher weighting per AID
     * @param schemeId The scheme the data belongs to; nothing is written when it is null
     * @param resolvers The list of AIDATRResolving providers
     */
    @Override
    public void refreshAIDATRs(String schemeId, List<ATRAID> resolvers) {

        // schemeId is only checked for null; rows are keyed by AID alone, so schemes that share an
        // AID write to the same row.
        if (schemeId == null || resolvers == null) {
            return;
        }

        Realm realm = Realm.getInstance(this.configuration);

        try {

            for (ATRAID item : resolvers) {

                String aids [] = item.getAidArray();

                // Each AID is written in its own transaction.
                for(String aid : aids){
                    realm.executeTransaction(r -> RealmManager.upsertAidAtr(aid, item, r));
                }

            }

        }  finally {
            realm.close();
        }

    }

    /**
     * Upsert keyed by AID. An existing row is replaced only by a strictly higher weighting: stored
     * 3 with incoming 3 is unchanged, while incoming 5 replaces both weighting and ATR.
     */
    private static void upsertAidAtr(String aid, ATRAID item, Realm realm) {
        RealmAIDATR realmItem = realm.where(RealmAIDATR.class)
                .equalTo("aid", aid)
                .findFirst();

        if (realmItem == null) {
            realmItem = realm.createObject(RealmAIDATR.class, aid);

            realmItem.setAtr(item.getAtr());
            realmItem.setWeighting(item.getWeighting());
        }else {
            // Use the greater weighting
            if (item.getWeighting() > realmItem.getWeighting()) {
                realmItem.setWeighting(item.getWeighting());
                realmItem.setAtr(item.getAtr());
            }

        }
    }

    @Override
    public List<AIDATRResolverDTO> getAIDATRResolvers() {

        List<AIDATRResolverDTO> results = new ArrayList<>();

        try (Realm realm =  Realm.getInstance(this.configuration)) {

            // Returns every stored AID/ATR pair; the weighting is not copied into the DTO.
            RealmResults<RealmAIDATR> realmItems = realm.where(RealmAIDATR.class).findAll();

            if (realmItems.isEmpty()) {
                return results;
            }

            for (RealmAIDATR realmItem : realmItems) {
                AIDATRResolverDTO dto = new AIDATRResolverDTO(realmItem.getAid(), realmItem.getAtr());
                results.add(dto);
            }

            return results;
        }

    }

    @Override
    public SyncStatusDTO getSyncStatus(String schemeId)
    {

        try (Realm realm = Realm.getInstance(this.configuration)) {

            // The id is used as given, without lowercasing, unlike the scheme lookups above.
            RealmSyncStatus realmSyncStatus = realm.where(RealmSyncStatus.class).equalTo("id", schemeId).findFirst();

            return realmSyncStatus != null ? new SyncStatusDTO(realmSyncStatus) : null;

        }

    }

    @Override
    public void updateSyncStatusFailed(String schemeId, String errorMessage, enumSyncErrorCode syncErrorCode)
    {
        // A failure without an exception keeps the caller's message as it is.
        updateSyncStatus(schemeId, false, null, null, errorMessage, syncErrorCode);
    }

    @Override
    public void updateSyncStatusFailed(String schemeId, String errorMessage, Throwable exception, enumSyncErrorCode syncErrorCode)
    {

        // The exception details are appended to the message, or used alone when the message is
        // null: "Timeout" becomes "Timeout Details: [<details>]".
        if (exception != null) {

            if (errorMessage == null) {
                errorMessage = Helpers.getExceptionDetails(exception);
            }
            else {
                errorMessage = String.format("%s Details: [%s]", errorMessage, Helpers.getExceptionDetails(exception));
            }
        }

        updateSyncStatus(schemeId, false, null, null, errorMessage, syncErrorCode);
    }

    @Override
    public void updateSyncStatusSuccess(String schemeId, String lastSyncToken, Date lastSuccessfulSync)
    {
        // A null success date is replaced by the current date and time before it is stored.
        updateSyncStatus(schemeId, true, lastSyncToken, lastSuccessfulSync == null ? DateUtils.getCurrentDateTime() : lastSuccessfulSync, null, null);
    }

    /**
     * Shared write path for the three public status methods; the row is created or updated in one
     * transaction.
     */
    private void updateSyncStatus(String schemeId, boolean successful, String lastSyncToken, Date lastSuccessfulSync, String errorMessage, enumSyncErrorCode syncErrorCode) {

        Realm realm = Realm.getInstance(this.configuration);

        realm.executeTransaction(r -> RealmManager.writeSyncStatus(schemeId, successful, lastSyncToken, lastSuccessfulSync, errorMessage, syncErrorCode, r));

        // Reached only when executeTransaction returns normally, so the close here does not run
        // after an exception.
        if (realm != null) {
            realm.close();
        }

    }

    /**
     * Creates the row with schemeId as its primary key when it is missing. The attempt date is set
     * to now on every call. Success stores the token and date and clears the error text. Failure
     * keeps the previous token and success date.
     */
    private static void writeSyncStatus(String schemeId, boolean successful, String lastSyncToken, Date lastSuccessfulSync, String errorMessage, enumSyncErrorCode syncErrorCode, Realm realm) {
        RealmSyncStatus status = realm.where(RealmSyncStatus.class).equalTo("id", schemeId).findFirst();

        // If no sync status row exists for a scheme , create it
        if (status == null) {
            status = realm.createObject(RealmSyncStatus.class, schemeId);
        }

        status.setWasLastSyncSuccessful(successful);
        status.setLastSyncAttemptDate(new Date());

        if (successful) {
            status.setDeltaToken(lastSyncToken);
            status.setLastSuccessfulSyncDate(lastSuccessfulSync);
            status.setLastError(null);
        } else {
            status.setLastError(errorMessage);

            if (syncErrorCode != null) {
                // The code is stored as the enum ordinal, so reordering enumSyncErrorCode
                // constants changes the meaning of rows already saved. A null code leaves the
                // stored code as it was.
                status.setSyncErrorCode(syncErrorCode.ordinal());
            }

        }

    }

    @Override
    public List<SyncStatusDTO> getAllSyncStatus() {

        List<SyncStatusDTO> results = new ArrayList<>();

        try (Realm realm =  Realm.getInstance(this.configuration)) {

            // Returns scheme and integration statuses together, since both live in the same table.
            RealmResults<RealmSyncStatus> realmSyncStatuses = realm.where(RealmSyncStatus.class).findAll();

            for (RealmSyncStatus s : realmSyncStatuses) {

                results.add(new SyncStatusDTO(s));

            }

        }

        return results;
    }

    @Override
    public RenderImageDTO getRenderImage(String imageId)
    {

        try (Realm realm = Realm.getInstance(this.configuration)) {

            RealmRenderImage image = realm.where(RealmRenderImage.class)
                    .equalTo("id", imageId).findFirst();

            // The DTO is built before the instance closes, because the managed image is unusable
            // afterwards.
            return new RenderImageDTO(image);

        }

    }

    /**
     * SDK config is treated as a single-row table, so findFirst reads the only row. Any exception
     * is swallowed, so null means either no row or a failed read.
     */
    @Override
    public SDKConfigDTO getSDKConfig() {
        Realm realm = null;
        try {

            realm = Realm.getInstance(this.configuration);

            RealmSDKConfig realmItem = realm.where(RealmSDKConfig.class).findFirst();

            if (realmItem == null) {
                return null;
            }

            return new SDKConfigDTO(
                    realmItem.getApplicationId(),
                    realmItem.getAppIdentifierName(),
                    realmItem.getClientAPIKey(),
                    realmItem.getPublicMSKey(),
                    realmItem.getVersion(),
                    realmItem.getFriendlyName(),
                    realmItem.getHardwareId(),
                    realmItem.getLastServerConnectUTC(),
                    realmItem.getLastServerConnectOfflineMaxDays(),
                    realmItem.getOsVersion(),
                    realmItem.getDeviceModel());

        }
        catch  (Exception ignored) {

        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

        return null;
    }

    @Override
    public void addOrOverwriteSDKConfig(SDKConfigDTO dto) throws SmartcardClientException {

        Realm realm = null;

        try {

            realm = Realm.getInstance(this.configuration);

            // Failures are wrapped as SmartcardClientException rather than the ServerSyncException
            // used by the other add methods.
            realm.executeTransaction(r -> RealmManager.copySdkConfigToRealm(dto, r));

        }
        catch  (Exception ex) {
            throw new SmartcardClientException("", ex);
        }
        finally {

            if (realm != null) {
                realm.close();
            }

        }

    }

    /**
     * Creates the single row on first use and otherwise overwrites every field with the DTO's
     * values, null values included.
     */
    private static void copySdkConfigToRealm(SDKConfigDTO dto, Realm realm) {
        RealmSDKConfig realmItem = realm.where(RealmSDKConfig.class).findFirst();

        if (realmItem == null) {
            realmItem = realm.createObject(RealmSDKConfig.class);
        }

        realmItem.setApplicationId(dto.applicationId);
        realmItem.setAppIdentifierName(dto.appIdentifierName);
        realmItem.setClientAPIKey(dto.clientApiKey);
        realmItem.setVersion(dto.version);
        realmItem.setFriendlyName(dto.friendlyName);
        realmItem.setHardwareId(dto.hardwareId);
        realmItem.setPublicMSKey(dto.publicMSKey);
        realmItem.setLastServerConnectOfflineMaxDays(dto.lastServerConnectOfflineMaxDays);
        realmItem.setLastServerConnectUTC(dto.lastServerConnectUTC);

        realmItem.setOsVersion(dto.osVersion);
        realmItem.setDeviceModel(dto.deviceModel);
    }

    @Override
    public SDKConfigDTO updateSDKConfigAppValues(String appVersion, String appFriendlyName, String osVersion, String deviceModel) {

        Realm realm = Realm.getInstance(this.configuration);

        try {

            // The write commits and the instance closes first; getSDKConfig then opens a fresh
            // instance to read back the stored values.
            realm.executeTransaction(r -> RealmManager.updateSdkConfigValues(appFriendlyName, appVersion, osVersion, deviceModel, r));

        } finally {
            realm.close();
        }

        SDKConfigDTO configItem = this.getSDKConfig();

        return configItem;
    }

    /**
     * Does nothing when no SDK config row exists, so the caller then gets null back. Its
     * parameters come in a different order from the public method, and the call maps them by name.
     */
    private static void updateSdkConfigValues(String appFriendlyName, String appVersion, String osVersion, String deviceModel, Realm r) {
        RealmSDKConfig realmItem = r.where(RealmSDKConfig.class).findFirst();

        if (realmItem == null) {
            return;
        }

        realmItem.setFriendlyName(appFriendlyName);
        realmItem.setVersion(appVersion);
        realmItem.setOsVersion(osVersion);
        realmItem.setDeviceModel(deviceModel);
    }


}
