package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * How the terminal contacts people: 0 none, 1 by message, 2 by phone call.
 */
public class CallModeSetting extends Setting {
    public enum CallMode { NONE, MESSAGE, CALL }

    public CallModeSetting() {
        super("CallMode", 0, false);
    }

    public static CallMode fromValue(int value) {
        return value >= 0 && value < CallMode.values().length ? CallMode.values()[value] : CallMode.NONE;
    }
}
