package app.main.core.enroll.state;

/**
 * The fingers captured for an enrolment: the finger (token number 21 to 30) and the template
 * of each.
 */
public class EnrollmentSettings {
    public static final EnrollmentSettings instance = new EnrollmentSettings();

    public int finger1Slot = 22;
    public int finger2Slot = 21;
    public byte[] capture1Data;
    public byte[] capture2Data;

    private EnrollmentSettings() {
    }

    public void reset() {
        finger1Slot = 22;
        finger2Slot = 21;
        capture1Data = null;
        capture2Data = null;
    }
}
