package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * 1 counts only users whose mobile is a device's number.
 */
public class MobileMatchSetting extends Setting {
    public MobileMatchSetting() {
        super("MobileMatch", 0, false);
    }
}
