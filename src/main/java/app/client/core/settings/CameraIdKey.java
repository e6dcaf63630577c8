package app.client.core.settings;

import main.app.core.settings.Setting;

/**
 * Which camera takes the photo.
 */
public class CameraIdKey extends Setting {
    public CameraIdKey() {
        super("CameraId", 0, false);
    }
}
