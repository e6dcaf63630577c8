/*
 * Stand-in for the Draretra client's native sync (see stubs/native): it sends every row of the
 * device's database to the sync server at serverURL, then replaces each table the server sends
 * back with the server's rows. The device's database is read and written through
 * com.draretra.internal, as the native client does. cancel stops a sync between its stages.
 */
package standin;

import com.draretra.DraretraClient;
import com.draretra.DraretraException;
import com.draretra.SyncProgressListener;
import com.draretra.internal.DraretraDatabase;
import com.draretra.internal.DraretraDatabaseHolder;
import com.draretra.internal.DraretraStatement;
import com.draretra.internal.DraretraStatementHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DraretraNative {
    private static final AtomicInteger NEXT_SYNC = new AtomicInteger();
    private static final Set<Integer> CANCELLED = ConcurrentHashMap.newKeySet();

    public static void cancel(int syncId) {
        CANCELLED.add(syncId);
    }

    public static void sync3(String dbFile, String bucket, String serverURL, String dbToSync, String serverToken, String user,
                             String password, String tempDir, String quarantineToken, DraretraClient.SyncDetails details,
                             SyncProgressListener listener) {
        int syncId = NEXT_SYNC.incrementAndGet();
        if (details != null) {
            details.syncId = syncId;
        }
        progress(listener, SyncProgressListener.PHASE_PREPARING, 0, 0);
        DraretraDatabaseHolder holder = new DraretraDatabaseHolder();
        check(holder.db, DraretraDatabase.open_v2(dbFile, holder, DraretraDatabase.SQLITE_OPEN_READWRITE));
        try {
            JSONObject tables = new JSONObject();
            for (String table : tables(holder.db)) {
                tables.put(table, readRows(holder.db, "SELECT * FROM " + table));
            }
            stopIfCancelled(syncId);
            JSONObject request = new JSONObject().put("database", dbToSync).put("scheme", serverToken)
                    .put("user", user).put("password", password).put("tables", tables);
            progress(listener, SyncProgressListener.PHASE_UPLOADING, 25, 0);
            String response = post(serverURL + "/sync", request.toString());
            progress(listener, SyncProgressListener.PHASE_DOWNLOADING, 75, response.length());
            stopIfCancelled(syncId);
            JSONObject server = new JSONObject(response).getJSONObject("tables");
            progress(listener, SyncProgressListener.PHASE_APPLYING, 90, response.length());
            exec(holder.db, "BEGIN TRANSACTION");
            for (Iterator<String> it = server.keys(); it.hasNext(); ) {
                String table = it.next();
                exec(holder.db, "DELETE FROM " + table);
                JSONArray rows = server.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    insert(holder.db, table, rows.getJSONObject(i));
                }
            }
            exec(holder.db, "COMMIT");
            progress(listener, SyncProgressListener.PHASE_APPLYING, 100, response.length());
        } catch (DraretraException e) {
            throw e;
        } catch (Exception e) {
            throw new DraretraException("1:" + e.getMessage() + "|" + e);
        } finally {
            CANCELLED.remove(syncId);
            DraretraDatabase.close(holder.db);
        }
    }

    private static void progress(SyncProgressListener listener, int phase, int percent, long received) {
        if (listener != null) {
            listener.onSyncProgress(phase, percent, received, received);
        }
    }

    private static void stopIfCancelled(int syncId) {
        if (CANCELLED.contains(syncId)) {
            throw new DraretraException("9:Sync cancelled|the sync was cancelled before it finished");
        }
    }

    private static void check(DraretraDatabase db, int rc) {
        if (rc != DraretraDatabase.SQLITE_OK && rc != DraretraDatabase.SQLITE_ROW && rc != DraretraDatabase.SQLITE_DONE) {
            throw new DraretraException(rc + ":Local database error|" + DraretraDatabase.errmsg(db));
        }
    }

    private static DraretraStatement prepare(DraretraDatabase db, String sql) {
        DraretraStatementHolder holder = new DraretraStatementHolder();
        check(db, DraretraDatabase.prepare_v2(db, sql, holder));
        return holder.stmt;
    }

    private static void exec(DraretraDatabase db, String sql) {
        DraretraStatement statement = prepare(db, sql);
        check(db, DraretraStatement.step(statement));
        DraretraStatement.finalize(statement);
    }

    /** The device's own tables, not SQLite's or Android's. */
    private static List<String> tables(DraretraDatabase db) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray rows = readRows(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
                + " AND name <> 'android_metadata'");
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static JSONArray readRows(DraretraDatabase db, String sql) throws Exception {
        JSONArray rows = new JSONArray();
        DraretraStatement statement = prepare(db, sql);
        int rc;
        while ((rc = DraretraStatement.step(statement)) == DraretraDatabase.SQLITE_ROW) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < DraretraStatement.column_count(statement); i++) {
                String name = DraretraStatement.column_name(statement, i);
                switch (DraretraStatement.column_type(statement, i)) {
                    case DraretraDatabase.SQLITE_INTEGER:
                        row.put(name, DraretraStatement.column_int64(statement, i));
                        break;
                    case DraretraDatabase.SQLITE_FLOAT:
                        row.put(name, DraretraStatement.column_double(statement, i));
                        break;
                    case DraretraDatabase.SQLITE_TEXT:
                        row.put(name, DraretraStatement.column_text(statement, i));
                        break;
                    case DraretraDatabase.SQLITE_BLOB:
                        java.nio.ByteBuffer blob = DraretraStatement.column_blob(statement, i);
                        byte[] bytes = new byte[blob.remaining()];
                        blob.get(bytes);
                        row.put(name, SyncRows.encode(bytes));
                        break;
                    default:
                        row.put(name, JSONObject.NULL);
                }
            }
            rows.put(row);
        }
        check(db, rc);
        DraretraStatement.finalize(statement);
        return rows;
    }

    private static void insert(DraretraDatabase db, String table, JSONObject row) {
        List<String> columns = new ArrayList<>();
        row.keys().forEachRemaining(columns::add);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        DraretraStatement statement = prepare(db, "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + marks + ")");
        for (int i = 0; i < columns.size(); i++) {
            Object value = SyncRows.decode(row.opt(columns.get(i)));
            int rc;
            if (value == null) {
                rc = DraretraStatement.bind_null(statement, i + 1);
            } else if (value instanceof Long) {
                rc = DraretraStatement.bind_int64(statement, i + 1, (Long) value);
            } else if (value instanceof Number) {
                rc = DraretraStatement.bind_double(statement, i + 1, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                rc = DraretraStatement.bind_blob(statement, i + 1, (byte[]) value);
            } else {
                rc = DraretraStatement.bind_text(statement, i + 1, value.toString());
            }
            check(db, rc);
        }
        check(db, DraretraStatement.step(statement));
        DraretraStatement.finalize(statement);
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != 200) {
            String error = connection.getErrorStream() == null ? "" : new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            throw new DraretraException(status + ":" + (status == 401 ? "Invalid credentials" : "Sync server error") + "|" + error);
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
