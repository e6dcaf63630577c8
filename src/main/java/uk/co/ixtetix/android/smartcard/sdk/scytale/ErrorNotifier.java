/*
 * Logs each reported exception under the shared tag, then passes it to the listener if one is set.
 */
package uk.co.ixtetix.android.smartcard.sdk.scytale;

import android.util.Log;

class ErrorNotifier {

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    protected void onException(Exception ex) {
        Log.e(ApiLevels.logTag, ex.toString());

        // Reading the field once keeps the null check and the call on one reference, even if the
        // listener is replaced meanwhile.
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(ex);
        }
    }
}
