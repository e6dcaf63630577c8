/*
 * Names its Setting SessionStatus and passes 0 and true as the other constructor values.
 */
package app.base.core.model;

import main.app.core.settings.Setting;

/**
 * The stored session status.
 */
public class SessionRequest extends Setting {
    public SessionRequest() {
        super("SessionStatus", 0, true);
    }
}
