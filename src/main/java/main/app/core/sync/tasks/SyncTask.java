/*
 * Runs one sync of the local database with the remote one on a background thread. It uses the
 * device config's server, database name and credentials, plus the local database key. While the
 * sync client reports progress, the current sync id is copied to the sync service's shared
 * cancelToken and the percent is forwarded to the listener on the UI thread. On success the app
 * state is reloaded, a timestamped sync record is saved and lastSyncSucceeded is set. On a sync
 * exception, errorMessage is kept instead.
 */
package main.app.core.sync.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.draretra.DraretraClient;
import com.draretra.DraretraException;

import app.lib.core.database.DatabaseHelper;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;
import lib.app.core.data.sync.SyncInfoStore;
import lib.app.core.state.model.AppState;
import lib.app.core.util.DateFormatter;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.device.DeviceConfig;

/**
 * Brings the device's database into step with its database on the sync server, then records
 * the sync and reloads the app's state from the new data.
 */
public class SyncTask extends AsyncTask<String, Integer, Boolean> {
    /** The server checks the device's user name and password against its own accounts. */
    public static final String AUTH_SCHEME = "{\"scheme_type\":\"internal\"}";

    public interface SyncTaskListener {
        void onProgress(int progress);

        void onComplete(boolean success);
    }

    public SyncTaskListener listener;
    /**
     * Set only on failure and left null after a successful run, so check onComplete's flag first.
     */
    public String errorMessage;
    private final Context context;
    private final DeviceConfig config;

    public SyncTask(Context context, DeviceConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        final DraretraClient.SyncDetails details = new DraretraClient.SyncDetails();
        try {
            // The execute() arguments are not read; all inputs come from the constructor.
            DraretraClient.sync(context, context.getDatabasePath(AppUtils.getDatabaseName()).getAbsolutePath(),
                    DatabaseHelper.getDatabaseKey(context), config.serverUrl, config.databaseName, AUTH_SCHEME,
                    config.userName, config.password, null, details, (phase, percent, received, total) -> {
                        SimeioDraretraSyncService.cancelToken = details.syncId;
                        publishProgress(percent);
                    });
            // Reload first, because the sync record below takes its device id from the reloaded
            // state.
            AppState.instance.reload();
            new SyncInfoStore(context).saveSync(new DateFormatter().format("dd-MM-yy HH:mm", "sync", false),
                    AppState.instance.deviceId);
            SimeioDraretraSyncService.lastSyncSucceeded = true;
            return true;
        } catch (DraretraException e) {
            errorMessage = e.getMessage();
            AppUtils.log("Sync failed: " + e.getMessage() + " " + e.getDetailedMessage(), true);
            SimeioDraretraSyncService.lastSyncSucceeded = false;
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null) {
            // Each publishProgress call passes one percent value, so only the first element is
            // read.
            listener.onProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onComplete(success);
        }
    }
}
