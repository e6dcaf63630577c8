package app.core.base.queries;

import main.app.core.settings.Setting;

/**
 * 1 while the admin PIN is locked.
 */
public class ConfigStateQuery extends Setting {
    public ConfigStateQuery() {
        super("AdminPinLocked", 0, false);
    }
}
