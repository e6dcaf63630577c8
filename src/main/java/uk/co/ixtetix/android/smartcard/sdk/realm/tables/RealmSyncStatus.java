/*
 * Persists the outcome of sync attempts as a Realm object keyed by id. It holds the last attempt
 * time, whether that attempt succeeded, the time of the last success, a delta token and error
 * details, each read and written through plain getters and setters.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Defines a status of operations like Synchronization.
 */
public class RealmSyncStatus extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    private String deltaToken;

    @Required
    private Date lastSyncAttemptDate;

    private boolean wasLastSyncSuccessful;

    /**
     * Kept apart from lastSyncAttemptDate and wasLastSyncSuccessful with no link between them
     * here, so callers must update the three together to keep them consistent.
     */
    private Date lastSuccessfulSyncDate;

    private String lastError;

    /**
     * Boxed Integer, so it can be null, unlike wasLastSyncSuccessful, which defaults to false.
     */
    private Integer syncErrorCode;

    /**
     * Realm needs this public no-argument constructor to build instances when reading.
     */
    public RealmSyncStatus() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeltaToken() {
        return deltaToken;
    }

    public void setDeltaToken(String deltaToken) {
        this.deltaToken = deltaToken;
    }

    public Date getLastSyncAttemptDate() {
        return lastSyncAttemptDate;
    }

    public void setLastSyncAttemptDate(Date lastSyncAttemptDate) {
        this.lastSyncAttemptDate = lastSyncAttemptDate;
    }

    public boolean isWasLastSyncSuccessful() {
        return wasLastSyncSuccessful;
    }

    public void setWasLastSyncSuccessful(boolean wasLastSyncSuccessful) {
        this.wasLastSyncSuccessful = wasLastSyncSuccessful;
    }

    public Date getLastSuccessfulSyncDate() {
        return lastSuccessfulSyncDate;
    }

    public void setLastSuccessfulSyncDate(Date lastSuccessfulSyncDate) {
        this.lastSuccessfulSyncDate = lastSuccessfulSyncDate;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public Integer getSyncErrorCode() {
        return syncErrorCode;
    }

    public void setSyncErrorCode(Integer syncErrorCode) {
        this.syncErrorCode = syncErrorCode;
    }
}
