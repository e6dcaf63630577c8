/*
 * Stand-in for the MorphoSmart SDK's device handle (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public class MorphoDevice {
    private int internalError;
    volatile boolean cancelled;

    /**
     * Counts the sensors on USB into the caller's count, as the SDK's native side writes its out
     * parameters.
     */
    public int initUsbDevicesNameEnum(Integer nbUsbDevice) {
        OutParameters.set(nbUsbDevice, SensorDevice.connectedDevices());
        return SensorDevice.OK;
    }

    /**
     * Binds the handle to database index; -13 while the sensor has no database there.
     */
    public int getDatabase(int index, MorphoDatabase database) {
        database.index = index;
        database.device = this;
        return SensorDevice.bases.containsKey(index) ? SensorDevice.OK : SensorDevice.ERR_BASE_NOT_FOUND;
    }

    /**
     * Captures the finger presented within timeoutSeconds into templates[0].
     */
    public int capture(int timeoutSeconds, Template[] templates) {
        cancelled = false;
        Template finger = SensorDevice.takeFinger(this, timeoutSeconds);
        if (finger == null) {
            return fail(cancelled ? SensorDevice.ERR_CANCELED : SensorDevice.ERR_TIMEOUT);
        }
        templates[0] = finger;
        return SensorDevice.OK;
    }

    /** Stops a capture or identification that is waiting for a finger. */
    public int cancelLiveAcquisition() {
        cancelled = true;
        return SensorDevice.OK;
    }

    public int getInternalError() {
        return internalError;
    }

    int fail(int code) {
        internalError = code;
        return code;
    }
}
