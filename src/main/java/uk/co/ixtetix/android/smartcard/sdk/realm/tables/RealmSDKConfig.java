/*
 * Persists the SDK's configuration: application identity and keys, device details, and the last
 * server connection with its offline day limit. The class declares no primary key, so Realm never
 * merges rows and each copyToRealm adds another one. Readers must keep or pick a single row
 * themselves.
 */
package uk.co.ixtetix.android.smartcard.sdk.realm.tables;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class RealmSDKConfig extends RealmObject {

    @Required
    private String version;

    @Required
    private String applicationId;

    @Required
    private String appIdentifierName;

    @Required
    private String clientAPIKey;

    @Required
    private String publicMSKey;

    /**
     * Primitive, so it reads 0 until set, and callers cannot tell that apart from a stored 0.
     */
    private long lastServerConnectUTC;

    /**
     * Also 0 by default; nothing here clamps it, so negative values are stored as given.
     */
    private int lastServerConnectOfflineMaxDays;

    /**
     * These four device fields are nullable and optional.
     */
    private String deviceModel;

    private String osVersion;

    private String hardwareId;

    private String friendlyName;

    /**
     * The only constructor, so every value is filled through the setters; Realm also needs it to
     * build proxies.
     */
    public RealmSDKConfig() {
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(String value) {
        this.deviceModel = value;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String value) {
        this.osVersion = value;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAppIdentifierName() {
        return appIdentifierName;
    }

    public void setAppIdentifierName(String appIdentifierName) {
        this.appIdentifierName = appIdentifierName;
    }

    public String getClientAPIKey() {
        return clientAPIKey;
    }

    public void setClientAPIKey(String clientAPIKey) {
        this.clientAPIKey = clientAPIKey;
    }

    public String getPublicMSKey() {
        return publicMSKey;
    }

    public void setPublicMSKey(String publicMSKey) {
        this.publicMSKey = publicMSKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public long getLastServerConnectUTC() {
        return lastServerConnectUTC;
    }

    public void setLastServerConnectUTC(long lastServerConnectUTC) {
        this.lastServerConnectUTC = lastServerConnectUTC;
    }

    public int getLastServerConnectOfflineMaxDays() {
        return lastServerConnectOfflineMaxDays;
    }

    public void setLastServerConnectOfflineMaxDays(int lastServerConnectOfflineMaxDays) {
        this.lastServerConnectOfflineMaxDays = lastServerConnectOfflineMaxDays;
    }

}
