package lib.app.core.settings;

import main.app.core.settings.Setting;

/**
 * Card reading pauses while this is above 0.
 */
public class SyncModeSetting extends Setting {
    public SyncModeSetting() {
        super("SyncMode", 0, false);
    }
}
