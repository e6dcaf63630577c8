package pelnoto.com.pelnoto_shared.database;

import com.morpho.morphosmart.sdk.Template;

import java.nio.charset.StandardCharsets;

/**
 * One finger's template, with the finger it was taken from (its token number) and its revision.
 */
public class FingerPrintTemplate {
    private final int finger_position;
    private final byte[] data;
    public int revisionNo;

    public FingerPrintTemplate(int fingerPosition, byte[] data, int revisionNo) {
        this.finger_position = fingerPosition;
        this.data = data;
        this.revisionNo = revisionNo;
    }

    /** A template stored as text. */
    public FingerPrintTemplate(int fingerPosition, String data, int revisionNo) {
        this(fingerPosition, data.getBytes(StandardCharsets.UTF_8), revisionNo);
    }

    public int getFinger_position() {
        return finger_position;
    }

    public Template getMorphoTemplate() {
        return new Template(data);
    }
}
