/*
 * Stand-in for the Draretra sync server (see StandInServer), holding the server's database: a
 * device that signs in with its sync account sends its rows; the server keeps those the device
 * writes (its people's sign-ins, evacuations, tokens and cards, and its own details, and its
 * config_settings when the device changed them since the server last sent them) and answers with
 * every table, tblDevices holding only the device's own row. The setting standin.latency
 * (milliseconds) makes it answer as slowly as a server on a poor link.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.lib.core.database.DatabaseHelper;

public class SyncServer {
    /** The tables whose rows the device writes and the server takes from it. */
    static final List<String> DEVICE_TABLES = Arrays.asList("tblUsers", "tblUserTokens", "tblFPSensor_Users", "tblTimeLogs",
            "tblTimeLogsGeoLocation", "tblTimeLogsWBS", "tblBREEAM", "tblEvacuation", "tblEvacuationUsers", "tblQualifications",
            "tblUserQualifications", "UserQualificationDocs", "tblUserCSCSCards");
    /** The columns of its tblDevices row that the device keeps up to date. */
    static final List<String> DEVICE_COLUMNS = Arrays.asList("imei", "sim", "software_version", "tz_name", "os", "tz_offset",
            "is_forced_install", "software_installed_date");

    private final ServerDatabase data;

    public SyncServer(ServerDatabase data) {
        this.data = data;
    }

    public void register(HttpServer http) {
        http.createContext("/draretra/sync", exchange -> {
            try {
                JSONObject request = StandInServer.readJson(exchange);
                Thread.sleep(Long.getLong("standin.latency", 0));
                String answer;
                synchronized (data) {
                    String device = account(request.optString("user"), request.optString("password"));
                    if (device == null) {
                        StandInServer.respond(exchange, 401, "{\"Message\":\"Invalid credentials\"}");
                        return;
                    }
                    if (!"simeio".equals(request.optString("database"))) {
                        StandInServer.respond(exchange, 404, "{\"Message\":\"No such database\"}");
                        return;
                    }
                    take(device, request.getJSONObject("tables"));
                    answer = new JSONObject().put("tables", tables(device)).toString();
                }
                StandInServer.respond(exchange, 200, answer);
            } catch (Exception e) {
                StandInServer.respond(exchange, 500, "{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        });
    }

    /** The approved device whose sync account this is, or null. */
    private String account(String user, String password) {
        try (Cursor c = data.db.rawQuery("SELECT device_unique_id FROM srvDevices WHERE sync_user = ? AND sync_password = ?"
                + " AND approved = 1", new String[]{user, password})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ContentValues values(JSONObject row, List<String> only) {
        ContentValues values = new ContentValues();
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String column = it.next();
            if (only != null && !only.contains(column)) {
                continue;
            }
            Object value = SyncRows.decode(row.opt(column));
            if (value == null) values.putNull(column);
            else if (value instanceof Long) values.put(column, (Long) value);
            else if (value instanceof Number) values.put(column, ((Number) value).doubleValue());
            else if (value instanceof byte[]) values.put(column, (byte[]) value);
            else values.put(column, value.toString());
        }
        return values;
    }

    private void take(String device, JSONObject tables) throws Exception {
        for (String table : DEVICE_TABLES) {
            JSONArray rows = tables.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                data.db.insertWithOnConflict(table, null, values(rows.getJSONObject(i), null), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        JSONArray devices = tables.optJSONArray("tblDevices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject row = devices.getJSONObject(i);
            if (device.equals(row.optString("device_unique_id"))) {
                ContentValues values = values(row, DEVICE_COLUMNS);
                try (Cursor sent = data.db.rawQuery("SELECT config_settings FROM srvSentConfig WHERE device_unique_id = ?", new String[]{device})) {
                    if (sent.moveToFirst() && !row.optString("config_settings").equals(sent.getString(0))) {
                        values.put("config_settings", row.optString("config_settings"));
                    }
                }
                data.db.update("tblDevices", values, "device_unique_id = ?", new String[]{device});
            }
        }
    }

    private JSONObject tables(String device) throws Exception {
        JSONObject tables = new JSONObject();
        for (String create : DatabaseHelper.SCHEMA) {
            String table = create.split("\\s+")[2];
            boolean devices = table.equals("tblDevices");
            try (Cursor c = data.db.rawQuery("SELECT * FROM " + table + (devices ? " WHERE device_unique_id = ?" : ""),
                    devices ? new String[]{device} : null)) {
                JSONArray rows = new JSONArray();
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        switch (c.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER: row.put(c.getColumnName(i), c.getLong(i)); break;
                            case Cursor.FIELD_TYPE_FLOAT: row.put(c.getColumnName(i), c.getDouble(i)); break;
                            case Cursor.FIELD_TYPE_STRING: row.put(c.getColumnName(i), c.getString(i)); break;
                            case Cursor.FIELD_TYPE_BLOB: row.put(c.getColumnName(i), SyncRows.encode(c.getBlob(i))); break;
                            default: row.put(c.getColumnName(i), JSONObject.NULL);
                        }
                    }
                    rows.put(row);
                    if (devices) {
                        data.db.execSQL("INSERT OR REPLACE INTO srvSentConfig VALUES (?, ?)", new Object[]{device, row.optString("config_settings")});
                    }
                }
                tables.put(table, rows);
            }
        }
        return tables;
    }
}
