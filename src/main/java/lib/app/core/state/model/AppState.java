package lib.app.core.state.model;

import android.provider.Settings;
import android.database.Cursor;

import app.lib.core.database.DatabaseHelper;
import app.base.core.data.local.NetworkChecker;
import co.brivatro.simeio.MyApplication;
import co.brivatro.simeio.draretra.sync.SimeioDraretraSyncService;
import lib.app.core.util.LastSync;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.database.DatabaseQueries;

/**
 * What the app knows about itself while it runs: the device, its site, the sign-in flow and the
 * sync. One object; instance and current both name it.
 */
public class AppState {
    public static final AppState instance = new AppState();
    public static final AppState current = instance;

    /** A zone or site with its id and name. */
    public static class Place {
        public int id;
        public String name = "";

        public String getName() {
            return name;
        }
    }

    /** The project (location) and zone this device is set to. */
    public static class ProjectInfo {
        public int id;
        public String name = "";
        public int zoneId = -1;
        public String zoneName;
    }

    /** The header the home screen shows for the site. */
    public class SiteInfo {
        public String getHeaderText() {
            return projectInfo.zoneName == null ? location.name : location.name + " - " + projectInfo.zoneName;
        }
    }

    // Start-up
    public boolean appStarted;
    public boolean splashInitialized;
    public int sessionStatus;
    public boolean homeScreenReady;
    public boolean runUpdateCheck;
    public boolean loggedIn;

    // The device and its site, from its tblDevices row
    public int deviceId;
    public int deviceNumber;
    public int deviceConfigValue;
    public int userId;
    public int companyId;
    public String companyName = "";
    public final Place location = new Place();
    public final ProjectInfo projectInfo = new ProjectInfo();
    public final SiteInfo siteInfo = new SiteInfo();
    public final NetworkChecker connection = new NetworkChecker(null);

    // Settings the home screen applies
    public int cscsCardMode;
    public int cscsAuthorityId = -1;
    public int cscsCount;
    public int syncModeValue = -1;
    public boolean matchByMobile;
    public boolean siteFlag;
    public boolean devicesOnly;
    public boolean logoResetEnabled;
    public LastSync lastSync = new LastSync();

    // Sync
    public long syncInterval;
    public boolean allowSyncWhenScreenOn;
    public boolean syncPayload;

    // Fingerprint sign-in
    public static final int MAX_ATTEMPTS = 3;
    public int attempts;
    public boolean signedIn;
    public boolean scanInProgress;

    private AppState() {
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setSyncing(boolean syncing) {
        SimeioDraretraSyncService.syncInProgress = syncing;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLocked() {
        return attempts >= MAX_ATTEMPTS;
    }

    /**
     * Reads the device's row, its location and its company from the local database.
     */
    public void reload() {
        MyApplication app = MyApplication.getInstance();
        DatabaseHelper db = new DatabaseHelper(app);
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        Cursor c = db.query(DatabaseQueries.DEVICE_STATE, new String[]{androidId});
        if (c != null) {
            if (c.moveToFirst()) {
                deviceId = c.getInt(0);
                deviceNumber = c.getInt(1);
                userId = c.getInt(2);
                location.id = c.getInt(3);
                location.name = AppUtils.getString(c, 4);
                companyId = c.getInt(5);
                companyName = AppUtils.getString(c, 6);
                projectInfo.id = location.id;
                projectInfo.name = location.name;
                projectInfo.zoneId = c.isNull(7) ? -1 : c.getInt(7);
                projectInfo.zoneName = c.isNull(8) ? null : c.getString(8);
            }
            c.close();
        }
        c = db.query(DatabaseQueries.CSCS_AUTHORITY_COUNT, null);
        if (c != null) {
            if (c.moveToFirst()) {
                cscsCount = c.getInt(0);
            }
            c.close();
        }
    }
}
