package fingerprint.reader.sdk.error;

/**
 * The fingerprint sensor refused a request; the code is the sensor's.
 */
public class SensorException extends Exception {
    private final int errorCode;

    public SensorException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
