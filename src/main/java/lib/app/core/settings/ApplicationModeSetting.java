package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * The terminal's mode; 1 is the only other mode.
 */
public class ApplicationModeSetting extends Setting {
    public ApplicationModeSetting() {
        super("ApplicationMode", 0, false);
    }
}
