/*
 * Finds the Morpho USB fingerprint sensor, keeping a DBSensor and a Context in static fields that
 * the constructor sets so the static methods can reach them. An FPHelper must therefore be
 * constructed before countDevices, which reads the shared sensor. initUsbDevicesNameEnum retries
 * the enumeration on that sensor's device, while getNumUsbdevices probes with a new MorphoDevice
 * of its own. createMorphoTabletUsbMethods finds a USB port switch method on the UsbManager's
 * class by reflection, for the caller to invoke.
 */
package pelnoto.com.pelnoto_shared.sensor;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.morpho.morphosmart.sdk.MorphoDevice;

import java.lang.reflect.Method;

public class FPHelper {
    /**
     * Overwritten by every construction, so all instances share the most recently passed sensor
     * and context.
     */
    public static DBSensor sensor;
    public static Context context;

    public FPHelper(Context ctx,DBSensor s){
        sensor = s;
        context = ctx;
    }

    /**
     * Declared as a non-static inner class, so it can only be created through an FPHelper
     * instance.
     */
    public class SupportedDeviceType {
        public Integer getVendorId() {
            return vendorId;
        }

        public void setVendorId(Integer vendorId) {
            this.vendorId = vendorId;
        }

        public Integer getProductId() {
            return productId;
        }

        public void setProductId(Integer productId) {
            this.productId = productId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public Integer vendorId;
        public Integer productId;
        public String deviceName;

        public SupportedDeviceType(Integer vendorID,Integer productID,String deviceName){
            this.vendorId = vendorID;
            this.productId = productID;
            this.deviceName = deviceName;
        }
    }

    public static Method createMorphoTabletUsbMethods(UsbManager manager) throws NoSuchMethodException, IllegalArgumentException
    {
        // Looks up a public method taking two int arguments; if the manager's class has none,
        // getMethod throws NoSuchMethodException.
        return manager.getClass().getMethod("setUsbportSwitch",new Class[]{ Integer.TYPE, Integer.TYPE });
    }


    /**
     * Makes up to ten attempts, pausing 500 ms after each one that fails or finds no device, so
     * about five seconds at worst. It returns 0 on success and -1 after all attempts fail.
     */
    public int initUsbDevicesNameEnum(Integer nbrOfUsbdevices){
        int retVal = 0;
        MorphoDevice morphoDevice = sensor.getMorphoDevice();
        for (int i=0;i<10;i++){
            retVal = morphoDevice.initUsbDevicesNameEnum(nbrOfUsbdevices);
            // Success needs both a zero code and a positive count, with nbrOfUsbdevices read after
            // the call.
            if( ( retVal != 0 ) || (nbrOfUsbdevices.intValue() <= 0) ) {
                try
                {
                    Thread.sleep(500);
                }
                catch(InterruptedException e)
                {
                    // An interrupt is only printed and the loop goes on retrying.
                    e.printStackTrace();
                }
            } else {
                return retVal;
            }
        }
        retVal=-1;
        return retVal;
    }


    public static int countDevices(Context context){
        int retVal = 0;
        Integer nbrUsbDev = new Integer(0);
        MorphoDevice morphoDevice = sensor.getMorphoDevice();
        // Makes a single attempt: code 0 returns the device count, which may be 0, and any other
        // code returns -1.
        int mr = morphoDevice.initUsbDevicesNameEnum(nbrUsbDev);
        if(mr == 0)    // MORPHO_OK
        {
            retVal = nbrUsbDev;
            return retVal;
        }
        else
        {
            retVal = -1;
            return retVal;
        }
    }


    public static int getNumUsbdevices(Context context){
        Integer nbrUsbDev = new Integer(0);
        // Uses a fresh device instead of the shared sensor, so this works whether or not an
        // FPHelper has been constructed.
        MorphoDevice mDevice = new MorphoDevice();
        int mr;
        int retry = 0;
        int openCount = 0;
        int reopenCount = 5;

        // Makes up to 25 enumeration calls in all, 5 rounds of 5 with no pause, and returns the
        // first positive count, otherwise -1.
        for (openCount=0;openCount<reopenCount;openCount++) {
            for (retry = 0; retry < 5; retry++) {   // retry until a device is found
                mr = mDevice.initUsbDevicesNameEnum(nbrUsbDev);
                if (mr == 0 && nbrUsbDev > 0)    // MORPHO_OK
                {
                    return nbrUsbDev;
                }
            }
        }
        return -1;
    }
}
