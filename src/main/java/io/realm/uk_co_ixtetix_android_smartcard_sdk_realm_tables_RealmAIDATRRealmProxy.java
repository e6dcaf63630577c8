/*
 * Binds the RealmAIDATR model to a Realm table with three columns: a string primary key aid, a
 * required string atr and an integer weighting. Each instance is a proxy over one table row.
 * realm$injectObjectContext takes the realm, row and column positions from the per-thread object
 * context, and each getter and setter then reads or writes that row after validating the realm.
 * The static methods move data into the table: JSON object and stream import,
 * copyOrUpdate/copy/update through an OsObjectBuilder, and the insert/insertOrUpdate family
 * writing native cells directly, all keyed on aid. RealmAIDATRColumnInfo resolves the column
 * positions once per schema so all these paths share them.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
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
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR;

public class uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy extends uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR
    implements RealmObjectProxy, uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface {

    /**
     * Built once at class load and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column positions for this row's table, taken from the object context; every getter and
     * setter indexes the row with these.
     */
    private RealmAIDATRColumnInfo columnInfo;
    /**
     * Holds the realm, row and import options for this proxy; it is null until
     * realm$injectObjectContext runs, and that method uses the null to run only once.
     */
    private ProxyState<uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR> proxyState;

    /**
     * Marks construction finished so setters stop taking their under-construction branch;
     * proxyState must already be filled from the object context, which is why newProxyInstance and
     * the update paths set the context before calling new.
     */
    uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Makes injection idempotent: a second call keeps the first binding instead of rebinding
        // the proxy to whatever row the thread context holds now.
        if (this.proxyState != null) {
            return;
        }

        // The context is a per-thread slot that callers fill with objectContext.set just before
        // constructing a proxy and clear right after; reading it here is how the row and column
        // info reach the new object.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmAIDATRColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Copied so setters know, during construction, whether they may write default values;
        // newProxyInstance and the update paths pass false.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$aid() {
        // Validates the realm before touching the row, so a closed or invalid realm throws here
        // instead of reading the row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.aidIndex);
    }

    /**
     * Primary key setter: ignored while the proxy is being built and throwing on any later call,
     * so a stored aid is only ever set when its row is created.
     */
    public void realmSet$aid(String value) {
        if (proxyState.isUnderConstruction()) {
            // The primary key is fixed when the row is created, so nothing is set here.
            return;
        }
        // This is the primary key, and we need to protect it from changes!
        proxyState.getRealm$realm().checkIfValid();
        // Thrown for every value, even one equal to the current key.
        throw new RealmException("Primary key field 'aid' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    public String realmGet$atr() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.atrIndex);
    }

    public void realmSet$atr(String value) {
        // Under construction, the write goes to the table only when the context allows default
        // values; otherwise the value is dropped and the row keeps what it has.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // atr is required, so null is rejected in both branches; createOrUpdateUsingJsonObject
            // relies on this to reject a JSON null atr.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'atr' to null.");
            }
            // Writes through the table by row index with the final flag set to true, unlike the
            // plain row setter used after construction.
            row.getTable().setString(columnInfo.atrIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'atr' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.atrIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$weighting() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a long and the cast keeps its low 32 bits; values written through
        // realmSet$weighting are ints, so they read back unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.weightingIndex);
    }

    public void realmSet$weighting(int value) {
        // Same under-construction rule as realmSet$atr, but an int cannot be null, so there is no
        // null check.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.weightingIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.weightingIndex, value);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Table name RealmAIDATR with room for 3 persisted and 0 computed properties; the 3
        // matches the three properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmAIDATR", 3, 0);
        // Flags: primary key, indexed, required
        builder.addPersistedProperty("aid", RealmFieldType.STRING, true, true, true);
        // Flags false, false, true: not the primary key, not indexed, required, matching the
        // setters' refusal of null.
        builder.addPersistedProperty("atr", RealmFieldType.STRING, false, false, true);
        // A required integer column, matching the primitive int field.
        builder.addPersistedProperty("weighting", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Positions come from the schema passed in, so each schema gets its own column info.
     */
    public static RealmAIDATRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmAIDATRColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "RealmAIDATR";
    }

    public static final class ClassNameHelper {
        /**
         * Same string as getSimpleClassName and the name given to the schema builder.
         */
        public static final String INTERNAL_CLASS_NAME = "RealmAIDATR";
    }

    /**
     * Returns a managed object filled from json. With update true and a matching aid, the existing
     * row is wrapped and its fields overwritten; otherwise a new row is created with the JSON aid
     * as primary key. Only keys present in json are written, so a missing atr or weighting leaves
     * the row's current or default value.
     */
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR obj = null;
        if (update) {
            Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
            RealmAIDATRColumnInfo columnInfo = (RealmAIDATRColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
            long pkColumnKey = columnInfo.aidIndex;
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is also true for an absent key, so a missing aid skips the lookup
            // here and is then rejected by the has check below.
            if (!json.isNull("aid")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("aid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Passes false for default values because this wraps a row that already holds
                    // data; the finally clears the thread context even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class), false, Collections.<String> emptyList());
                    obj = new io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Checked only when no existing row was found; a present but null aid passes and is
            // handed to createObjectInternal as a null key.
            if (!json.has("aid")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'aid'.");
            }
            if (json.isNull("aid")) {
                obj = (io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy) realm.createObjectInternal(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class, null, true, excludeFields);
            } else {
                obj = (io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy) realm.createObjectInternal(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class, json.getString("aid"), true, excludeFields);
            }
        }

        // A JSON null atr reaches realmSet$atr(null), which throws because atr is required.
        if (json.has("atr")) {
            if (json.isNull("atr")) {
                obj.realmSet$atr(null);
            } else {
                obj.realmSet$atr(((String) json.getString("atr")));
            }
        }
        if (json.has("weighting")) {
            if (json.isNull("weighting")) {
                // weighting is a primitive int, so a JSON null is rejected here before any setter
                // is called.
                throw new IllegalArgumentException("Trying to set non-nullable field 'weighting' to null.");
            } else {
                obj.realmSet$weighting(((int) json.getInt("weighting")));
            }
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Fields are read into a plain unmanaged RealmAIDATR first and copied into the realm at
        // the end, so no row is created until the whole JSON object has been read.
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR obj = new uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR();
        reader.beginObject();
        boolean hasAid = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("aid")) {
                // skipValue consumes the null token so the reader has advanced before the setter
                // runs.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$aid(null);
                } else {
                    obj.realmSet$aid((String) reader.nextString());
                }
                // Set for a null aid too; only an absent aid key fails the check after the loop.
                hasAid = true;
            } else if (name.equals("atr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.realmSet$atr(null);
                } else {
                    obj.realmSet$atr((String) reader.nextString());
                }
            } else if (name.equals("weighting")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'weighting' to null.");
                } else {
                    obj.realmSet$weighting((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped, including nested objects or arrays, so extra JSON
                // fields do not stop the import.
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!hasAid) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'aid'.");
        }
        // The unmanaged object is copied in by copyToRealm, which returns the managed version.
        return realm.copyToRealm(obj);
    }

    /**
     * Builds a proxy over an existing row: the context is set, the constructor reads it, and the
     * context is cleared so no later construction on this thread picks up this row.
     */
    private static io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Default values are not accepted, so no unexpected objects get created.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class), false, Collections.<String>emptyList());
        io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy proxyObject = new io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Returns a managed version of object. A proxy already managed by a realm at the same path is
     * returned as is, and one from another thread is refused. Otherwise cache, keyed by the source
     * object, stops the same object being copied twice in one operation. With update true, a row
     * with the same aid is wrapped and overwritten by update; if none exists, or update is false,
     * copy creates a new row.
     */
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR copyOrUpdate(Realm realm, RealmAIDATRColumnInfo columnInfo, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy) cachedRealmObject).realmGet$proxyState().getRealm$realm();
                // Thread ids are compared before paths, so a cross-thread object fails even when
                // it belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // Same path means already managed here, so nothing is copied; a managed object
                // from a different realm file falls through and is copied like an unmanaged one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR) cachedRealmObject;
        } else {
            io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
                // Looks up the row by the source's aid; NO_MATCH turns canUpdate off so copy
                // creates a new row.
                long rowIndex = table.findFirstString(columnInfo.aidIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) object).realmGet$aid());
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                        realmObject = new io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy();
                        // Cached before update runs, so later references to the same source object
                        // in this operation reuse this proxy.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row from newObject through an OsObjectBuilder sized by maxIndex, wraps it with
     * newProxyInstance and records it in cache. A second call with the same source returns the
     * first proxy instead of adding another row.
     */
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR copy(Realm realm, RealmAIDATRColumnInfo columnInfo, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR) cachedRealmObject;
        } else {
            uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface realmObjectSource = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) newObject;

            Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
            // flags go to the builder so the caller's import options apply to this row.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxIndex, flags);

            builder.addString(columnInfo.aidIndex, realmObjectSource.realmGet$aid());
            builder.addString(columnInfo.atrIndex, realmObjectSource.realmGet$atr());
            builder.addInteger(columnInfo.weightingIndex, realmObjectSource.realmGet$weighting());

            // createNewObject writes the three values collected above in one step and returns the
            // new row.
            io.realm.uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy realmObject = newProxyInstance(realm, builder.createNewObject());
            cache.put(newObject, realmObject);
            return realmObject;
        }
    }

    /**
     * Writes object into the table through native setters without building a proxy, and returns
     * its row index. An object already managed by a realm at this path is not written again; its
     * existing index is returned. A new aid gets a new row, while an aid already present throws a
     * duplicate key error, so this method does not overwrite. A null aid skips the lookup and goes
     * straight to row creation.
     */
    public static long insert(Realm realm, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmAIDATRColumnInfo columnInfo = (RealmAIDATRColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long pkColumnKey = columnInfo.aidIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) object).realmGet$aid();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            // Throws; the lines below run only for a freshly created row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$atr = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$atr();
        // A null atr leaves the new row's cell as created instead of writing null.
        if (realmGet$atr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.atrIndex, rowIndex, realmGet$atr, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$weighting(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, column info and native pointer are fetched once for the
     * whole iterator. cache doubles as a visited set, so an object that appears twice is written
     * once, and objects already managed at this path are only recorded with their row index.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmAIDATRColumnInfo columnInfo = (RealmAIDATRColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long pkColumnKey = columnInfo.aidIndex;
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR object = null;
        while (objects.hasNext()) {
            object = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) object).realmGet$aid();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    // A duplicate aid throws mid-batch; rows already created for earlier objects
                    // in the iterator are not undone here.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$atr = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$atr();
                if (realmGet$atr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.atrIndex, rowIndex, realmGet$atr, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$weighting(), false);
            }
        }
    }

    /**
     * Like insert, but a matching aid reuses that row and every column is rewritten, so the stored
     * row ends up mirroring object. Example: if row 4 already holds aid X, insert throws, while
     * this writes atr and weighting into row 4 and returns 4.
     */
    public static long insertOrUpdate(Realm realm, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmAIDATRColumnInfo columnInfo = (RealmAIDATRColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long pkColumnKey = columnInfo.aidIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) object).realmGet$aid();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$atr = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$atr();
        if (realmGet$atr != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.atrIndex, rowIndex, realmGet$atr, false);
        } else {
            // Unlike insert, a null atr is written as null, so an update clears the old value
            // instead of keeping it.
            Table.nativeSetNull(tableNativePtr, columnInfo.atrIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$weighting(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same per-object rules, using cache as a visited set
     * across the iterator.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmAIDATRColumnInfo columnInfo = (RealmAIDATRColumnInfo) realm.getSchema().getColumnInfo(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        long pkColumnKey = columnInfo.aidIndex;
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR object = null;
        while (objects.hasNext()) {
            object = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) object).realmGet$aid();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$atr = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$atr();
                if (realmGet$atr != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.atrIndex, rowIndex, realmGet$atr, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.atrIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface)object).realmGet$weighting(), false);
            }
        }
    }

    /**
     * Copies a managed object into a new unmanaged RealmAIDATR. cache maps each source to its copy
     * and the shallowest depth it was seen at, so repeated sources share one copy. A depth beyond
     * maxDepth yields null, e.g. currentDepth 3 with maxDepth 2.
     */
    public static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR createDetachedCopy(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR();
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: an object cached at minDepth 1 and met again at depth 2 returns the
                // cached copy; met at depth 0, the same copy is refilled and minDepth drops to 0.
                return (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR)cachedObject.object;
            }
            unmanagedObject = (uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface unmanagedCopy = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) unmanagedObject;
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface realmSource = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) realmObject;

        // Deep copy of aid
        unmanagedCopy.realmSet$aid(realmSource.realmGet$aid());

        // Deep copy of atr
        unmanagedCopy.realmSet$atr(realmSource.realmGet$atr());

        // Deep copy of weighting
        unmanagedCopy.realmSet$weighting(realmSource.realmGet$weighting());


        return unmanagedObject;
    }

    /**
     * Overwrites the row wrapped by realmObject with newObject's values, including aid, which
     * equals the stored key because copyOrUpdate found the row by it. realmObject is returned as
     * is since it already wraps that row.
     */
    static uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR update(Realm realm, RealmAIDATRColumnInfo columnInfo, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR realmObject, uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface realmObjectSource = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxyInterface) newObject;
        Table table = realm.getTable(uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmAIDATR.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxIndex, flags);

        builder.addString(columnInfo.aidIndex, realmObjectSource.realmGet$aid());
        builder.addString(columnInfo.atrIndex, realmObjectSource.realmGet$atr());
        builder.addInteger(columnInfo.weightingIndex, realmObjectSource.realmGet$weighting());

        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Checked first so the getters below are never reached on an invalid object.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmAIDATR = proxy[");
        stringBuilder.append("{aid:");
        // Example output: RealmAIDATR = proxy[{aid:X},{atr:Y},{weighting:2}].
        stringBuilder.append(realmGet$aid() != null ? realmGet$aid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{atr:");
        stringBuilder.append(realmGet$atr());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{weighting:");
        stringBuilder.append(realmGet$weighting());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Built from realm path, table name and row index, the same three values equals compares,
        // so equal proxies hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XORing its high half into its low half; for a
        // small index such as 5 the high half is 0, so this adds just 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of this exact class can be equal; an unmanaged RealmAIDATR never
        // equals a proxy, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy aRealmAIDATR = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmAIDATRRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRealmAIDATR.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRealmAIDATR.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Identity is the row position, not the field values: two proxies on the same row of the
        // same table and file are equal.
        if (proxyState.getRow$realm().getIndex() != aRealmAIDATR.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Column positions of the three properties in one schema, plus the highest column index, which
     * sizes each OsObjectBuilder.
     */
    static final class RealmAIDATRColumnInfo extends ColumnInfo {
        long aidIndex;
        long atrIndex;
        long weightingIndex;
        long maxIndex;

        RealmAIDATRColumnInfo(OsSchemaInfo schemaInfo) {
            // 3 is the number of columns registered below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RealmAIDATR");
            // Field name and column name are both aid; the returned value is the column position
            // used throughout this class.
            this.aidIndex = addColumnDetails("aid", "aid", objectSchemaInfo);
            this.atrIndex = addColumnDetails("atr", "atr", objectSchemaInfo);
            this.weightingIndex = addColumnDetails("weighting", "weighting", objectSchemaInfo);
            this.maxIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor behind copy(boolean); mutable is passed to ColumnInfo unchanged.
         */
        RealmAIDATRColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new RealmAIDATRColumnInfo(this, mutable);
        }

        /**
         * All four positions, maxIndex included, are copied so the copy indexes the same columns
         * as its source.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmAIDATRColumnInfo src = (RealmAIDATRColumnInfo) rawSrc;
            final RealmAIDATRColumnInfo dst = (RealmAIDATRColumnInfo) rawDst;
            dst.aidIndex = src.aidIndex;
            dst.atrIndex = src.atrIndex;
            dst.weightingIndex = src.weightingIndex;
            dst.maxIndex = src.maxIndex;
        }
    }
}
