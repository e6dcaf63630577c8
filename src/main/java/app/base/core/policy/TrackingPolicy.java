package app.base.core.policy;

import main.app.core.settings.Setting;

/**
 * 1 lets the device track its location.
 */
public class TrackingPolicy extends Setting {
    public TrackingPolicy() {
        super("GPSTracking", 1, false);
    }
}
