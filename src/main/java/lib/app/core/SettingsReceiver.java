package lib.app.core;

/**
 * Takes device settings by number as they are read.
 */
public interface SettingsReceiver {
    void setSettingValue(int key, Object value);
}
