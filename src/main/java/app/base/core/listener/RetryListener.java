/*
 * Click handler for a splash-screen dialog button: whichever button is pressed, it runs
 * SplashActivity.retryStartup on the activity it was given.
 */
package app.base.core.listener;

import android.content.DialogInterface;

import co.brivatro.simeio.Screens.SplashActivity;

public class RetryListener implements DialogInterface.OnClickListener {
    private final SplashActivity activity;

    public RetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SplashActivity.retryStartup(activity);
    }
}
