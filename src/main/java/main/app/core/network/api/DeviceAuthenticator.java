/*
 * Posts a JSON body holding the device key to authenticateDevice_V2 under ApiConfig.baseUrl
 * through JsonPost and turns the answer into the outcomes the class comment lists. Each path in
 * authenticate, including a failure to build the body, ends in one call to the callback given to
 * the constructor.
 */
package main.app.core.network.api;

import android.content.Context;

import org.json.JSONObject;

import app.base.core.util.ApiConfig;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.device.DeviceConfig;

/**
 * Asks the web service whether it knows and has approved this device. A known device gets
 * onResult(true, DeviceConfig); one it does not know or has not approved gets
 * onResult(false, the server's message); no answer gives onFailure.
 */
public class DeviceAuthenticator {
    private final Context context;
    private final AuthCallback callback;

    public DeviceAuthenticator(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void authenticate() {
        JSONObject body = new JSONObject();
        // A failure to build the body is reported through onFailure, so the caller hears back even
        // though nothing is sent.
        try {
            body.put("device_unique_id", AppUtils.getDeviceKey(context));
            body.put("is_encrypted", true);
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
            return;
        }
        JsonPost.send(ApiConfig.baseUrl + "/api/authenticateDevice_V2", body, new AuthCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                JSONObject answer = (JSONObject) result;
                // Both flags must be true; optBoolean reads a missing flag as false, so an answer
                // without them is treated as a refusal.
                if (!answer.optBoolean("IsRegistered") || !answer.optBoolean("IsApproved")) {
                    callback.onResult(false, answer.optString("Message"));
                    return;
                }
                DeviceConfig config = new DeviceConfig();
                // optString gives an empty string for a missing field, so no DeviceConfig field is
                // left null.
                config.serverUrl = answer.optString("ServerUrl");
                config.databaseName = answer.optString("DatabaseName");
                config.userName = answer.optString("UserName");
                config.password = answer.optString("Password");
                // IsActive is carried apart from approval, so an approved device can still come
                // back inactive.
                config.active = answer.optBoolean("IsActive");
                callback.onResult(true, config);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
