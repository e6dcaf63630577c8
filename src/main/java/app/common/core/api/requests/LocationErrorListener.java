/*
 * Reports a failed location request to the fetcher's callback as a failure, passing the message
 * JsonPost.describe builds from the Volley error.
 */
package app.common.core.api.requests;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import main.app.core.network.api.JsonPost;

public class LocationErrorListener implements Response.ErrorListener {
    private final LocationFetcher fetcher;

    public LocationErrorListener(LocationFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fetcher.callback.onFailure(JsonPost.describe(error));
    }
}
