/*
 * When the registration request fails, hides the helper's progress dialog and passes the error,
 * turned into text by JsonPost.describe, to the callback's onFailure.
 */
package app.base.core.network.registration;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import main.app.core.network.api.JsonPost;

public class RegisterErrorListener implements Response.ErrorListener {
    private final RegistrationHelper helper;

    public RegisterErrorListener(RegistrationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        helper.progressDialog.dismiss();
        helper.callback.onFailure(JsonPost.describe(error));
    }
}
