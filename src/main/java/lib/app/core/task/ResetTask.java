/*
 * Runs the refresh as an AsyncTask: the callback hears of the start, AppState.reload rereads the
 * device row off the UI thread, then the home screen is brought up to date and the callback hears
 * of the end. The callback gets both calls whatever the activity is.
 */
package lib.app.core.task;

import android.app.Activity;
import android.os.AsyncTask;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import co.brivatro.simeio.SignedInList;
import lib.app.core.state.model.AppState;

/**
 * Reloads the device's state from its database and refreshes the home screen with it.
 */
public class ResetTask extends AsyncTask<Integer, Void, Void> {
    public interface Callback {
        void onRefreshStarted();

        void onRefreshFinished();
    }

    private final Activity activity;
    private final Callback callback;

    public ResetTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onRefreshStarted();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        AppState.instance.reload();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The activity may have closed while the reload ran, so the home screen is touched only
        // when it is a SigninSignoutActivity that is still open.
        if (activity instanceof SigninSignoutActivity && !activity.isFinishing()) {
            SigninSignoutActivity home = (SigninSignoutActivity) activity;
            home.reloadDeviceActive();
            home.loadDeviceSettings();
            SignedInList list = (SignedInList) home.getSupportFragmentManager().findFragmentById(R.id.signed_in_list);
            if (list != null) {
                SignedInList.reloadList(list);
            }
        }
        callback.onRefreshFinished();
    }
}
