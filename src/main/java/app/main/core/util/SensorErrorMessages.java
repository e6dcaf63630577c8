package app.main.core.util;

import android.content.Context;

import pelnoto.com.pelnoto_shared.error_codes.ErrorCodes;

/**
 * What a sensor code means, for the user.
 */
public class SensorErrorMessages {
    public SensorErrorMessages(Context context) {
    }

    public String getMessage(int code, int internalError) {
        return ErrorCodes.getError(code, internalError);
    }
}
