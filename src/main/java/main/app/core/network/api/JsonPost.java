/*
 * Wraps Volley's JsonObjectRequest so callers pass a URL, a JSON body and an AuthCallback, and get
 * back either the parsed JSON reply or a short error text.
 */
package main.app.core.network.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import co.brivatro.simeio.MyApplication;

/**
 * A JSON request to the web service. send() queues a POST whose answer comes to the callback as
 * onResult(true, JSONObject) or onFailure.
 */
public class JsonPost extends JsonObjectRequest {
    public JsonPost(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public static void send(String url, JSONObject body, final AuthCallback callback) {
        try {
            MyApplication.getInstance().addToRequestQueue(new JsonPost(Request.Method.POST, url, body,
                    response -> callback.onResult(true, response),
                    error -> callback.onFailure(describe(error))));
        } catch (RuntimeException e) {
            // Errors thrown while building or queuing the request reach the callback here instead
            // of the caller, and the message may be null.
            callback.onFailure(e.getMessage());
        }
    }

    public static String describe(VolleyError error) {
        // A server reply wins over the exception text, so status 404 gives "HTTP 404"; otherwise
        // the message is used, or the class name when there is no message.
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }
}
