package app.common.core.api.requests;

import org.json.JSONObject;

import main.app.core.network.api.JsonPost;

/**
 * The POST for the locations this device may be set to.
 */
public class LocationRequest extends JsonPost {
    public LocationRequest(LocationFetcher fetcher, int method, String url, JSONObject body,
                           ResponseListener listener, LocationErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
