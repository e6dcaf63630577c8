/*
 * Passes the method, URL, JSON body and the registration success and error listeners on to
 * JsonPost unchanged.
 */
package app.base.core.network.registration;

import org.json.JSONObject;

import main.app.core.network.api.JsonPost;

/**
 * The registration POST.
 */
public class RegisterRequest extends JsonPost {
    public RegisterRequest(RegistrationHelper helper, int method, String url, JSONObject body,
                           RegisterSuccessListener listener, RegisterErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
