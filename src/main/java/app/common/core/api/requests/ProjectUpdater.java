package app.common.core.api.requests;

import android.content.Context;

import org.json.JSONObject;

import app.base.core.util.ApiConfig;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.network.api.AuthCallback;
import main.app.core.network.api.JsonPost;

/**
 * Asks the web service to set this device to a project, and to one of its zones (-1 for none).
 * The device takes the change with its next sync.
 */
public class ProjectUpdater {
    private final Context context;
    private final AuthCallback callback;

    public ProjectUpdater(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void update(int projectId, int zoneId) {
        try {
            JSONObject body = new JSONObject();
            body.put("device_unique_id", AppUtils.getDeviceKey(context));
            body.put("location_id", projectId);
            body.put("zone_id", zoneId);
            JsonPost.send(ApiConfig.baseUrl + "/api/updateDeviceLocation_V2", body, new AuthCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    callback.onResult(((JSONObject) result).optBoolean("Success"), result);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(message);
                }
            });
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }
}
