package main.app.core.settings;

/**
 * A typed setting: where it is kept, under which name, and its value when nothing is stored.
 * Device settings come from tblDevices.config_settings ("name=value;"), the others from the
 * app's preferences.
 */
public abstract class Setting {
    public final String name;
    public final int defaultValue;
    public final boolean inPreferences;

    protected Setting(String name, int defaultValue, boolean inPreferences) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.inPreferences = inPreferences;
    }
}
