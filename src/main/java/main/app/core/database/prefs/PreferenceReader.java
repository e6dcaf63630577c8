package main.app.core.database.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import co.brivatro.simeio.MyApplication;
import lib.app.core.state.model.AppState;
import lib.common.base.tools.helpers.AppUtils;
import main.app.core.database.DatabaseQueries;
import main.app.core.settings.Setting;
import main.app.core.settings.SyncPlan;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the typed settings: device settings in tblDevices.config_settings, the
 * others in the app's preferences.
 */
public class PreferenceReader {
    /** The sync plan stage reached by the last sync. */
    public static int lastSyncStage;

    public SQLiteDatabase database;

    public PreferenceReader(Context context) {
        database = MyApplication.getInstance().getDatabase();
    }

    public void close() {
        database = null;
    }

    private String configSettings() {
        String config = "";
        Cursor c = database.rawQuery(DatabaseQueries.CONFIG_SETTING, null);
        if (c != null) {
            if (c.moveToFirst()) {
                config = AppUtils.getString(c, 0);
            }
            c.close();
        }
        return config;
    }

    /**
     * The setting's stored value, or its default when none is stored or it is not a number.
     */
    public Integer readInt(Setting setting) {
        if (setting.inPreferences) {
            return MyApplication.appPrefs.getInt(setting.name, setting.defaultValue);
        }
        for (String pair : configSettings().split(";")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].trim().equalsIgnoreCase(setting.name)) {
                try {
                    return Integer.parseInt(nameValue[1].trim());
                } catch (NumberFormatException e) {
                    return setting.defaultValue;
                }
            }
        }
        return setting.defaultValue;
    }

    /**
     * Settings are read afresh on every call; this refreshes the app state built from them.
     */
    public void reload() {
        AppState.instance.reload();
    }

    public Boolean readBoolean(Setting setting) {
        return readInt(setting) != 0;
    }

    public boolean isFlagSet(Setting flag) {
        return readBoolean(flag);
    }

    public void setFlagValue(Setting flag, int value) {
        MyApplication.appPrefs.edit().putInt(flag.name, value).apply();
    }

    /**
     * Records in the device's settings that the sync plan has reached stage.
     */
    public void saveSyncPlan(SyncPlan plan, int stage) {
        StringBuilder config = new StringBuilder();
        for (String pair : configSettings().split(";")) {
            if (pair.length() > 0 && !pair.split("=", 2)[0].trim().equalsIgnoreCase(plan.name)) {
                config.append(pair).append(';');
            }
        }
        config.append(plan.name).append('=').append(stage).append(';');
        ContentValues values = new ContentValues();
        values.put("config_settings", config.toString());
        database.update("tblDevices", values, null, null);
        lastSyncStage = stage;
    }

    /**
     * Whether the server lets this device sign people in and out.
     */
    public boolean isActive() {
        boolean active = false;
        Cursor c = database.rawQuery("SELECT is_active FROM tblDevices WHERE device_unique_id = ?",
                new String[]{AppUtils.getDeviceKey(MyApplication.getInstance())});
        if (c != null) {
            if (c.moveToFirst()) {
                active = c.getInt(0) == 1;
            }
            c.close();
        }
        return active;
    }
}
