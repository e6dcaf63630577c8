/*
 * Stand-in for Fabric, the reporting framework behind Crashlytics, whose service cannot be
 * reached here: it starts nothing and its logger writes to the device log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static class Logger {
        public void log(int priority, String tag, String message, boolean force) {
            Log.println(priority, tag, message);
        }
    }

    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
