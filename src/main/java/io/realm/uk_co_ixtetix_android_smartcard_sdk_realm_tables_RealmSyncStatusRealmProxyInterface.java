/*
 * Lists getter and setter pairs for a sync status record: an id, two Date timestamps, a success
 * flag, a delta token, an error code and a last error message.
 */
package io.realm;

import java.util.Date;

public interface uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Date realmGet$lastSuccessfulSyncDate();
    public void realmSet$lastSuccessfulSyncDate(Date value);
    public Date realmGet$lastSyncAttemptDate();
    public void realmSet$lastSyncAttemptDate(Date value);
    public boolean realmGet$wasLastSyncSuccessful();
    public void realmSet$wasLastSyncSuccessful(boolean value);
    public String realmGet$deltaToken();
    public void realmSet$deltaToken(String value);
    /**
     * A boxed Integer, so unlike the boolean flag it can be null.
     */
    public Integer realmGet$syncErrorCode();
    public void realmSet$syncErrorCode(Integer value);
    public String realmGet$lastError();
    public void realmSet$lastError(String value);
}
