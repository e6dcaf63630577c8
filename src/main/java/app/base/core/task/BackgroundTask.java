/*
 * Runs MyApplication's openDatabase(0) on a worker thread, then, back on the main thread, calls
 * onSuccess when it returned true and onFailure otherwise.
 */
package app.base.core.task;

import android.content.Context;
import android.os.AsyncTask;

import co.brivatro.simeio.MyApplication;

/**
 * Opens the app's database off the main thread, then tells the caller whether it is ready.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Boolean> {
    public interface BackgroundTaskCallback {
        void onSuccess();

        void onFailure();
    }

    private final BackgroundTaskCallback callback;

    public BackgroundTask(Context context, BackgroundTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return MyApplication.getInstance().openDatabase(0);
    }

    @Override
    protected void onPostExecute(Boolean ready) {
        // onPostExecute runs on the main thread, so the callbacks can touch views.
        if (ready) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
