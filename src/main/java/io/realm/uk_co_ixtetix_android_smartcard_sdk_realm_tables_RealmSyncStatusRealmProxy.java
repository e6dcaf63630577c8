/*
 * Binds the RealmSyncStatus model to one row of the "RealmSyncStatus" table in a Realm database.
 * Every accessor checks that the owning Realm is still usable, then reads or writes the column
 * whose index is held in a RealmSyncStatusColumnInfo. Static helpers build the expected
 * seven-property schema keyed by the string "id", import objects from a JSONObject or a JsonReader
 * stream, copy or update unmanaged objects into a Realm, insert rows directly through native table
 * calls, and make detached unmanaged copies. Proxies are created only while the thread-local
 * BaseRealm.objectContext holds a Realm, a row and column info, which realm$injectObjectContext
 * reads. Equality and hashing compare the Realm path, table name and row index, not field values.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSyncStatus;

/**
 * Managed view of a RealmSyncStatus. The inherited model fields are not used for storage; each
 * realmGet$ and realmSet$ override goes straight to the underlying row through proxyState and
 * columnInfo.
 */
public class uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy extends RealmSyncStatus
    implements RealmObjectProxy, uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxyInterface {

    /**
     * Holds the column index of each property as the open Realm's schema reports it, so accessors
     * can address columns by index rather than look up names on every access.
     */
    static final class RealmSyncStatusColumnInfo extends ColumnInfo {
        /**
         * Each of these indices is filled from the "RealmSyncStatus" object schema in the
         * constructor below, and copied field by field in copy(ColumnInfo, ColumnInfo).
         */
        long idColumn;
        long lastSyncAttemptDateColumn;
        long deltaTokenColumn;
        long wasLastSyncSuccessfulColumn;
        long lastSuccessfulSyncDateColumn;
        long lastErrorColumn;
        long syncErrorCodeColumn;
        /**
         * Highest column index in the table. copy and update pass it to OsObjectBuilder so the
         * builder can size its value list.
         */
        long maxColumnIndex;

        /**
         * Resolves every property against the live schema. The count of 7 given to super matches
         * the seven addColumnDetails calls, so adding a property means changing both.
         */
        RealmSyncStatusColumnInfo(OsSchemaInfo schemaInfo) {
            super(7);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RealmSyncStatus");
            // Both arguments are the same because the Java field name and the stored column name
            // are identical for every property here.
            this.idColumn = addColumnDetails("id", "id", objectSchemaInfo);
            this.lastSyncAttemptDateColumn = addColumnDetails("lastSyncAttemptDate", "lastSyncAttemptDate", objectSchemaInfo);
            this.deltaTokenColumn = addColumnDetails("deltaToken", "deltaToken", objectSchemaInfo);
            this.wasLastSyncSuccessfulColumn = addColumnDetails("wasLastSyncSuccessful", "wasLastSyncSuccessful", objectSchemaInfo);
            this.lastSuccessfulSyncDateColumn = addColumnDetails("lastSuccessfulSyncDate", "lastSuccessfulSyncDate", objectSchemaInfo);
            this.lastErrorColumn = addColumnDetails("lastError", "lastError", objectSchemaInfo);
            this.syncErrorCodeColumn = addColumnDetails("syncErrorCode", "syncErrorCode", objectSchemaInfo);
            // Read only after all columns have been registered, so it reflects the whole table.
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor reached through copy(boolean). It takes the mutability flag from the
         * caller and then pulls every index across with copy(src, this).
         */
        RealmSyncStatusColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Makes an independent snapshot of these indices with the requested mutability, built from
         * this instance.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new RealmSyncStatusColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this type, so passing any other ColumnInfo subclass throws
         * ClassCastException. Any new index field must also be copied here, or the copy keeps a
         * stale value of 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmSyncStatusColumnInfo src = (RealmSyncStatusColumnInfo) rawSrc;
            final RealmSyncStatusColumnInfo dst = (RealmSyncStatusColumnInfo) rawDst;
            dst.idColumn = src.idColumn;
            dst.lastSyncAttemptDateColumn = src.lastSyncAttemptDateColumn;
            dst.deltaTokenColumn = src.deltaTokenColumn;
            dst.wasLastSyncSuccessfulColumn = src.wasLastSyncSuccessfulColumn;
            dst.lastSuccessfulSyncDateColumn = src.lastSuccessfulSyncDateColumn;
            dst.lastErrorColumn = src.lastErrorColumn;
            dst.syncErrorCodeColumn = src.syncErrorCodeColumn;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Both fields stay null until realm$injectObjectContext runs. Every accessor dereferences
     * them, so no accessor works before injection.
     */
    private RealmSyncStatusColumnInfo columnInfo;
    private ProxyState<RealmSyncStatus> proxyState;
    /**
     * Built once when the class is initialised and shared by every caller of
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * The body dereferences proxyState, so it depends on realm$injectObjectContext having already
     * filled it. That method reads the thread-local context, which each creation site sets just
     * before calling new and clears just after. Marking construction finished ends the window in
     * which setters treat writes as defaults.
     */
    uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the Realm, row, column info, default-value policy and excluded fields from the
     * thread-local context into a fresh ProxyState. The early return keeps the first injection, so
     * calling it again has no effect.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmSyncStatusColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<RealmSyncStatus>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // When this is false, every setter except the one for id returns without writing while
        // construction is unfinished. As a result, field initialisers in the model cannot
        // overwrite row data. Each creation site in this class passes false.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the primary-key column directly. checkIfValid comes first because the row handle
     * cannot be used once its Realm has been closed.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idColumn);
    }

    /**
     * While the proxy is under construction the call is ignored, so a default id assigned by the
     * model never reaches the row. After construction every call throws, even one that passes the
     * key the row already has.
     */
    @Override
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // This is the primary key, and we can't change it.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * This column is required in the schema, so the value is read without a null check.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$lastSyncAttemptDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.lastSyncAttemptDateColumn);
    }

    /**
     * The column is required. A null value therefore throws in both branches, and a non-null value
     * is written only when defaults are accepted or construction has finished.
     */
    @Override
    public void realmSet$lastSyncAttemptDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lastSyncAttemptDate' to null.");
            }
            // Writes through the Table with the row index. The final true marks the value as a
            // default rather than an explicit user change.
            row.getTable().setDate(columnInfo.lastSyncAttemptDateColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'lastSyncAttemptDate' to null.");
        }
        // After construction the write goes through the Row handle, which stores the value as an
        // ordinary, non-default change.
        proxyState.getRow$realm().setDate(columnInfo.lastSyncAttemptDateColumn, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$deltaToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.deltaTokenColumn);
    }

    /**
     * The column is nullable, so null is stored as a real null instead of being rejected. The two
     * branches mirror each other: Table calls flagged as defaults during construction, Row calls
     * afterwards.
     */
    @Override
    public void realmSet$deltaToken(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deltaTokenColumn, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.deltaTokenColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deltaTokenColumn);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.deltaTokenColumn, value);
    }

    /**
     * The column holds a primitive boolean. It cannot be null, so no null check is needed on read
     * or write.
     */
    @Override
    public boolean realmGet$wasLastSyncSuccessful() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.wasLastSyncSuccessfulColumn);
    }

    /**
     * Takes a primitive value, so unlike the date and string setters there is no null case to
     * reject.
     */
    @Override
    public void realmSet$wasLastSyncSuccessful(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.wasLastSyncSuccessfulColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.wasLastSyncSuccessfulColumn, (boolean) value);
    }

    /**
     * The date column is nullable. isNull is tested first so that an empty cell comes back as null
     * rather than being read as a date.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$lastSuccessfulSyncDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.lastSuccessfulSyncDateColumn)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.lastSuccessfulSyncDateColumn);
    }

    /**
     * Same shape as the deltaToken setter. Null becomes setNull, and construction-time writes are
     * flagged as defaults only when the context accepts default values.
     */
    @Override
    public void realmSet$lastSuccessfulSyncDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.lastSuccessfulSyncDateColumn, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.lastSuccessfulSyncDateColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastSuccessfulSyncDateColumn);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.lastSuccessfulSyncDateColumn, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$lastError() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lastErrorColumn);
    }

    /**
     * Stores the optional error text. Null clears the column, and a non-null value replaces it.
     */
    @Override
    public void realmSet$lastError(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.lastErrorColumn, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.lastErrorColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastErrorColumn);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lastErrorColumn, value);
    }

    /**
     * The value is stored in a 64-bit integer column and narrowed to int on read. The setter only
     * writes values that started as Integer, so those values come back unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public Integer realmGet$syncErrorCode() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.syncErrorCodeColumn)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.syncErrorCodeColumn);
    }

    /**
     * Null clears the column. Otherwise the boxed Integer is unboxed and widened to long for
     * storage.
     */
    @Override
    public void realmSet$syncErrorCode(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.syncErrorCodeColumn, row.getIndex(), true);
                return;
            }
            row.getTable().setLong(columnInfo.syncErrorCodeColumn, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.syncErrorCodeColumn);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.syncErrorCodeColumn, (long) value);
    }

    /**
     * Declares the table shape the code expects: seven persisted properties and no computed ones.
     * The 7 must match the number of addPersistedProperty calls.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmSyncStatus", 7, 0);
        // Arguments after the type: primary key, indexed, required.
        builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, true);
        // Only id, lastSyncAttemptDate and wasLastSyncSuccessful are marked required. The other
        // four columns accept null, which is why their getters and setters handle null.
        builder.addPersistedProperty("lastSyncAttemptDate", RealmFieldType.DATE, false, false, true);
        builder.addPersistedProperty("deltaToken", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("wasLastSyncSuccessful", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("lastSuccessfulSyncDate", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("lastError", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("syncErrorCode", RealmFieldType.INTEGER, false, false, false);
        return builder.build();
    }

    /**
     * Returns the instance built once at class initialisation rather than rebuilding it on each
     * call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds column info against the given schema, resolving each property name to its current
     * column index.
     */
    public static RealmSyncStatusColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmSyncStatusColumnInfo(schemaInfo);
    }

    /**
     * Matches the table name used in the schema builder and the column info lookup.
     */
    public static String getSimpleClassName() {
        return "RealmSyncStatus";
    }

    /**
     * Exposes the same internal table name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "RealmSyncStatus";
    }

    /**
     * When update is true, looks up an existing row by the JSON "id" and wraps it. Otherwise, or
     * when no row matches, creates a new row keyed by that id. Only keys present in the JSON are
     * then applied, so absent keys leave the existing or default values untouched. A missing "id"
     * always throws, because json.isNull treats an absent key as null and the lookup is skipped.
     * Example: update=true with {"id":"a","lastError":null} and a matching row clears only
     * lastError.
     */
    public static RealmSyncStatus createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(RealmSyncStatus.class);
            RealmSyncStatusColumnInfo columnInfo = (RealmSyncStatusColumnInfo) realm.getSchema().getColumnInfo(RealmSyncStatus.class);
            long pkColumnIndex = columnInfo.idColumn;
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Binds the proxy to the found row with default values rejected. The finally
                    // block clears the thread-local context even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(RealmSyncStatus.class), false, Collections.<String> emptyList());
                    obj = new uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
            if (json.isNull("id")) {
                // A JSON null id is passed as a null primary key to row creation. A string id
                // becomes the new row's key.
                obj = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy) realm.createObjectInternal(RealmSyncStatus.class, null, true, excludeFields);
            } else {
                obj = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy) realm.createObjectInternal(RealmSyncStatus.class, json.getString("id"), true, excludeFields);
            }
        }
        // Accepts either a date string parsed by JsonUtils.stringToDate or a number of
        // milliseconds since the epoch. For example, 0 becomes new Date(0). An explicit null
        // reaches the setter, which throws because the column is required.
        if (json.has("lastSyncAttemptDate")) {
            if (json.isNull("lastSyncAttemptDate")) {
                obj.realmSet$lastSyncAttemptDate(null);
            } else {
                Object timestamp = json.get("lastSyncAttemptDate");
                if (timestamp instanceof String) {
                    obj.realmSet$lastSyncAttemptDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    obj.realmSet$lastSyncAttemptDate(new Date(json.getLong("lastSyncAttemptDate")));
                }
            }
        }
        if (json.has("deltaToken")) {
            if (json.isNull("deltaToken")) {
                obj.realmSet$deltaToken(null);
            } else {
                obj.realmSet$deltaToken(json.getString("deltaToken"));
            }
        }
        // Null is rejected here before calling the setter, because getBoolean cannot yield a null
        // for the primitive setter.
        if (json.has("wasLastSyncSuccessful")) {
            if (json.isNull("wasLastSyncSuccessful")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'wasLastSyncSuccessful' to null.");
            }
            obj.realmSet$wasLastSyncSuccessful(json.getBoolean("wasLastSyncSuccessful"));
        }
        if (json.has("lastSuccessfulSyncDate")) {
            if (json.isNull("lastSuccessfulSyncDate")) {
                obj.realmSet$lastSuccessfulSyncDate(null);
            } else {
                Object timestamp = json.get("lastSuccessfulSyncDate");
                if (timestamp instanceof String) {
                    obj.realmSet$lastSuccessfulSyncDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    obj.realmSet$lastSuccessfulSyncDate(new Date(json.getLong("lastSuccessfulSyncDate")));
                }
            }
        }
        if (json.has("lastError")) {
            if (json.isNull("lastError")) {
                obj.realmSet$lastError(null);
            } else {
                obj.realmSet$lastError(json.getString("lastError"));
            }
        }
        // A JSON null clears the column. Otherwise getInt supplies the value, which is boxed for
        // the Integer setter.
        if (json.has("syncErrorCode")) {
            if (json.isNull("syncErrorCode")) {
                obj.realmSet$syncErrorCode(null);
            } else {
                obj.realmSet$syncErrorCode(json.getInt("syncErrorCode"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object into a new unmanaged RealmSyncStatus and only then copies it into the
     * Realm with copyToRealm. No row is created if parsing fails partway. Names not listed here
     * are skipped, and the presence of "id" is checked only after the whole object has been
     * consumed.
     */
    @TargetApi(11)
    public static RealmSyncStatus createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        boolean jsonHasPrimaryKey = false;
        final RealmSyncStatus obj = new RealmSyncStatus();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // Peeking before reading matters: a NULL token must be consumed with skipValue,
                // because nextString would fail on it.
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$id(reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$id(null);
                }
                // Set even when the id value is null, so an explicit null id passes the presence
                // check below while a missing key fails it.
                jsonHasPrimaryKey = true;
            } else if (name.equals("lastSyncAttemptDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$lastSyncAttemptDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Numeric timestamps are milliseconds. Only values greater than -1 are
                    // applied, so -1 or any negative number leaves the field as the model
                    // initialised it, while 0 becomes new Date(0).
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        obj.realmSet$lastSyncAttemptDate(new Date(timestamp));
                    }
                } else {
                    obj.realmSet$lastSyncAttemptDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("deltaToken")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$deltaToken(reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$deltaToken(null);
                }
            } else if (name.equals("wasLastSyncSuccessful")) {
                // The null token is consumed before throwing, so the reader is not left pointing
                // at the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'wasLastSyncSuccessful' to null.");
                }
                obj.realmSet$wasLastSyncSuccessful(reader.nextBoolean());
            } else if (name.equals("lastSuccessfulSyncDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$lastSuccessfulSyncDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Same rule as lastSyncAttemptDate: negative millisecond values are ignored
                    // and the field keeps its prior value.
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        obj.realmSet$lastSuccessfulSyncDate(new Date(timestamp));
                    }
                } else {
                    obj.realmSet$lastSuccessfulSyncDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("lastError")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$lastError(reader.nextString());
                } else {
                    reader.skipValue();
                    obj.realmSet$lastError(null);
                }
            } else if (name.equals("syncErrorCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.realmSet$syncErrorCode(reader.nextInt());
                } else {
                    reader.skipValue();
                    obj.realmSet$syncErrorCode(null);
                }
            } else {
                // Unknown properties are consumed whole, including nested objects or arrays, so
                // parsing stays aligned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealm(obj);
    }

    /**
     * Wraps an existing row in a proxy with default values rejected. The thread-local context is
     * set just before construction so that realm$injectObjectContext can read it, then cleared.
     */
    private static uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmSyncStatus.class), false, Collections.<String>emptyList());
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy obj = new uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns the object unchanged if it is already managed by this same Realm file. Throws if it
     * belongs to a Realm on another thread. Returns an earlier result from cache, which stops the
     * same object being copied twice in one operation. With update on, a row whose id matches is
     * overwritten through update. When no row matches, update is switched off and a new row is
     * made through copy.
     */
    public static RealmSyncStatus copyOrUpdate(Realm realm, RealmSyncStatusColumnInfo columnInfo, RealmSyncStatus object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy)object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Different paths mean different Realm files, so such an object falls through and
                // is copied like an unmanaged one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmModel realmObject = (RealmModel) cache.get(object);
        if (realmObject != null) {
            return (RealmSyncStatus) realmObject;
        }

        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy realmObjectSource = null;
        if (update) {
            Table table = realm.getTable(RealmSyncStatus.class);
            long pkColumnIndex = columnInfo.idColumn;
            long rowIndex = table.findFirstString(pkColumnIndex, object.realmGet$id());
            if (rowIndex == Table.NO_MATCH) {
                update = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObjectSource = new uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy();
                    // Cached before update runs, so any reference back to this object during the
                    // same operation resolves to the existing row instead of a new copy.
                    cache.put(object, realmObjectSource);
                } finally {
                    objectContext.clear();
                }
            }
        }

        return (update) ? update(realm, columnInfo, realmObjectSource, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Collects all seven values in an OsObjectBuilder and creates the row in one step. The flags
     * decide how the builder treats the write. The new proxy is cached against the source object
     * so repeated references in the same operation reuse it.
     */
    public static RealmSyncStatus copy(Realm realm, RealmSyncStatusColumnInfo columnInfo, RealmSyncStatus newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy realmObjectProxy = cache.get(newObject);
        if (realmObjectProxy != null) {
            return (RealmSyncStatus) realmObjectProxy;
        }

        Table table = realm.getTable(RealmSyncStatus.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
        builder.addString(columnInfo.idColumn, newObject.realmGet$id());
        builder.addDate(columnInfo.lastSyncAttemptDateColumn, newObject.realmGet$lastSyncAttemptDate());
        builder.addString(columnInfo.deltaTokenColumn, newObject.realmGet$deltaToken());
        builder.addBoolean(columnInfo.wasLastSyncSuccessfulColumn, newObject.realmGet$wasLastSyncSuccessful());
        builder.addDate(columnInfo.lastSuccessfulSyncDateColumn, newObject.realmGet$lastSuccessfulSyncDate());
        builder.addString(columnInfo.lastErrorColumn, newObject.realmGet$lastError());
        builder.addInteger(columnInfo.syncErrorCodeColumn, newObject.realmGet$syncErrorCode());

        // Create the underlying object and cache it.
        Row row = builder.createNewObject();
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes the object straight into the table without creating a proxy and returns the new row
     * index. An object already managed by this Realm just reports its own index. An id already
     * present in the table raises a duplicate-primary-key exception. Null field values are not
     * written, so those columns keep the value the new row was created with.
     */
    public static long insert(Realm realm, RealmSyncStatus object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(RealmSyncStatus.class);
        long tableNativePtr = table.getNativePtr();
        RealmSyncStatusColumnInfo columnInfo = (RealmSyncStatusColumnInfo) realm.getSchema().getColumnInfo(RealmSyncStatus.class);
        long pkColumnIndex = columnInfo.idColumn;
        String primaryKeyValue = object.realmGet$id();
        long rowIndex = Table.NO_MATCH;
        // A null id skips the lookup, so a row with a null primary key is requested from
        // createRowWithPrimaryKey.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the fields are written, so callers that share this cache can map the
        // object to its row.
        cache.put(object, rowIndex);
        Date realmGet$lastSyncAttemptDate = object.realmGet$lastSyncAttemptDate();
        if (realmGet$lastSyncAttemptDate != null) {
            // The final false on each native setter marks the write as explicit rather than a
            // default. Dates are stored as milliseconds from getTime().
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, realmGet$lastSyncAttemptDate.getTime(), false);
        }
        String realmGet$deltaToken = object.realmGet$deltaToken();
        if (realmGet$deltaToken != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, realmGet$deltaToken, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.wasLastSyncSuccessfulColumn, rowIndex, object.realmGet$wasLastSyncSuccessful(), false);
        Date realmGet$lastSuccessfulSyncDate = object.realmGet$lastSuccessfulSyncDate();
        if (realmGet$lastSuccessfulSyncDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, realmGet$lastSuccessfulSyncDate.getTime(), false);
        }
        String realmGet$lastError = object.realmGet$lastError();
        if (realmGet$lastError != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, realmGet$lastError, false);
        }
        Number realmGet$syncErrorCode = object.realmGet$syncErrorCode();
        if (realmGet$syncErrorCode != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, realmGet$syncErrorCode.longValue(), false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert for one table. Table, pointer and column info are resolved once for the
     * whole batch. Objects already in the cache are skipped, so an object repeated in the iterator
     * is written once. Objects managed by this Realm only have their existing index recorded.
     * Every other object follows the same steps as the single insert, including the duplicate-key
     * exception.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(RealmSyncStatus.class);
        long tableNativePtr = table.getNativePtr();
        RealmSyncStatusColumnInfo columnInfo = (RealmSyncStatusColumnInfo) realm.getSchema().getColumnInfo(RealmSyncStatus.class);
        long pkColumnIndex = columnInfo.idColumn;
        RealmSyncStatus object = null;
        while (objects.hasNext()) {
            object = (RealmSyncStatus) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // No write happens for an already managed object. The cache entry is enough
                    // for later lookups in the same batch.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = object.realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Date realmGet$lastSyncAttemptDate = object.realmGet$lastSyncAttemptDate();
                if (realmGet$lastSyncAttemptDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, realmGet$lastSyncAttemptDate.getTime(), false);
                }
                String realmGet$deltaToken = object.realmGet$deltaToken();
                if (realmGet$deltaToken != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, realmGet$deltaToken, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.wasLastSyncSuccessfulColumn, rowIndex, object.realmGet$wasLastSyncSuccessful(), false);
                Date realmGet$lastSuccessfulSyncDate = object.realmGet$lastSuccessfulSyncDate();
                if (realmGet$lastSuccessfulSyncDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, realmGet$lastSuccessfulSyncDate.getTime(), false);
                }
                String realmGet$lastError = object.realmGet$lastError();
                if (realmGet$lastError != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, realmGet$lastError, false);
                }
                Number realmGet$syncErrorCode = object.realmGet$syncErrorCode();
                if (realmGet$syncErrorCode != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, realmGet$syncErrorCode.longValue(), false);
                }
            }
        }
    }

    /**
     * Like insert, but a matching id reuses that row instead of throwing. Every nullable field is
     * written, with nulls stored explicitly. For example, if an existing row has lastError
     * "timeout" and the incoming object has null, the column becomes null. Insert would have left
     * "timeout" in place.
     */
    public static long insertOrUpdate(Realm realm, RealmSyncStatus object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(RealmSyncStatus.class);
        long tableNativePtr = table.getNativePtr();
        RealmSyncStatusColumnInfo columnInfo = (RealmSyncStatusColumnInfo) realm.getSchema().getColumnInfo(RealmSyncStatus.class);
        long pkColumnIndex = columnInfo.idColumn;
        String primaryKeyValue = object.realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached whether the row was found or newly created, so batch callers see one index per
        // object.
        cache.put(object, rowIndex);
        Date realmGet$lastSyncAttemptDate = object.realmGet$lastSyncAttemptDate();
        if (realmGet$lastSyncAttemptDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, realmGet$lastSyncAttemptDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, false);
        }
        String realmGet$deltaToken = object.realmGet$deltaToken();
        if (realmGet$deltaToken != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, realmGet$deltaToken, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.wasLastSyncSuccessfulColumn, rowIndex, object.realmGet$wasLastSyncSuccessful(), false);
        Date realmGet$lastSuccessfulSyncDate = object.realmGet$lastSuccessfulSyncDate();
        if (realmGet$lastSuccessfulSyncDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, realmGet$lastSuccessfulSyncDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, false);
        }
        String realmGet$lastError = object.realmGet$lastError();
        if (realmGet$lastError != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, realmGet$lastError, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, false);
        }
        Number realmGet$syncErrorCode = object.realmGet$syncErrorCode();
        if (realmGet$syncErrorCode != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, realmGet$syncErrorCode.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. Objects already in the cache are skipped. Objects managed by
     * this Realm have only their index recorded. Every other object is created or overwritten by
     * id, with nulls written explicitly.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(RealmSyncStatus.class);
        long tableNativePtr = table.getNativePtr();
        RealmSyncStatusColumnInfo columnInfo = (RealmSyncStatusColumnInfo) realm.getSchema().getColumnInfo(RealmSyncStatus.class);
        long pkColumnIndex = columnInfo.idColumn;
        RealmSyncStatus object = null;
        while (objects.hasNext()) {
            object = (RealmSyncStatus) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = object.realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Date realmGet$lastSyncAttemptDate = object.realmGet$lastSyncAttemptDate();
                if (realmGet$lastSyncAttemptDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, realmGet$lastSyncAttemptDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.lastSyncAttemptDateColumn, rowIndex, false);
                }
                String realmGet$deltaToken = object.realmGet$deltaToken();
                if (realmGet$deltaToken != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, realmGet$deltaToken, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.deltaTokenColumn, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.wasLastSyncSuccessfulColumn, rowIndex, object.realmGet$wasLastSyncSuccessful(), false);
                Date realmGet$lastSuccessfulSyncDate = object.realmGet$lastSuccessfulSyncDate();
                if (realmGet$lastSuccessfulSyncDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, realmGet$lastSuccessfulSyncDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.lastSuccessfulSyncDateColumn, rowIndex, false);
                }
                String realmGet$lastError = object.realmGet$lastError();
                if (realmGet$lastError != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, realmGet$lastError, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.lastErrorColumn, rowIndex, false);
                }
                Number realmGet$syncErrorCode = object.realmGet$syncErrorCode();
                if (realmGet$syncErrorCode != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, realmGet$syncErrorCode.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.syncErrorCodeColumn, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy that no longer reads from the Realm. A null input, or a depth
     * beyond maxDepth, returns null. The cache records the shallowest depth at which each source
     * has been copied. A later visit at the same or greater depth reuses that copy. A shallower
     * visit refills it and lowers minDepth. For example, a copy first made at depth 2 and reached
     * again at depth 1 is refilled and its minDepth becomes 1.
     */
    public static RealmSyncStatus createDetachedCopy(RealmSyncStatus realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        RealmSyncStatus unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new RealmSyncStatus();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            if (currentDepth >= cachedObject.minDepth) {
                return (RealmSyncStatus)cachedObject.object;
            }
            unmanagedObject = (RealmSyncStatus) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // The unmanaged model's own setter is used here, so the id can be set freely even though
        // the managed setter rejects changes.
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$lastSyncAttemptDate(realmObject.realmGet$lastSyncAttemptDate());
        unmanagedObject.realmSet$deltaToken(realmObject.realmGet$deltaToken());
        unmanagedObject.realmSet$wasLastSyncSuccessful(realmObject.realmGet$wasLastSyncSuccessful());
        unmanagedObject.realmSet$lastSuccessfulSyncDate(realmObject.realmGet$lastSuccessfulSyncDate());
        unmanagedObject.realmSet$lastError(realmObject.realmGet$lastError());
        unmanagedObject.realmSet$syncErrorCode(realmObject.realmGet$syncErrorCode());
        return unmanagedObject;
    }

    /**
     * Writes all seven values from newObject onto the row that copyOrUpdate found by id, through
     * updateExistingObject on the builder. It returns the proxy that was passed in. The id written
     * is the same key that located the row, so the primary key does not change.
     */
    static RealmSyncStatus update(Realm realm, RealmSyncStatusColumnInfo columnInfo, RealmSyncStatus realmObject, RealmSyncStatus newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(RealmSyncStatus.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
        builder.addString(columnInfo.idColumn, newObject.realmGet$id());
        builder.addDate(columnInfo.lastSyncAttemptDateColumn, newObject.realmGet$lastSyncAttemptDate());
        builder.addString(columnInfo.deltaTokenColumn, newObject.realmGet$deltaToken());
        builder.addBoolean(columnInfo.wasLastSyncSuccessfulColumn, newObject.realmGet$wasLastSyncSuccessful());
        builder.addDate(columnInfo.lastSuccessfulSyncDateColumn, newObject.realmGet$lastSuccessfulSyncDate());
        builder.addString(columnInfo.lastErrorColumn, newObject.realmGet$lastError());
        builder.addInteger(columnInfo.syncErrorCodeColumn, newObject.realmGet$syncErrorCode());
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Returns "Invalid object" once the row or its Realm can no longer be read. Otherwise it lists
     * every field in schema order, for example RealmSyncStatus =
     * proxy[{id:a},{lastSyncAttemptDate:...},...,{syncErrorCode:null}].
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmSyncStatus = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastSyncAttemptDate:");
        stringBuilder.append(realmGet$lastSyncAttemptDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deltaToken:");
        // Nullable fields print the literal text null when empty.
        stringBuilder.append(realmGet$deltaToken() != null ? realmGet$deltaToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{wasLastSyncSuccessful:");
        stringBuilder.append(realmGet$wasLastSyncSuccessful());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastSuccessfulSyncDate:");
        stringBuilder.append(realmGet$lastSuccessfulSyncDate() != null ? realmGet$lastSuccessfulSyncDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastError:");
        stringBuilder.append(realmGet$lastError() != null ? realmGet$lastError() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncErrorCode:");
        stringBuilder.append(realmGet$syncErrorCode() != null ? realmGet$syncErrorCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives Realm internals access to the injected state. The value is null before
     * realm$injectObjectContext has run.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the row's identity: Realm path, table name and row index, combined with the usual
     * 17/31 scheme. The long index is folded by XOR-ing its high and low 32 bits, so index 5
     * contributes 5. Two proxies on the same row therefore hash alike, matching equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a plain unmanaged RealmSyncStatus is never equal to a proxy,
        // even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy aRealmSyncStatus = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSyncStatusRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRealmSyncStatus.proxyState.getRealm$realm().getPath();
        // Two proxies are equal only if they share the Realm path, the table name and the row
        // index. Field contents are never compared.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRealmSyncStatus.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.getRow$realm().getIndex() == aRealmSyncStatus.proxyState.getRow$realm().getIndex();
    }
}
