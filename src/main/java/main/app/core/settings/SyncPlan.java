package main.app.core.settings;

/**
 * What the server asks the device to do after a sync: 1 upload logs, 2 upload the database,
 * 3 both, 4 both and reset the app.
 */
public class SyncPlan extends Setting {
    public SyncPlan() {
        super("SyncCode", 0, false);
    }

    /** The plan's value once it has been carried out. */
    public int getStage() {
        return defaultValue;
    }

    public static class SyncActions {
        public boolean uploadLogs;
        public boolean uploadDatabase;
        public boolean resetApp;

        public SyncActions(boolean uploadLogs, boolean uploadDatabase, boolean resetApp) {
            this.uploadLogs = uploadLogs;
            this.uploadDatabase = uploadDatabase;
            this.resetApp = resetApp;
        }
    }
}
