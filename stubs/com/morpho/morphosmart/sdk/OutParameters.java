/*
 * Stand-in helper for the MorphoSmart SDK (see SensorDevice): the SDK's native side writes its
 * Integer and Long out parameters in place, and so does this.
 */
package com.morpho.morphosmart.sdk;

import java.lang.reflect.Field;

final class OutParameters {
    private static final sun.misc.Unsafe UNSAFE;
    private static final long INT_VALUE;
    private static final long LONG_VALUE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
            INT_VALUE = UNSAFE.objectFieldOffset(Integer.class.getDeclaredField("value"));
            LONG_VALUE = UNSAFE.objectFieldOffset(Long.class.getDeclaredField("value"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void set(Integer out, int value) {
        UNSAFE.putInt(out, INT_VALUE, value);
    }

    static void set(Long out, long value) {
        UNSAFE.putLong(out, LONG_VALUE, value);
    }

    private OutParameters() {
    }
}
