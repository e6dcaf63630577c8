package main.app.core.settings;

/**
 * 1 while the sensor database must be rebuilt from the device's tokens.
 */
public class FingerprintFlag extends Setting {
    public FingerprintFlag() {
        super("RebuildFingerprintSensor", 0, true);
    }
}
