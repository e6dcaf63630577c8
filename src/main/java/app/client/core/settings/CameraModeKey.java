package app.client.core.settings;

import main.app.core.settings.Setting;

/**
 * Camera capture mode; above 2 the camera is shown.
 */
public class CameraModeKey extends Setting {
    public CameraModeKey() {
        super("CameraMode", 0, false);
    }
}
