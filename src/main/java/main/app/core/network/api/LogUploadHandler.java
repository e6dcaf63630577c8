/*
 * Reads whole files into memory, Base64-encodes them and posts them as JSON to the service's base
 * URL plus a fixed path, tagged with the device key. uploadLogs sends every file of the log folder
 * in one "files" array, and uploadDatabase sends the app database file alone. Both go through
 * send() and report to the optional listener. They report success only when the reply's "Success"
 * field is true, and failure on any error before or during the request.
 */
package main.app.core.network.api;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

import app.base.core.util.ApiConfig;
import lib.common.base.tools.helpers.AppUtils;

/**
 * Sends the app's log files or its database to the web service.
 */
public class LogUploadHandler {
    public interface LogUploadListener {
        void onUploadFailed();

        void onUploadSucceeded();
    }

    private final Context context;

    public LogUploadHandler(Context context) {
        this.context = context;
    }

    public void uploadLogs(LogUploadListener listener) {
        try {
            JSONArray files = new JSONArray();
            File[] logs = AppUtils.getLogFolder().listFiles();
            // listFiles gives null when the folder is missing or unreadable; the upload then goes
            // ahead with an empty files array.
            if (logs != null) {
                for (File log : logs) {
                    files.put(new JSONObject().put("name", log.getName()).put("data", encode(log)));
                }
            }
            send("/api/uploadLogs_V2", new JSONObject().put("files", files), listener);
        } catch (Exception e) {
            AppUtils.log("uploadLogs: " + e.getMessage(), true);
            if (listener != null) listener.onUploadFailed();
        }
    }

    public void uploadDatabase(LogUploadListener listener) {
        try {
            File database = context.getDatabasePath(AppUtils.getDatabaseName());
            // A missing database file makes readAllBytes throw, which ends in the catch below as a
            // logged, failed upload.
            send("/api/uploadDatabase_V2", new JSONObject().put("name", database.getName()).put("data", encode(database)), listener);
        } catch (Exception e) {
            AppUtils.log("uploadDatabase: " + e.getMessage(), true);
            if (listener != null) listener.onUploadFailed();
        }
    }

    private static String encode(File file) throws java.io.IOException {
        // NO_WRAP keeps the text on one line; every 3 input bytes become 4 characters.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    private void send(String path, JSONObject body, final LogUploadListener listener) throws Exception {
        body.put("device_unique_id", AppUtils.getDeviceKey(context));
        JsonPost.send(ApiConfig.baseUrl + path, body, new AuthCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                // A reply without a true boolean Success field counts as refused; the success
                // argument itself is ignored.
                boolean stored = ((JSONObject) result).optBoolean("Success");
                AppUtils.log("upload " + path + ": " + (stored ? "stored" : "refused"), true);
                if (listener != null) {
                    if (stored) listener.onUploadSucceeded(); else listener.onUploadFailed();
                }
            }

            @Override
            public void onFailure(String message) {
                AppUtils.log("upload " + path + ": " + message, true);
                if (listener != null) listener.onUploadFailed();
            }
        });
    }
}
