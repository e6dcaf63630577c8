/*
 * Hands out the one shared FingerprintSensor instance.
 */
package fingerprint.reader.sdk.device;

public class FingerprintSensorProvider {
    public static FingerprintSensor getSensor() {
        return FingerprintSensor.getInstance();
    }
}
