package pelnoto.com.pelnoto_shared.database;

import com.morpho.morphosmart.sdk.Template;

/**
 * One finger's template, with the finger it was taken from.
 */
public class FingerPrintTemplate {
    private final int finger_position;
    private final Template morphoTemplate;

    public FingerPrintTemplate(int fingerPosition, Template morphoTemplate) {
        this.finger_position = fingerPosition;
        this.morphoTemplate = morphoTemplate;
    }

    public int getFinger_position() {
        return finger_position;
    }

    public Template getMorphoTemplate() {
        return morphoTemplate;
    }
}
