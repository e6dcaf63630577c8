package lib.app.core.util;

/**
 * When the device last synced, as the home screen shows it.
 */
public class LastSync {
    public String date;
}
