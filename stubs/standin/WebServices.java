/*
 * Stand-in for the app's web services (see StandInServer): device registration and
 * authentication, the device's locations and project, uploads and the latest app version, all
 * answered from the ServerDatabase as plain JSON.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

public class WebServices {
    interface Endpoint {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private final ServerDatabase data;
    private String syncUrl;

    public WebServices(ServerDatabase data) {
        this.data = data;
    }

    public void register(HttpServer http) {
        syncUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/draretra";
        serve(http, "/RegisterDevice_v2", this::registerDevice);
        serve(http, "/api/authenticateDevice_V2", this::authenticateDevice);
        serve(http, "/api/getLocationsByUniqueId_V2", this::locations);
        serve(http, "/api/updateDeviceLocation_V2", this::updateLocation);
        serve(http, "/api/uploadLogs_V2", this::uploadLogs);
        serve(http, "/api/uploadDatabase_V2", this::uploadDatabase);
        serve(http, "/api/getLatestVersion", this::latestVersion);
    }

    void serve(HttpServer http, String path, Endpoint endpoint) {
        http.createContext(path, exchange -> {
            try {
                JSONObject answer;
                synchronized (data) {
                    answer = endpoint.answer(StandInServer.readJson(exchange));
                }
                StandInServer.respond(exchange, 200, answer.toString());
            } catch (Exception e) {
                StandInServer.respond(exchange, 500, "{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        });
    }

    private Cursor device(String deviceUniqueId) {
        return data.db.rawQuery("SELECT approved, sync_user, sync_password FROM srvDevices WHERE device_unique_id = ?",
                new String[]{deviceUniqueId});
    }

    /** A first request is stored, awaiting approval; a repeated one is answered as such. */
    JSONObject registerDevice(JSONObject request) throws Exception {
        String id = request.optString("Unique_device_id");
        try (Cursor c = device(id)) {
            if (c.moveToFirst()) {
                return new JSONObject().put("IsNewRequest", false).put("Message", "Registration already requested");
            }
        }
        ContentValues values = new ContentValues();
        values.put("device_unique_id", id);
        values.put("full_name", request.optString("Full_name"));
        values.put("company_name", request.optString("Company_name"));
        values.put("mobile_number", request.optString("Mobile_number"));
        values.put("serial_id", request.optString("Serial_id"));
        values.put("device_model", request.optString("Device_id") + " " + request.optString("Device_model_info"));
        values.put("approved", 0);
        values.put("sync_user", "device-" + id);
        values.put("sync_password", UUID.randomUUID().toString());
        data.db.insert("srvDevices", null, values);
        return new JSONObject().put("IsNewRequest", true).put("Message", "Registration requested");
    }

    /** An approved device gets where and as whom it syncs; others are told they are not known. */
    JSONObject authenticateDevice(JSONObject request) throws Exception {
        String id = request.optString("device_unique_id");
        JSONObject answer = new JSONObject();
        try (Cursor c = device(id)) {
            answer.put("IsRegistered", c.moveToFirst());
            answer.put("IsApproved", c.getCount() > 0 && c.getInt(0) == 1);
            if (!answer.getBoolean("IsApproved")) {
                return answer.put("Message", answer.getBoolean("IsRegistered") ? "Device not approved" : "Device not registered");
            }
            answer.put("ServerUrl", syncUrl).put("DatabaseName", "simeio").put("UserName", c.getString(1)).put("Password", c.getString(2));
        }
        try (Cursor c = data.db.rawQuery("SELECT is_active FROM tblDevices WHERE device_unique_id = ?", new String[]{id})) {
            answer.put("IsActive", c.moveToFirst() && c.getInt(0) == 1);
        }
        return answer;
    }

    JSONObject locations(JSONObject request) throws Exception {
        JSONArray locations = new JSONArray();
        if (data.approved(request.optString("device_unique_id"))) {
            try (Cursor c = data.db.rawQuery("SELECT location_id, location_name FROM tblLocations WHERE is_active = 1 ORDER BY location_name", null)) {
                while (c.moveToNext()) {
                    JSONArray zones = new JSONArray();
                    try (Cursor z = data.db.rawQuery("SELECT zone_id, zone_name FROM tblLocationZones WHERE location_id = ? ORDER BY zone_name",
                            new String[]{c.getString(0)})) {
                        while (z.moveToNext()) {
                            zones.put(new JSONObject().put("ZoneId", z.getInt(0)).put("ZoneName", z.getString(1)));
                        }
                    }
                    locations.put(new JSONObject().put("LocationId", c.getInt(0)).put("LocationName", c.getString(1)).put("Zones", zones));
                }
            }
        }
        return new JSONObject().put("Locations", locations);
    }

    /** Sets the device's project and zone (-1: none); the device takes them with its next sync. */
    JSONObject updateLocation(JSONObject request) throws Exception {
        String id = request.optString("device_unique_id");
        ContentValues values = new ContentValues();
        values.put("location_id", request.optInt("location_id"));
        if (request.optInt("zone_id", -1) < 0) {
            values.putNull("zone_id");
        } else {
            values.put("zone_id", request.optInt("zone_id"));
        }
        boolean updated = data.approved(id) && data.db.update("tblDevices", values, "device_unique_id = ?", new String[]{id}) > 0;
        return new JSONObject().put("Success", updated);
    }

    private File uploads(String deviceUniqueId) {
        File folder = new File(data.folder, "uploads/" + deviceUniqueId);
        folder.mkdirs();
        return folder;
    }

    /** An upload carries out the device's sync plan, which is then cleared. */
    private void planDone(String deviceUniqueId) {
        data.db.execSQL("UPDATE tblDevices SET config_settings = replace(config_settings, 'SyncCode=' ||"
                + " substr(config_settings, instr(config_settings, 'SyncCode=') + 9, 1), 'SyncCode=0') WHERE device_unique_id = ?",
                new Object[]{deviceUniqueId});
    }

    JSONObject uploadLogs(JSONObject request) throws Exception {
        String id = request.optString("device_unique_id");
        if (!data.approved(id)) {
            return new JSONObject().put("Success", false);
        }
        JSONArray files = request.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            Files.write(new File(uploads(id), new File(file.getString("name")).getName()).toPath(),
                    Base64.decode(file.getString("data"), Base64.DEFAULT));
        }
        planDone(id);
        return new JSONObject().put("Success", true);
    }

    JSONObject uploadDatabase(JSONObject request) throws Exception {
        String id = request.optString("device_unique_id");
        if (!data.approved(id)) {
            return new JSONObject().put("Success", false);
        }
        Files.write(new File(uploads(id), new File(request.getString("name")).getName()).toPath(),
                Base64.decode(request.getString("data"), Base64.DEFAULT));
        planDone(id);
        return new JSONObject().put("Success", true);
    }

    JSONObject latestVersion(JSONObject request) throws Exception {
        try (Cursor c = data.db.rawQuery("SELECT value FROM srvSettings WHERE name = 'LatestAppVersion'", null)) {
            return new JSONObject().put("version", c.moveToFirst() ? c.getString(0) : "");
        }
    }
}
