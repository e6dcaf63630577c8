package pelnoto.com.pelnoto_shared.info;

/**
 * What the app last learned about the sensor, shared by every screen.
 */
public class ProcessInfo {
    private static final ProcessInfo INSTANCE = new ProcessInfo();
    private Long currentNumberOfUsedRecordValue = 0L;

    public static ProcessInfo getInstance() {
        return INSTANCE;
    }

    public void setCurrentNumberOfUsedRecordValue(Long value) {
        currentNumberOfUsedRecordValue = value;
    }
}
