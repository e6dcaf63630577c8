package app.core.base.queries;

import main.app.core.settings.Setting;

/**
 * Minutes after which a locked admin PIN unlocks; 0 never.
 */
public class LockedCountQuery extends Setting {
    public LockedCountQuery() {
        super("AdminPinLockMinutes", 0, false);
    }
}
