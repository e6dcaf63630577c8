package pelnoto.com.pelnoto_shared.sensor;

import com.morpho.morphosmart.sdk.MorphoDevice;

/**
 * The fingerprint sensor of a Morpho tablet, reached through one MorphoDevice.
 */
public class MorphoTabletFPSensorDevice {
    protected MorphoDevice morphoDevice;

    public MorphoTabletFPSensorDevice() {
        morphoDevice = new MorphoDevice();
    }

    public MorphoDevice getMorphoDevice() {
        return morphoDevice;
    }
}
