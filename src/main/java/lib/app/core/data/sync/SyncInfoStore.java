/*
 * Reads and writes the sync table through the application's shared database: last sync date,
 * latitude, longitude and device id. The constructor fetches the database at once, and open()
 * fetches it again. The reads take the first row only, and saveSync keeps the table at a single
 * row.
 */
package lib.app.core.data.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import co.brivatro.simeio.MyApplication;
import lib.common.base.tools.helpers.AppUtils;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * SIMEIO_LAST_SYNC_TABLE: when the device last synced, where it was, and its device id.
 */
public class SyncInfoStore {
    public static final String TABLE = "SIMEIO_LAST_SYNC_TABLE";

    public static class SyncInfo {
        public String date;
        public String latitude;
        public String longitude;
    }

    public SQLiteDatabase database;

    public SyncInfoStore(Context context) {
        // The context is unused; the database comes from the application.
        open();
    }

    public void open() {
        database = MyApplication.getInstance().getDatabase();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /** The last sync, or null before the first. */
    public SyncInfo getLastSync() {
        SyncInfo info = null;
        Cursor c = database.rawQuery("SELECT SyncDate, SynLatitude, SyncLongitude FROM " + TABLE, null);
        if (c != null) {
            if (c.moveToFirst()) {
                info = new SyncInfo();
                info.date = AppUtils.getString(c, 0);
                // A null latitude or longitude reads as "0.0", the value saveSync and clear write.
                info.latitude = c.isNull(1) ? "0.0" : c.getString(1);
                info.longitude = c.isNull(2) ? "0.0" : c.getString(2);
            }
            c.close();
        }
        return info;
    }

    public String getDeviceId() {
        String deviceId = null;
        Cursor c = database.rawQuery("SELECT DeviceId FROM " + TABLE, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Stays null when the table has no row.
                deviceId = c.getString(0);
            }
            c.close();
        }
        return deviceId;
    }

    /**
     * Records a sync that has just finished for this device.
     */
    public void saveSync(String date, int deviceId) {
        ContentValues values = new ContentValues();
        values.put("SyncDate", date);
        values.put("DeviceId", String.valueOf(deviceId));
        // The update has no where clause, so it touches every row. A row is inserted, with
        // location "0.0", only when none exists, so after the first sync there is always one row.
        if (database.update(TABLE, values, null, null) == 0) {
            values.put("SynLatitude", "0.0");
            values.put("SyncLongitude", "0.0");
            database.insert(TABLE, null, values);
        }
    }

    /** Forgets where the device was at its last sync. */
    public void clear() {
        ContentValues values = new ContentValues();
        values.put("SynLatitude", "0.0");
        values.put("SyncLongitude", "0.0");
        // Before any sync is saved this changes nothing, since it only updates.
        database.update(TABLE, values, null, null);
    }
}
