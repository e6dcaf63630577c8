/*
 * Binds the RealmSDKConfig model to a Realm table of eleven columns: five required strings, four
 * nullable strings and two integers. Instances of the proxy class are made through
 * createProxyFromRow, which puts the realm, row and column keys into a thread-local object context
 * that realm$injectObjectContext then reads. Every getter and setter reads or writes that row
 * directly instead of Java fields. Static helpers build the expected schema, resolve column keys,
 * import from JSON, copy objects into a Realm, insert rows through native table calls and make
 * detached copies back out. Per-call caches keep each source object mapped to one row or copy.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig;

/**
 * Managed form of RealmSDKConfig: each instance stands for one stored row, and the model's
 * accessors are overridden so reads and writes go to that row through proxyState, using column
 * keys held in columnInfo. equals and hashCode use the Realm path, table name and row index, so
 * two distinct proxy objects for the same row compare equal.
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy extends uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig
    implements RealmObjectProxy,
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface {

    // Holds the column key of each persisted RealmSDKConfig property, resolved once from an opened
    // Realm's schema so accessors never look columns up by name. It can be copied, mutable or not,
    // through the ColumnInfo copy hooks. copy(ColumnInfo, ColumnInfo) must list every key field,
    // or a copied instance keeps stale or zero keys for the missing ones.
    static final class RealmSDKConfigColumnInfo extends ColumnInfo {
        /**
         * Each ...Index field is the column key for the property of the same name, set by
         * addColumnDetails and used by every accessor, insert and copy method below.
         */
        long applicationIdIndex;
        long appIdentifierNameIndex;
        long clientAPIKeyIndex;
        long publicMSKeyIndex;
        long versionIndex;
        long friendlyNameIndex;
        long hardwareIdIndex;
        long lastServerConnectUTCIndex;
        long lastServerConnectOfflineMaxDaysIndex;
        long osVersionIndex;
        long deviceModelIndex;
        /**
         * Read from the object schema rather than counted here; copy hands it to the
         * OsObjectBuilder it creates for a new row.
         */
        long maxColumnIndex;

        /**
         * Reached through createColumnInfo; the properties are registered in the same order they
         * are declared in createExpectedObjectSchemaInfo.
         */
        RealmSDKConfigColumnInfo(OsSchemaInfo schemaInfo) {
            // 11 is the number of columns this holder registers, one per addColumnDetails call
            // below; a new persisted property needs this count raised along with a new call.
            super(11);
            // The object schema is found by the internal class name, which must stay the same as
            // getSimpleClassName and ClassNameHelper.INTERNAL_CLASS_NAME.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RealmSDKConfig");
            // The Java field name and the stored column name are passed separately; for every
            // property here they are the same string.
            this.applicationIdIndex = addColumnDetails("applicationId", "applicationId", objectSchemaInfo);
            this.appIdentifierNameIndex = addColumnDetails("appIdentifierName", "appIdentifierName", objectSchemaInfo);
            this.clientAPIKeyIndex = addColumnDetails("clientAPIKey", "clientAPIKey", objectSchemaInfo);
            this.publicMSKeyIndex = addColumnDetails("publicMSKey", "publicMSKey", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.friendlyNameIndex = addColumnDetails("friendlyName", "friendlyName", objectSchemaInfo);
            this.hardwareIdIndex = addColumnDetails("hardwareId", "hardwareId", objectSchemaInfo);
            this.lastServerConnectUTCIndex = addColumnDetails("lastServerConnectUTC", "lastServerConnectUTC", objectSchemaInfo);
            this.lastServerConnectOfflineMaxDaysIndex = addColumnDetails("lastServerConnectOfflineMaxDays", "lastServerConnectOfflineMaxDays", objectSchemaInfo);
            this.osVersionIndex = addColumnDetails("osVersion", "osVersion", objectSchemaInfo);
            this.deviceModelIndex = addColumnDetails("deviceModel", "deviceModel", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean): the base class copies its own state first, then
         * copy(src, this) fills the typed key fields.
         */
        RealmSDKConfigColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new holder with the same keys and the requested mutability.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new RealmSDKConfigColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be RealmSDKConfigColumnInfo instances or the casts throw
         * ClassCastException; maxColumnIndex is carried over along with the eleven keys.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmSDKConfigColumnInfo src = (RealmSDKConfigColumnInfo) rawSrc;
            final RealmSDKConfigColumnInfo dst = (RealmSDKConfigColumnInfo) rawDst;
            dst.applicationIdIndex = src.applicationIdIndex;
            dst.appIdentifierNameIndex = src.appIdentifierNameIndex;
            dst.clientAPIKeyIndex = src.clientAPIKeyIndex;
            dst.publicMSKeyIndex = src.publicMSKeyIndex;
            dst.versionIndex = src.versionIndex;
            dst.friendlyNameIndex = src.friendlyNameIndex;
            dst.hardwareIdIndex = src.hardwareIdIndex;
            dst.lastServerConnectUTCIndex = src.lastServerConnectUTCIndex;
            dst.lastServerConnectOfflineMaxDaysIndex = src.lastServerConnectOfflineMaxDaysIndex;
            dst.osVersionIndex = src.osVersionIndex;
            dst.deviceModelIndex = src.deviceModelIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    // Built once when the class is loaded and shared by every caller of
    // getExpectedObjectSchemaInfo.
    private static final OsObjectSchemaInfo expectedSchemaInfo = createExpectedObjectSchemaInfo();

    // Both fields stay null until realm$injectObjectContext runs; the accessors use them without
    // null checks, so they work only on an instance set up through the object context.
    private RealmSDKConfigColumnInfo columnInfo;
    private ProxyState<uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig> proxyState;

    // No field is assigned here, so proxyState must already be set by realm$injectObjectContext
    // before this body runs, or this line throws NullPointerException. After construction is
    // marked finished, the setters stop taking their isUnderConstruction branch.
    uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy() {
        proxyState.setConstructionFinished();
    }

    // Copies the realm, row, column keys, default-value flag and excluded fields from the
    // thread-local context into this proxy. The null check makes any later call a no-op, so the
    // state injected first is kept for the proxy's life.
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context is per thread, so this sees only values set on the same thread;
        // createProxyFromRow sets it just before constructing a proxy and clears it right after.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmSDKConfigColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig>(this);
        // The realm and row stored here are the ones every getter and setter below works on.
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Read by the setters while construction is still under way to decide whether an assigned
        // value is written as a default or dropped.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    // Checks the owning Realm before touching the row, then reads the string stored at the
    // applicationId column key.
    @Override
    public String realmGet$applicationId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.applicationIdIndex);
    }

    // Setter with two paths. During construction it writes only when defaults are accepted, going
    // through the table with the default flag set; afterwards it checks the Realm and writes
    // through the row. applicationId is required, so a null that reaches either write path throws
    // IllegalArgumentException.
    @Override
    public void realmSet$applicationId(String value) {
        if (proxyState.isUnderConstruction()) {
            // With defaults off, a value assigned during construction is dropped before the null
            // check, so even null returns quietly here without an exception.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'applicationId' to null.");
            }
            // The trailing true marks the write as a default value, and row.getIndex supplies the
            // table row to write.
            row.getTable().setString(columnInfo.applicationIdIndex, row.getIndex(), value, true);
            return;
        }

        // The Realm check comes before the null check, so an invalid Realm is reported even when
        // value is null.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'applicationId' to null.");
        }
        // Normal path: the row object is already bound to its position, so only the column key is
        // passed.
        proxyState.getRow$realm().setString(columnInfo.applicationIdIndex, value);
    }

    // Same read path as the applicationId getter, on the appIdentifierName column.
    @Override
    public String realmGet$appIdentifierName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.appIdentifierNameIndex);
    }

    // Required string with the same rules as applicationId: null throws on both write paths,
    // except during construction with defaults off, where the value is discarded first.
    @Override
    public void realmSet$appIdentifierName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'appIdentifierName' to null.");
            }
            row.getTable().setString(columnInfo.appIdentifierNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'appIdentifierName' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.appIdentifierNameIndex, value);
    }

    // Returns the stored clientAPIKey string for this row once the Realm check passes.
    @Override
    public String realmGet$clientAPIKey() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.clientAPIKeyIndex);
    }

    // Required string: an empty string "" is stored as given, while null throws
    // IllegalArgumentException on both write paths.
    @Override
    public void realmSet$clientAPIKey(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'clientAPIKey' to null.");
            }
            row.getTable().setString(columnInfo.clientAPIKeyIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'clientAPIKey' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.clientAPIKeyIndex, value);
    }

    // Reads the publicMSKey column after the Realm check; the column is required, so the schema
    // keeps it from holding null.
    @Override
    public String realmGet$publicMSKey() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.publicMSKeyIndex);
    }

    // Same two-path rule as the other required strings, on the publicMSKey column.
    @Override
    public void realmSet$publicMSKey(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'publicMSKey' to null.");
            }
            row.getTable().setString(columnInfo.publicMSKeyIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'publicMSKey' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.publicMSKeyIndex, value);
    }

    // Reads the version column after the Realm check.
    @Override
    public String realmGet$version() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.versionIndex);
    }

    // Required string setter for version; null is refused on both write paths.
    @Override
    public void realmSet$version(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            }
            row.getTable().setString(columnInfo.versionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.versionIndex, value);
    }

    // friendlyName is nullable in the schema, so this getter can return null.
    @Override
    public String realmGet$friendlyName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.friendlyNameIndex);
    }

    // Unlike the required strings, null is accepted here and becomes a null stored in the column
    // rather than an exception.
    @Override
    public void realmSet$friendlyName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // The default flag is passed to setNull too, so a null default is recorded the
                // same way as a string default.
                row.getTable().setNull(columnInfo.friendlyNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.friendlyNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // Clears the column to null on the normal path, the opposite of the required-string
            // setters.
            proxyState.getRow$realm().setNull(columnInfo.friendlyNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.friendlyNameIndex, value);
    }

    // Nullable column: may return null when no hardwareId was stored.
    @Override
    public String realmGet$hardwareId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.hardwareIdIndex);
    }

    // Nullable setter with the same shape as friendlyName: null is stored as null on both paths.
    @Override
    public void realmSet$hardwareId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.hardwareIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.hardwareIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.hardwareIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.hardwareIdIndex, value);
    }

    // The integer column is read as a long and returned unchanged.
    @Override
    public long realmGet$lastServerConnectUTC() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.lastServerConnectUTCIndex);
    }

    // A primitive long cannot be null, so there is no null branch; both paths store the value as
    // given.
    @Override
    public void realmSet$lastServerConnectUTC(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The default write for the long column goes through the table with the default flag,
            // as the string setters do.
            row.getTable().setLong(columnInfo.lastServerConnectUTCIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // On the normal path any long value is accepted and written straight to the row.
        proxyState.getRow$realm().setLong(columnInfo.lastServerConnectUTCIndex, value);
    }

    // The column holds a long that is narrowed to int here; a stored value outside the int range
    // wraps, e.g. 4294967299 (2^32 + 3) reads back as 3. Values written through the int setter
    // below always fit.
    @Override
    public int realmGet$lastServerConnectOfflineMaxDays() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.lastServerConnectOfflineMaxDaysIndex);
    }

    // The int is widened to long for storage, so every int value round-trips exactly through the
    // getter.
    @Override
    public void realmSet$lastServerConnectOfflineMaxDays(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Same default-value path as lastServerConnectUTC, with the int widened to long by the
            // call.
            row.getTable().setLong(columnInfo.lastServerConnectOfflineMaxDaysIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lastServerConnectOfflineMaxDaysIndex, value);
    }

    // Nullable column: returns null when no osVersion is stored.
    @Override
    public String realmGet$osVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.osVersionIndex);
    }

    // Nullable setter: null is written as a null column value on both paths instead of being
    // refused.
    @Override
    public void realmSet$osVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.osVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.osVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.osVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.osVersionIndex, value);
    }

    // Nullable column: returns null when no deviceModel is stored.
    @Override
    public String realmGet$deviceModel() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.deviceModelIndex);
    }

    // Nullable setter with the same null handling as osVersion.
    @Override
    public void realmSet$deviceModel(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deviceModelIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.deviceModelIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deviceModelIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.deviceModelIndex, value);
    }

    // Declares the shape the Realm file must have for RealmSDKConfig: eleven persisted properties
    // and no computed ones. The three flags after the type are primary key, indexed and required;
    // no property here is a primary key or indexed.
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmSDKConfig", 11, 0);
        // Required string, matching the setter that throws on null.
        builder.addPersistedProperty("applicationId", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("appIdentifierName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("clientAPIKey", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("publicMSKey", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("version", RealmFieldType.STRING, false, false, true);
        // Not required, which is why friendlyName, hardwareId, osVersion and deviceModel accept
        // null in their setters.
        builder.addPersistedProperty("friendlyName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("hardwareId", RealmFieldType.STRING, false, false, false);
        // Integer columns back both the long and the int field; both are required, since
        // primitives have no null.
        builder.addPersistedProperty("lastServerConnectUTC", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("lastServerConnectOfflineMaxDays", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("osVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("deviceModel", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    // Returns the instance built at class load, so every caller gets the same object.
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedSchemaInfo;
    }

    // Factory for the column key holder, resolving keys against the given schema.
    public static RealmSDKConfigColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmSDKConfigColumnInfo(schemaInfo);
    }

    // Internal class name, equal to the object schema name looked up in the column info
    // constructor.
    public static String getSimpleClassName() {
        return "RealmSDKConfig";
    }

    // Exposes the same internal name as a compile-time constant.
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "RealmSDKConfig";
    }

    // Creates a managed row first, then applies each key present in the JSON through the proxy
    // setters, so the setters' null rules apply. Keys absent from the JSON leave that column of
    // the new row as it was created. The row exists before any key is read, so a JSONException
    // thrown partway through comes after it has been created.
    @SuppressWarnings("cast")
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // An empty list: no field is excluded for rows made from JSON.
        final List<String> excludeFields = Collections.<String> emptyList();
        // The true argument is the accept-default-value flag stored in the new object's proxy
        // state.
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig obj = realm.createObjectInternal(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class, true, excludeFields);
        // has tests for the key, isNull for an explicit JSON null; e.g. {"applicationId": null}
        // reaches the setter with null and throws, while JSON without the key skips the field.
        if (json.has("applicationId")) {
            if (json.isNull("applicationId")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$applicationId(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$applicationId((String) json.getString("applicationId"));
            }
        }
        if (json.has("appIdentifierName")) {
            if (json.isNull("appIdentifierName")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$appIdentifierName(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$appIdentifierName((String) json.getString("appIdentifierName"));
            }
        }
        if (json.has("clientAPIKey")) {
            if (json.isNull("clientAPIKey")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$clientAPIKey(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$clientAPIKey((String) json.getString("clientAPIKey"));
            }
        }
        if (json.has("publicMSKey")) {
            if (json.isNull("publicMSKey")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$publicMSKey(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$publicMSKey((String) json.getString("publicMSKey"));
            }
        }
        if (json.has("version")) {
            if (json.isNull("version")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$version(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$version((String) json.getString("version"));
            }
        }
        if (json.has("friendlyName")) {
            if (json.isNull("friendlyName")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$friendlyName(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$friendlyName((String) json.getString("friendlyName"));
            }
        }
        if (json.has("hardwareId")) {
            if (json.isNull("hardwareId")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$hardwareId(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$hardwareId((String) json.getString("hardwareId"));
            }
        }
        // A primitive setter cannot take null, so an explicit null for this key is refused here
        // with the same message the string setters use.
        if (json.has("lastServerConnectUTC")) {
            if (json.isNull("lastServerConnectUTC")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lastServerConnectUTC' to null.");
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$lastServerConnectUTC((long) json.getLong("lastServerConnectUTC"));
            }
        }
        // Same handling as lastServerConnectUTC, with the value read through getInt.
        if (json.has("lastServerConnectOfflineMaxDays")) {
            if (json.isNull("lastServerConnectOfflineMaxDays")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lastServerConnectOfflineMaxDays' to null.");
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$lastServerConnectOfflineMaxDays((int) json.getInt("lastServerConnectOfflineMaxDays"));
            }
        }
        if (json.has("osVersion")) {
            if (json.isNull("osVersion")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$osVersion(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$osVersion((String) json.getString("osVersion"));
            }
        }
        if (json.has("deviceModel")) {
            if (json.isNull("deviceModel")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$deviceModel(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$deviceModel((String) json.getString("deviceModel"));
            }
        }
        // The result is the managed proxy from createObjectInternal, not a detached copy.
        return obj;
    }

    // Reads one JSON object field by field into a new unmanaged RealmSDKConfig, then copies it
    // into the Realm in a single step, so no row exists until the whole object has been parsed.
    // Unknown keys are skipped, and when a key repeats, the last value read is the one kept.
    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // An unmanaged instance, so the proxy setters and their null checks play no part while
        // parsing.
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig obj = new uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig();
        // The reader must sit at the start of an object, otherwise beginObject throws.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("applicationId")) {
                // The null token is consumed with skipValue before moving on; otherwise the next
                // nextName would meet the null instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$applicationId(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$applicationId((String) reader.nextString());
                }
            } else if (name.equals("appIdentifierName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$appIdentifierName(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$appIdentifierName((String) reader.nextString());
                }
            } else if (name.equals("clientAPIKey")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$clientAPIKey(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$clientAPIKey((String) reader.nextString());
                }
            } else if (name.equals("publicMSKey")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$publicMSKey(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$publicMSKey((String) reader.nextString());
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$version(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$version((String) reader.nextString());
                }
            } else if (name.equals("friendlyName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$friendlyName(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$friendlyName((String) reader.nextString());
                }
            } else if (name.equals("hardwareId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$hardwareId(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$hardwareId((String) reader.nextString());
                }
            } else if (name.equals("lastServerConnectUTC")) {
                // The null is consumed before throwing, and the exception ends the parse before
                // copyToRealm, so no row is created.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'lastServerConnectUTC' to null.");
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$lastServerConnectUTC((long) reader.nextLong());
                }
            } else if (name.equals("lastServerConnectOfflineMaxDays")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'lastServerConnectOfflineMaxDays' to null.");
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$lastServerConnectOfflineMaxDays((int) reader.nextInt());
                }
            } else if (name.equals("osVersion")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$osVersion(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$osVersion((String) reader.nextString());
                }
            } else if (name.equals("deviceModel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$deviceModel(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) obj).realmSet$deviceModel((String) reader.nextString());
                }
            } else {
                // Values under unrecognised names are skipped whole, including nested arrays or
                // objects.
                reader.skipValue();
            }
        }
        // Closes the object, leaving the reader just past it for a caller that reads on.
        reader.endObject();
        // copyToRealm returns the managed copy; the unmanaged obj built above is not what the
        // caller receives.
        return realm.copyToRealm(obj);
    }

    // Builds a proxy for an existing row: fill the thread-local context, construct the proxy so
    // realm$injectObjectContext reads that context, then clear it. The order matters: clearing
    // first leaves the proxy without state, and skipping the clear leaves this row in the context
    // for a later construction on the same thread.
    private static uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy createProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // False turns default values off for this proxy, and the column keys come from the Realm's
        // schema rather than from the caller.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmSDKConfig.class), false, Collections.<String> emptyList());
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy obj = new uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy();
        objectContext.clear();
        return obj;
    }

    // Returns object unchanged if it already belongs to a Realm with the same path, throws if it
    // belongs to a Realm on another thread, returns an earlier copy from cache when there is one,
    // and otherwise copies it as a new row. An object managed by a Realm with a different path on
    // the same thread is copied like an unmanaged one.
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig copyOrUpdate(Realm realm, RealmSDKConfigColumnInfo columnInfo, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = (proxy.realmGet$proxyState().getRealm$realm());
                // The thread test runs before the path test, so an object from another thread is
                // refused even when both Realms share a path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to proxies already made in this call chain, so the same
        // source passed twice yields one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    // Gathers all eleven values from the source through its accessors into an OsObjectBuilder,
    // creates the row in one step and wraps it in a proxy. Null values read from the source are
    // handed to the builder as they are.
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig copy(Realm realm, RealmSDKConfigColumnInfo columnInfo, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Checked again here because copy can also be called directly, not only through
        // copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) cachedRealmObject;
        }

        // The target table is found by model class on the destination Realm.
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        // flags is the caller's ImportFlag set, passed straight to the builder.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.applicationIdIndex, newObject.realmGet$applicationId());
        builder.addString(columnInfo.appIdentifierNameIndex, newObject.realmGet$appIdentifierName());
        builder.addString(columnInfo.clientAPIKeyIndex, newObject.realmGet$clientAPIKey());
        builder.addString(columnInfo.publicMSKeyIndex, newObject.realmGet$publicMSKey());
        builder.addString(columnInfo.versionIndex, newObject.realmGet$version());
        builder.addString(columnInfo.friendlyNameIndex, newObject.realmGet$friendlyName());
        builder.addString(columnInfo.hardwareIdIndex, newObject.realmGet$hardwareId());
        builder.addInteger(columnInfo.lastServerConnectUTCIndex, newObject.realmGet$lastServerConnectUTC());
        builder.addInteger(columnInfo.lastServerConnectOfflineMaxDaysIndex, newObject.realmGet$lastServerConnectOfflineMaxDays());
        builder.addString(columnInfo.osVersionIndex, newObject.realmGet$osVersion());
        builder.addString(columnInfo.deviceModelIndex, newObject.realmGet$deviceModel());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        // The proxy is bound to the new row with defaults off, so it shows exactly the values the
        // builder stored.
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy realmObjectCopy = createProxyFromRow(realm, row);
        // The source is cached only after the row exists, so a failure in createNewObject leaves
        // the cache unchanged.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    // Writes one object as a new row through native table calls, without proxies or the builder,
    // and returns its row index. An object already managed by a Realm with the same path is not
    // written again; its existing row index is returned without touching cache. Null strings are
    // skipped, leaving those columns as the new row has them.
    public static long insert(Realm realm, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig object, Map<RealmModel,Long> cache) {
        // An unmanaged object fails the instanceof test and falls through to be written.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        long tableNativePtr = table.getNativePtr();
        // Column keys come from the destination Realm's schema, not from the object.
        RealmSDKConfigColumnInfo columnInfo = (RealmSDKConfigColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        // The row is created empty before any value is set; each column write then goes straight
        // to the native table with the default flag false.
        long rowIndex = OsObject.createRow(table);
        // Caching before the column writes keeps the object mapped to its row even if a later
        // write throws.
        cache.put(object, rowIndex);
        String realmGet$applicationId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$applicationId();
        // A null string is not written at all, rather than written as null.
        if (realmGet$applicationId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, realmGet$applicationId, false);
        }
        String realmGet$appIdentifierName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$appIdentifierName();
        if (realmGet$appIdentifierName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, realmGet$appIdentifierName, false);
        }
        String realmGet$clientAPIKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$clientAPIKey();
        if (realmGet$clientAPIKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, realmGet$clientAPIKey, false);
        }
        String realmGet$publicMSKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$publicMSKey();
        if (realmGet$publicMSKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, realmGet$publicMSKey, false);
        }
        String realmGet$version = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$version();
        if (realmGet$version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.versionIndex, rowIndex, realmGet$version, false);
        }
        String realmGet$friendlyName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$friendlyName();
        if (realmGet$friendlyName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, realmGet$friendlyName, false);
        }
        String realmGet$hardwareId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$hardwareId();
        if (realmGet$hardwareId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, realmGet$hardwareId, false);
        }
        // The two primitive columns are always written, since their getters cannot return null.
        Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectUTCIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectUTC(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectOfflineMaxDaysIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectOfflineMaxDays(), false);
        String realmGet$osVersion = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$osVersion();
        if (realmGet$osVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.osVersionIndex, rowIndex, realmGet$osVersion, false);
        }
        String realmGet$deviceModel = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$deviceModel();
        if (realmGet$deviceModel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, realmGet$deviceModel, false);
        }
        return rowIndex;
    }

    // Bulk form of insert: table, native pointer and column keys are resolved once for the whole
    // batch. Objects already in cache are skipped, so an object met twice in the iterator gets one
    // row; managed objects of the same Realm path are cached with their existing row index and not
    // rewritten.
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        long tableNativePtr = table.getNativePtr();
        RealmSDKConfigColumnInfo columnInfo = (RealmSDKConfigColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig object;
        while (objects.hasNext()) {
            // The cast expects the iterator to yield only RealmSDKConfig objects; anything else
            // throws ClassCastException.
            object = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) objects.next();
            // Also covers objects written by an earlier call that shared the same cache map.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // continue skips the column writes; the object is recorded with the row index
                    // it already has.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // From here each new object goes through the same steps as the single-object
                // insert.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$applicationId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$applicationId();
                if (realmGet$applicationId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, realmGet$applicationId, false);
                }
                String realmGet$appIdentifierName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$appIdentifierName();
                if (realmGet$appIdentifierName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, realmGet$appIdentifierName, false);
                }
                String realmGet$clientAPIKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$clientAPIKey();
                if (realmGet$clientAPIKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, realmGet$clientAPIKey, false);
                }
                String realmGet$publicMSKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$publicMSKey();
                if (realmGet$publicMSKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, realmGet$publicMSKey, false);
                }
                String realmGet$version = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$version();
                if (realmGet$version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.versionIndex, rowIndex, realmGet$version, false);
                }
                String realmGet$friendlyName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$friendlyName();
                if (realmGet$friendlyName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, realmGet$friendlyName, false);
                }
                String realmGet$hardwareId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$hardwareId();
                if (realmGet$hardwareId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, realmGet$hardwareId, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectUTCIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectUTC(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectOfflineMaxDaysIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectOfflineMaxDays(), false);
                String realmGet$osVersion = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$osVersion();
                if (realmGet$osVersion != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.osVersionIndex, rowIndex, realmGet$osVersion, false);
                }
                String realmGet$deviceModel = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$deviceModel();
                if (realmGet$deviceModel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, realmGet$deviceModel, false);
                }
            }
        }
    }

    // Like insert, but a null string is written out explicitly with nativeSetNull instead of being
    // skipped, so every column of the new row is set. Objects already managed by a Realm with the
    // same path return their row index unchanged; every other object gets a newly created row.
    public static long insertOrUpdate(Realm realm, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        long tableNativePtr = table.getNativePtr();
        RealmSDKConfigColumnInfo columnInfo = (RealmSDKConfigColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        // The row is created and cached before its columns are filled, as in insert.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$applicationId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$applicationId();
        if (realmGet$applicationId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, realmGet$applicationId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, false);
        }
        String realmGet$appIdentifierName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$appIdentifierName();
        if (realmGet$appIdentifierName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, realmGet$appIdentifierName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, false);
        }
        String realmGet$clientAPIKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$clientAPIKey();
        if (realmGet$clientAPIKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, realmGet$clientAPIKey, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, false);
        }
        String realmGet$publicMSKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$publicMSKey();
        if (realmGet$publicMSKey != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, realmGet$publicMSKey, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, false);
        }
        String realmGet$version = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$version();
        if (realmGet$version != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.versionIndex, rowIndex, realmGet$version, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.versionIndex, rowIndex, false);
        }
        String realmGet$friendlyName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$friendlyName();
        if (realmGet$friendlyName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, realmGet$friendlyName, false);
        } else {
            // For nullable columns such as friendlyName, the explicit null makes the stored value
            // match the object's null.
            Table.nativeSetNull(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, false);
        }
        String realmGet$hardwareId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$hardwareId();
        if (realmGet$hardwareId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, realmGet$hardwareId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, false);
        }
        // Primitives have no null case and are written unconditionally, as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectUTCIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectUTC(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectOfflineMaxDaysIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectOfflineMaxDays(), false);
        String realmGet$osVersion = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$osVersion();
        if (realmGet$osVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.osVersionIndex, rowIndex, realmGet$osVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.osVersionIndex, rowIndex, false);
        }
        String realmGet$deviceModel = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$deviceModel();
        if (realmGet$deviceModel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, realmGet$deviceModel, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, false);
        }
        return rowIndex;
    }

    // Bulk form of insertOrUpdate with the same skip rules as the bulk insert: objects already
    // cached are passed over, and managed objects of the same path are mapped to their existing
    // row index.
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        long tableNativePtr = table.getNativePtr();
        RealmSDKConfigColumnInfo columnInfo = (RealmSDKConfigColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig.class);
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig object;
        while (objects.hasNext()) {
            object = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each remaining object gets a new row and is cached before its columns are
                // written.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$applicationId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$applicationId();
                if (realmGet$applicationId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, realmGet$applicationId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.applicationIdIndex, rowIndex, false);
                }
                String realmGet$appIdentifierName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$appIdentifierName();
                if (realmGet$appIdentifierName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, realmGet$appIdentifierName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.appIdentifierNameIndex, rowIndex, false);
                }
                String realmGet$clientAPIKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$clientAPIKey();
                if (realmGet$clientAPIKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, realmGet$clientAPIKey, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.clientAPIKeyIndex, rowIndex, false);
                }
                String realmGet$publicMSKey = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$publicMSKey();
                if (realmGet$publicMSKey != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, realmGet$publicMSKey, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.publicMSKeyIndex, rowIndex, false);
                }
                String realmGet$version = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$version();
                if (realmGet$version != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.versionIndex, rowIndex, realmGet$version, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.versionIndex, rowIndex, false);
                }
                String realmGet$friendlyName = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$friendlyName();
                if (realmGet$friendlyName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, realmGet$friendlyName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.friendlyNameIndex, rowIndex, false);
                }
                String realmGet$hardwareId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$hardwareId();
                if (realmGet$hardwareId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, realmGet$hardwareId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.hardwareIdIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectUTCIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectUTC(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.lastServerConnectOfflineMaxDaysIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$lastServerConnectOfflineMaxDays(), false);
                String realmGet$osVersion = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$osVersion();
                if (realmGet$osVersion != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.osVersionIndex, rowIndex, realmGet$osVersion, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.osVersionIndex, rowIndex, false);
                }
                String realmGet$deviceModel = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) object).realmGet$deviceModel();
                if (realmGet$deviceModel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, realmGet$deviceModel, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.deviceModelIndex, rowIndex, false);
                }
            }
        }
    }

    // Makes an unmanaged copy of a managed object by reading each field through its accessors.
    // Returns null for a null input or when currentDepth exceeds maxDepth; e.g. with maxDepth 0 a
    // call at depth 0 copies and a call at depth 1 returns null. The cache maps each source to one
    // unmanaged object and the smallest depth it was seen at.
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig createDetachedCopy(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig unmanagedObject;
        // First visit: the copy is created and recorded at the current depth before its fields are
        // filled.
        if (cachedObject == null) {
            unmanagedObject = new uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Seen before at the same or a smaller depth, e.g. cached at minDepth 1 and
                // reached again at depth 2: the cached copy is returned as it is.
                return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) cachedObject.object;
            }
            // Seen before at a greater depth, e.g. cached at 3 and now reached at 1: the same copy
            // is refilled below and minDepth drops to 1.
            unmanagedObject = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSDKConfig) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface unmanagedCopy = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) unmanagedObject;
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface realmSource = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxyInterface) realmObject;
        // Values are read from the managed source and set on the unmanaged copy as stored, nulls
        // in nullable columns included.
        unmanagedCopy.realmSet$applicationId(realmSource.realmGet$applicationId());
        unmanagedCopy.realmSet$appIdentifierName(realmSource.realmGet$appIdentifierName());
        unmanagedCopy.realmSet$clientAPIKey(realmSource.realmGet$clientAPIKey());
        unmanagedCopy.realmSet$publicMSKey(realmSource.realmGet$publicMSKey());
        unmanagedCopy.realmSet$version(realmSource.realmGet$version());
        unmanagedCopy.realmSet$friendlyName(realmSource.realmGet$friendlyName());
        unmanagedCopy.realmSet$hardwareId(realmSource.realmGet$hardwareId());
        unmanagedCopy.realmSet$lastServerConnectUTC(realmSource.realmGet$lastServerConnectUTC());
        unmanagedCopy.realmSet$lastServerConnectOfflineMaxDays(realmSource.realmGet$lastServerConnectOfflineMaxDays());
        unmanagedCopy.realmSet$osVersion(realmSource.realmGet$osVersion());
        unmanagedCopy.realmSet$deviceModel(realmSource.realmGet$deviceModel());

        // The returned object is the one held in the cache, so later calls for the same source
        // reach the same copy.
        return unmanagedObject;
    }

    // Builds a one-line description of the row's values, or "Invalid object" when the proxy no
    // longer refers to a valid row. Output has the form RealmSDKConfig =
    // proxy[{applicationId:a},{appIdentifierName:b},...,{deviceModel:null}].
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Checked first because the accessors below would fail on an invalid object.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Fields are appended in schema order, each wrapped in braces and separated by commas.
        StringBuilder stringBuilder = new StringBuilder("RealmSDKConfig = proxy[");
        {
            stringBuilder.append("{applicationId:");
            stringBuilder.append(realmGet$applicationId());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{appIdentifierName:");
            stringBuilder.append(realmGet$appIdentifierName());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{clientAPIKey:");
            stringBuilder.append(realmGet$clientAPIKey());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{publicMSKey:");
            stringBuilder.append(realmGet$publicMSKey());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{version:");
            stringBuilder.append(realmGet$version());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{friendlyName:");
            // Nullable fields print the literal text null when unset; the getter is called twice,
            // once for the test and once for the value.
            stringBuilder.append(realmGet$friendlyName() != null ? realmGet$friendlyName() : "null");
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{hardwareId:");
            stringBuilder.append(realmGet$hardwareId() != null ? realmGet$hardwareId() : "null");
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{lastServerConnectUTC:");
            // Numeric fields are appended as decimal numbers.
            stringBuilder.append(realmGet$lastServerConnectUTC());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{lastServerConnectOfflineMaxDays:");
            stringBuilder.append(realmGet$lastServerConnectOfflineMaxDays());
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{osVersion:");
            stringBuilder.append(realmGet$osVersion() != null ? realmGet$osVersion() : "null");
            stringBuilder.append("}");
        }
        stringBuilder.append(",");
        {
            stringBuilder.append("{deviceModel:");
            stringBuilder.append(realmGet$deviceModel() != null ? realmGet$deviceModel() : "null");
            stringBuilder.append("}");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    // Exposes the proxy state to the static helpers, which use it for the realm and row tests in
    // copyOrUpdate, insert and insertOrUpdate.
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    // Combines Realm path, table name and row index with the 17/31 scheme so it agrees with
    // equals. E.g. row index 5 contributes 5, as its upper 32 bits are zero, giving 31 * (31 * (31
    // * 17 + pathHash) + tableHash) + 5.
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the upper 32 bits into the lower ones before the int cast; e.g. row index
        // 4294967301 (2^32 + 5) gives (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    // Two proxies are equal when they share class, Realm path, table name and row index; field
    // values are not compared.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an unmanaged RealmSDKConfig never equals a proxy, even
        // when every value matches.
        if (o == null || getClass() != o.getClass()) return false;

        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy aRealmSDKConfig = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSDKConfigRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRealmSDKConfig.proxyState.getRealm$realm().getPath();
        // Null-aware comparison: two null paths count as equal, one null and one non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRealmSDKConfig.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after both string checks have passed.
        if (proxyState.getRow$realm().getIndex() != aRealmSDKConfig.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
