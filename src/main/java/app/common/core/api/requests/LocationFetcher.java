package app.common.core.api.requests;

import android.content.Context;

import lib.common.base.tools.helpers.AppUtils;
import main.app.core.network.api.AuthCallback;

/**
 * One request for the device's locations and who hears the answer.
 */
public class LocationFetcher {
    public final String deviceUniqueId;
    public final AuthCallback callback;

    public LocationFetcher(Context context, AuthCallback callback) {
        this.deviceUniqueId = AppUtils.getDeviceKey(context);
        this.callback = callback;
    }
}
