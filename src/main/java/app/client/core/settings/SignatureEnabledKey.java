package app.client.core.settings;

import main.app.core.settings.Setting;

/**
 * 1 takes a signature on signing out.
 */
public class SignatureEnabledKey extends Setting {
    public SignatureEnabledKey() {
        super("SignatureEnabled", 1, false);
    }
}
