package app.main.core.database.mapping;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.lib.core.database.DatabaseHelper;
import pelnoto.com.pelnoto_shared.database.FPUser;

/**
 * tblFPSensor_Users: which user each sensor record is. A sensor user id is the row's _ROWID_.
 */
public class UserLookup {
    public final DatabaseHelper database;

    /** A user as a toast shows them. */
    public class UserEntry {
        public final String name;
        public final byte[] photo;

        public UserEntry(String name, byte[] photo) {
            this.name = name;
            this.photo = photo;
        }
    }

    public UserLookup(Context context) {
        database = new DatabaseHelper(context);
    }

    private long firstLong(String sql, String arg) {
        long value = 0;
        Cursor c = database.query(sql, new String[]{arg});
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getLong(0);
            }
            c.close();
        }
        return value;
    }

    /** The user's sensor id, or 0 while they have none. */
    public Long sensorIdFor(int userId) {
        return firstLong("SELECT fp._ROWID_ FROM tblFPSensor_Users fp JOIN tblUsers u ON u.user_guid = fp.user_guid"
                + " WHERE u.user_id = ?", String.valueOf(userId));
    }

    /**
     * The sensor id of the record's user, mapping them first if they have none; -1 for a user
     * who is not in tblUsers.
     */
    public Long saveFingerTemplate(FPUser record) {
        long sensorId = sensorIdFor(record.getUserID());
        if (sensorId > 0) {
            return sensorId;
        }
        Cursor c = database.query("SELECT user_guid FROM tblUsers WHERE user_id = ?", new String[]{String.valueOf(record.getUserID())});
        String userGuid = null;
        if (c != null) {
            if (c.moveToFirst()) {
                userGuid = c.getString(0);
            }
            c.close();
        }
        if (userGuid == null) {
            return -1L;
        }
        ContentValues values = new ContentValues();
        values.put("user_guid", userGuid);
        values.put("fp_guid", record.getFirstName());
        values.put("device_guid", record.getLastName());
        return database.insert("tblFPSensor_Users", values, "user_guid,fp_guid,device_guid");
    }

    public int removeSensorMapping(Long sensorId) {
        return database.database.delete("tblFPSensor_Users", "_ROWID_ = ?", new String[]{String.valueOf(sensorId)});
    }

    /** The user mapped to the sensor user id the sensor reported, or -1. */
    public int getUserIdForCard(String sensorResult) {
        long userId = -1;
        try {
            Cursor c = database.query("SELECT u.user_id FROM tblFPSensor_Users fp JOIN tblUsers u ON u.user_guid = fp.user_guid"
                    + " WHERE fp._ROWID_ = ?", new String[]{String.valueOf(Long.parseLong(sensorResult.trim()))});
            if (c != null) {
                if (c.moveToFirst()) {
                    userId = c.getLong(0);
                }
                c.close();
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return (int) userId;
    }
}
