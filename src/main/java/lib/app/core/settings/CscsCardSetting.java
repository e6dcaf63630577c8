package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * CSCS card use: 0 off, 1 cards read but sign-in disabled, 3 and 5 on.
 */
public class CscsCardSetting extends Setting {
    public CscsCardSetting() {
        super("CscsCardMode", 0, false);
    }
}
