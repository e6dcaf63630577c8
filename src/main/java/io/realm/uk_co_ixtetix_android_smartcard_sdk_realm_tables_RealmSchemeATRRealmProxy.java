/*
 * Backs the RealmSchemeATR model with a Realm row: its three fields, historicBytes, weighting and
 * schemeId, are read and written through column indices held by the nested column-info class.
 * Static helpers build the expected schema, create objects from a JSON object or a JSON stream,
 * copy unmanaged objects into a Realm, bulk-insert them, and make detached unmanaged copies. A
 * proxy takes its realm, row and column info from a thread-local context, which createProxyForRow
 * fills before construction and clears afterwards. Equality and hashing follow the underlying row,
 * not the field values.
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
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixtetix.android.smartcard.sdk.realm.tables.RealmSchemeATR;

public class uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy extends RealmSchemeATR
    implements RealmObjectProxy, uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface {

    /**
     * Maps each of the three field names to its column index in the open Realm's RealmSchemeATR
     * table, so the accessors read positions from the live schema rather than fixing them in code.
     */
    static final class RealmSchemeATRColumnInfo extends ColumnInfo {
        long historicBytesIndex;
        long weightingIndex;
        long schemeIdIndex;
        /**
         * Highest column index in the table schema; copy passes it to OsObjectBuilder to size the
         * row being built.
         */
        long maxColumnIndex;

        RealmSchemeATRColumnInfo(OsSchemaInfo schemaInfo) {
            // Capacity for three columns, one per persisted field.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RealmSchemeATR");
            this.historicBytesIndex = addColumnDetails("historicBytes", "historicBytes", objectSchemaInfo);
            this.weightingIndex = addColumnDetails("weighting", "weighting", objectSchemaInfo);
            this.schemeIdIndex = addColumnDetails("schemeId", "schemeId", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean); mutable goes to the base class, and the indices
         * are filled by the two-argument copy below.
         */
        RealmSchemeATRColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new RealmSchemeATRColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmSchemeATRColumnInfo src = (RealmSchemeATRColumnInfo) rawSrc;
            final RealmSchemeATRColumnInfo dst = (RealmSchemeATRColumnInfo) rawDst;
            dst.historicBytesIndex = src.historicBytesIndex;
            dst.weightingIndex = src.weightingIndex;
            dst.schemeIdIndex = src.schemeIdIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo returns this same instance each
     * time.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both stay null until realm$injectObjectContext runs, and every accessor dereferences
     * proxyState, so accessors must not be called before injection.
     */
    private RealmSchemeATRColumnInfo columnInfo;
    private ProxyState<RealmSchemeATR> proxyState;

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have filled it
     * from the thread-local context that createProxyForRow sets before calling this constructor.
     * Marking construction finished makes later setter calls write through, instead of being
     * treated as default-value assignments.
     */
    uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once injected, so a second call keeps the existing realm, row and column
        // info instead of rereading the thread-local context, which may have been cleared by then.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context holds this model's column info, which createProxyForRow
        // supplies from the schema.
        this.columnInfo = (RealmSchemeATRColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<RealmSchemeATR>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$historicBytes() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.historicBytesIndex);
    }

    public void realmSet$historicBytes(String value) {
        // While the proxy is under construction, assignments come from field initializers. They
        // are dropped when the context does not accept defaults, as with proxies made by
        // createProxyForRow, so stored row data is not overwritten. When defaults are accepted,
        // the write is flagged as a default value. Null is rejected on both paths because the
        // column is non-nullable.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'historicBytes' to null.");
            }
            row.getTable().setString(columnInfo.historicBytesIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'historicBytes' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.historicBytesIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$weighting() {
        proxyState.getRealm$realm().checkIfValid();
        // Narrows the stored long back to int; values written by realmSet$weighting start as int,
        // so they round-trip unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.weightingIndex);
    }

    public void realmSet$weighting(int value) {
        // Same construction rule as realmSet$historicBytes, without the null check since an int
        // cannot be null.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.weightingIndex, row.getIndex(), (long) value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.weightingIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public String realmGet$schemeId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.schemeIdIndex);
    }

    public void realmSet$schemeId(String value) {
        // Mirrors realmSet$historicBytes for the schemeId column, including the rejection of null.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'schemeId' to null.");
            }
            row.getTable().setString(columnInfo.schemeIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'schemeId' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.schemeIdIndex, value);
    }

    /**
     * Declares 3 persisted properties and no computed ones: two strings and an integer, none a
     * primary key or indexed, all required, which matches the null checks in the setters.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmSchemeATR", 3, 0);
        builder.addPersistedProperty("historicBytes", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("weighting", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("schemeId", RealmFieldType.STRING, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column indices against the supplied schema; the accessors and copy work from
     * the result.
     */
    public static RealmSchemeATRColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmSchemeATRColumnInfo(schemaInfo);
    }

    /**
     * Creates the managed object first with defaults accepted, then overwrites only the keys
     * present in json. For example, {"weighting": 5} sets weighting to 5 and leaves the other two
     * fields as they were after creation. A JSON null for any of the three fields ends in
     * IllegalArgumentException: directly for weighting, and through the proxy setter for the two
     * strings. It creates a row, so it needs an open write transaction.
     */
    public static RealmSchemeATR createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        RealmSchemeATR obj = realm.createObjectInternal(RealmSchemeATR.class, true, Collections.<String> emptyList());
        if (json.has("historicBytes")) {
            if (json.isNull("historicBytes")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$historicBytes(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$historicBytes((String) json.getString("historicBytes"));
            }
        }
        if (json.has("weighting")) {
            if (json.isNull("weighting")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'weighting' to null.");
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$weighting((int) json.getInt("weighting"));
            }
        }
        if (json.has("schemeId")) {
            if (json.isNull("schemeId")) {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$schemeId(null);
            } else {
                ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$schemeId((String) json.getString("schemeId"));
            }
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static RealmSchemeATR createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        RealmSchemeATR obj = new RealmSchemeATR();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("historicBytes")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$historicBytes(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$historicBytes((String) reader.nextString());
                }
            } else if (name.equals("weighting")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'weighting' to null.");
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$weighting((int) reader.nextInt());
                }
            } else if (name.equals("schemeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$schemeId(null);
                } else {
                    ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) obj).realmSet$schemeId((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    /**
     * Primes the thread-local context with the row and acceptDefaultValue false, so field
     * initializers run by the constructor do not overwrite stored values. Clearing the context
     * afterwards stops the next proxy construction from picking up this row.
     */
    private static uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy createProxyForRow(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(RealmSchemeATR.class), false, Collections.<String> emptyList());
        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy obj = new uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns the object unchanged when it is already managed by a Realm at the same path. A
     * managed object from another thread's Realm throws before the paths are compared. Otherwise a
     * copy already recorded in cache is reused, and only unseen objects reach copy.
     */
    public static RealmSchemeATR copyOrUpdate(Realm realm, RealmSchemeATRColumnInfo columnInfo, RealmSchemeATR object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy)proxy).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RealmSchemeATR) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Writes all three field values into one new row through OsObjectBuilder and wraps the row in
     * a proxy. It records the source-to-proxy mapping, so copying the same source object again
     * returns this proxy instead of adding a second row.
     */
    public static RealmSchemeATR copy(Realm realm, RealmSchemeATRColumnInfo columnInfo, RealmSchemeATR newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RealmSchemeATR) cachedRealmObject;
        } else {
            Table table = realm.getTable(RealmSchemeATR.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

            // Add all non-"object reference" fields
            builder.addString(columnInfo.historicBytesIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) newObject).realmGet$historicBytes());
            builder.addInteger(columnInfo.weightingIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) newObject).realmGet$weighting());
            builder.addString(columnInfo.schemeIdIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) newObject).realmGet$schemeId());

            // Create the underlying object and cache it
            Row row = builder.createNewObject();
            uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy realmObjectCopy = createProxyForRow(realm, row);
            cache.put(newObject, realmObjectCopy);

            return realmObjectCopy;
        }
    }

    /**
     * An object already managed by a Realm at the same path is not rewritten; its existing row
     * index is returned. Otherwise a new row is created and cached before its fields are set. A
     * null string is skipped, leaving that column as it was when the row was created.
     */
    public static long insert(Realm realm, RealmSchemeATR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(RealmSchemeATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchemeATRColumnInfo columnInfo = (RealmSchemeATRColumnInfo) realm.getSchema().getColumnInfo(RealmSchemeATR.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$historicBytes = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$historicBytes();
        if (realmGet$historicBytes != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, realmGet$historicBytes, false);
        }
        // weighting is a primitive and is written unconditionally; the trailing false marks none
        // of these writes as default values.
        Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$weighting(), false);
        String realmGet$schemeId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$schemeId();
        if (realmGet$schemeId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, realmGet$schemeId, false);
        }
        return rowIndex;
    }

    /**
     * Resolves the table and column indices once for the whole batch. Objects already in cache are
     * skipped, including duplicates later in the iterator. Managed objects from the same Realm are
     * recorded with their existing row index and not rewritten.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(RealmSchemeATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchemeATRColumnInfo columnInfo = (RealmSchemeATRColumnInfo) realm.getSchema().getColumnInfo(RealmSchemeATR.class);
        while (objects.hasNext()) {
            RealmModel object = objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$historicBytes = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$historicBytes();
                if (realmGet$historicBytes != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, realmGet$historicBytes, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$weighting(), false);
                String realmGet$schemeId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$schemeId();
                if (realmGet$schemeId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, realmGet$schemeId, false);
                }
            }
        }
    }

    /**
     * Same flow as insert, except that a null string is written as an explicit null. With no
     * primary key in the schema, each object not already managed at this path still gets a new row
     * rather than updating an existing one.
     */
    public static long insertOrUpdate(Realm realm, RealmSchemeATR object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(RealmSchemeATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchemeATRColumnInfo columnInfo = (RealmSchemeATRColumnInfo) realm.getSchema().getColumnInfo(RealmSchemeATR.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$historicBytes = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$historicBytes();
        if (realmGet$historicBytes != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, realmGet$historicBytes, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$weighting(), false);
        String realmGet$schemeId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$schemeId();
        if (realmGet$schemeId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, realmGet$schemeId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, with the same cache skipping and same-Realm handling as the
     * batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(RealmSchemeATR.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchemeATRColumnInfo columnInfo = (RealmSchemeATRColumnInfo) realm.getSchema().getColumnInfo(RealmSchemeATR.class);
        while (objects.hasNext()) {
            RealmModel object = objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$historicBytes = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$historicBytes();
                if (realmGet$historicBytes != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, realmGet$historicBytes, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.historicBytesIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.weightingIndex, rowIndex, ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$weighting(), false);
                String realmGet$schemeId = ((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) object).realmGet$schemeId();
                if (realmGet$schemeId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, realmGet$schemeId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.schemeIdIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Returns null when past maxDepth or when given null. The cache keeps one unmanaged copy per
     * source object, along with the shallowest depth it was seen at. If an object cached at depth
     * 2 is met again at depth 3, the cached copy is returned as is; if it is met at depth 1, its
     * minDepth becomes 1 and the fields are copied again.
     */
    public static RealmSchemeATR createDetachedCopy(RealmSchemeATR realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        RealmSchemeATR unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new RealmSchemeATR();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (RealmSchemeATR)cachedObject.object;
            }
            unmanagedObject = (RealmSchemeATR)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        unmanagedObject.realmSet$historicBytes(((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) realmObject).realmGet$historicBytes());
        unmanagedObject.realmSet$weighting(((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) realmObject).realmGet$weighting());
        unmanagedObject.realmSet$schemeId(((uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxyInterface) realmObject).realmGet$schemeId());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // Checked first so that the getters do not read from an invalid object. A valid object
        // prints like RealmSchemeATR = proxy[{historicBytes:A},{weighting:3},{schemeId:B}].
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmSchemeATR = proxy[");
        stringBuilder.append("{historicBytes:");
        stringBuilder.append(realmGet$historicBytes());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{weighting:");
        stringBuilder.append(realmGet$weighting());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{schemeId:");
        stringBuilder.append(realmGet$schemeId());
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
        // Hashes the row's identity (Realm path, table name, row index) rather than the field
        // values, matching equals, so two proxies on the same row hash alike even when created
        // separately.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of exactly this class can be equal; an unmanaged RealmSchemeATR with
        // the same field values is not.
        if (o == null || getClass() != o.getClass()) return false;

        uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy aRealmSchemeATR = (uk_co_ixtetix_android_smartcard_sdk_realm_tables_RealmSchemeATRRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRealmSchemeATR.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRealmSchemeATR.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equal when both proxies point at the same row index, in the same table, of a Realm at
        // the same path.
        return proxyState.getRow$realm().getIndex() == aRealmSchemeATR.proxyState.getRow$realm().getIndex();

    }

    /**
     * Returns the same name that the schema lookups above use.
     */
    public static String getSimpleClassName() {
        return "RealmSchemeATR";
    }

    /**
     * Exposes that name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "RealmSchemeATR";
    }
}
