package app.client.core.settings;

import main.app.core.settings.Setting;

/**
 * 1 takes a photo on signing in.
 */
public class CameraEnabledKey extends Setting {
    public CameraEnabledKey() {
        super("CameraEnabled", 0, false);
    }
}
