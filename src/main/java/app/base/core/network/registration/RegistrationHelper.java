package app.base.core.network.registration;

import android.app.ProgressDialog;
import android.content.Context;

import lib.common.base.tools.helpers.AppUtils;
import main.app.core.network.api.AuthCallback;

/**
 * One registration request: the device's id, the progress shown while it runs, and who hears
 * the answer.
 */
public class RegistrationHelper {
    public final String uniqueDeviceId;
    public final Context context;
    public final ProgressDialog progressDialog;
    public final AuthCallback callback;

    public RegistrationHelper(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
        this.uniqueDeviceId = AppUtils.getDeviceKey(context);
        this.progressDialog = new ProgressDialog(context);
    }
}
