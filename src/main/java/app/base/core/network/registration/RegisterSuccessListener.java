package app.base.core.network.registration;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The server answered: IsNewRequest is true for a first request and false for a repeated one.
 */
public class RegisterSuccessListener implements Response.Listener<JSONObject> {
    private final RegistrationHelper helper;

    public RegisterSuccessListener(RegistrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onResponse(JSONObject response) {
        helper.progressDialog.dismiss();
        helper.callback.onResult(response.optBoolean("IsNewRequest"), response);
    }
}
