package lib.app.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.common.base.tools.helpers.AppUtils;

/**
 * The current date and time as text.
 */
public class DateFormatter {
    /** How dates are stored in the database. */
    public static final String DATABASE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now in pattern; with log set, label and the result go to the app log.
     */
    public String format(String pattern, String label, boolean log) {
        String text = new SimpleDateFormat(pattern, Locale.US).format(new Date());
        if (log) {
            AppUtils.log(label + ": " + text, false);
        }
        return text;
    }

    /** Now as the database stores it. */
    public String formatNow() {
        return format(DATABASE_FORMAT, "", false);
    }
}
