package uk.co.ixtetix.android.smartcard.sdk.scytale;

import android.os.Build;

/**
 * For any API level exactly one of isBeforeJellyBeanMr2, isJellyBeanMr2 and isAfterJellyBeanMr2
 * returns true.
 */
final class ApiLevels {

    /**
     * Read once when the class loads; every check compares against this cached level.
     */
    static final int sdkInt = Build.VERSION.SDK_INT;

    static String logTag = "Scytale";

    /**
     * Returns true when running on a version of Android earlier than Jelly Bean MR2 (Android 4.3, API level 18).
     */
    static boolean isBeforeJellyBeanMr2() {
        return sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Returns true when running on a version of Android earlier than Marshmallow (Android 6.0, API level 23).
     */
    static boolean isBeforeMarshmallow() {
        return sdkInt < Build.VERSION_CODES.M;
    }

    /**
     * Returns true when running on a version of Android newer than Jelly Bean MR2 (Android 4.3, API level 18).
     */
    static boolean isAfterJellyBeanMr2() {
        return sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Returns true when running on Jelly Bean MR2 (Android 4.3, API level 18).
     */
    static boolean isJellyBeanMr2() {
        return sdkInt == Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
