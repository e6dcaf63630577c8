/*
 * Stand-in for the MorphoSmart SDK's device handle (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public class MorphoDevice {
    private int internalError;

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

    public int getInternalError() {
        return internalError;
    }

    int fail(int code) {
        internalError = code;
        return code;
    }
}
