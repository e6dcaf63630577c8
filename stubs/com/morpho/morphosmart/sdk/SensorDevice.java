/*
 * Stand-in for the MorphoSmart USB fingerprint sensor, which cannot be had here: the device's own
 * user databases, held in memory for the life of the process. The MorphoDevice, MorphoDatabase
 * and MorphoUser handles of this package all work on it.
 */
package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SensorDevice {
    static final int OK = 0;
    static final int ERR_BASE_NOT_FOUND = -13;
    static final int ERR_USER_NOT_FOUND = -16;
    static final int ERR_FIELD_INVALID = -17;
    static final int ERR_BASE_ALREADY_EXISTS = -18;
    static final int ERR_ALREADY_ENROLLED = -22;
    static final int ERR_NO_HIT = -8;
    static final int ERR_BASE_EMPTY = -11;
    static final int ERR_TIMEOUT = -19;
    static final int ERR_CANCELED = -26;

    /** One user record: public field values by index (0 is the ID) and its templates. */
    static final class Record {
        final Map<Integer, String> fields = new HashMap<>();
        final List<Template> templates = new ArrayList<>();
    }

    /** One database on the sensor, its records in the order they were stored. */
    static final class Base {
        final List<MorphoField> fieldDefinitions = new ArrayList<>();
        final int fingersPerUser;
        final int capacity;
        final Map<String, Record> records = new java.util.LinkedHashMap<>();

        Base(List<MorphoField> fields, int fingersPerUser, int capacity) {
            this.fieldDefinitions.addAll(fields);
            this.fingersPerUser = fingersPerUser;
            this.capacity = capacity;
        }
    }

    static final Map<Integer, Base> bases = new HashMap<>();

    /** USB devices the host reports; a run chooses it with -Dmorpho.devices (default 1). */
    static int connectedDevices() {
        return Integer.getInteger("morpho.devices", 1);
    }

    /**
     * Waits up to timeoutSeconds for a finger and lifts it again: the finger on the sensor is the
     * setting morpho.finger, the text of its template; a run sets it to present a finger.
     * Returns null on timeout or when the device cancels the acquisition.
     */
    static Template takeFinger(MorphoDevice device, int timeoutSeconds) {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!device.cancelled) {
            synchronized (SensorDevice.class) {
                String finger = System.getProperty("morpho.finger", "");
                if (!finger.isEmpty()) {
                    System.clearProperty("morpho.finger");
                    return new Template(finger.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private SensorDevice() {
    }
}
