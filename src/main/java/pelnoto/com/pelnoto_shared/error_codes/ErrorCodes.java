/*
 * Turns a sensor return code into fixed English text through one switch, then may append the
 * sensor's internal code. For example, getError(-19, 5) gives "Timeout: no finger was presented
 * (internal error 5)", while getError(-8, 0) gives just "Fingerprint not recognised".
 */
package pelnoto.com.pelnoto_shared.error_codes;

/**
 * Texts for the fingerprint sensor's return codes.
 */
public class ErrorCodes {
    /**
     * Only OK is non-negative, and each failure code here is a distinct negative value, so each
     * switch case matches exactly one constant.
     */
    public static final int OK = 0;
    public static final int NO_HIT = -8;
    public static final int BASE_EMPTY = -11;
    public static final int ALREADY_ENROLLED_OTHER_USER = -12;
    public static final int BASE_NOT_FOUND = -13;
    public static final int USER_NOT_FOUND = -16;
    public static final int FIELD_INVALID = -17;
    public static final int BASE_ALREADY_EXISTS = -18;
    public static final int TIMEOUT = -19;
    public static final int ALREADY_ENROLLED = -22;
    public static final int CANCELED = -26;
    public static final int SAME_FINGER = -28;
    public static final int INVALID_USER_ID = -30;

    /**
     * internalError is the sensor's own code behind rc; -1 or 0 leaves it out.
     */
    public static String getError(int rc, int internalError) {
        String text;
        switch (rc) {
            case OK: text = "No error"; break;
            case NO_HIT: text = "Fingerprint not recognised"; break;
            case BASE_EMPTY: text = "The sensor database is empty"; break;
            case ALREADY_ENROLLED_OTHER_USER: text = "These fingerprints belong to another user"; break;
            case BASE_NOT_FOUND: text = "The sensor database does not exist"; break;
            case USER_NOT_FOUND: text = "User not found on the sensor"; break;
            case FIELD_INVALID: text = "Invalid database field"; break;
            case BASE_ALREADY_EXISTS: text = "The sensor database already exists"; break;
            case TIMEOUT: text = "Timeout: no finger was presented"; break;
            case ALREADY_ENROLLED: text = "Fingerprint already enrolled"; break;
            case CANCELED: text = "The capture was cancelled"; break;
            case SAME_FINGER: text = "The same finger was presented twice"; break;
            case INVALID_USER_ID: text = "Invalid sensor user ID"; break;
            // Any code not listed, positive or negative, gets this text, so adding a constant also
            // needs a case above.
            default: text = "Unknown sensor error"; break;
        }
        // -1 counts as no internal code, like 0, so getError(-1, -1) gives "Unknown sensor error"
        // with nothing appended.
        if (internalError != -1 && internalError != 0) {
            text += " (internal error " + internalError + ")";
        }
        return text;
    }
}
