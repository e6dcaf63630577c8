/*
 * Stand-in for the MorphoSmart SDK's USB permission helper: on this host the sensor stand-in needs
 * no USB permission, so it only keeps what the app gives it.
 */
package com.morpho.android.usb;

import android.content.Context;

public class USBManager {
    private static final USBManager INSTANCE = new USBManager();
    public Context context;
    public String permissionAction;

    public static USBManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String permissionAction, boolean requestPermission) {
        this.context = context;
        this.permissionAction = permissionAction;
    }
}
