/*
 * Stand-in for the MorphoSmart SDK's fingerprint template (see SensorDevice): the bytes of one
 * finger. Two templates of the same finger hold the same bytes.
 */
package com.morpho.morphosmart.sdk;

import java.util.Arrays;

public class Template {
    private final byte[] data;

    public Template(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    boolean matches(Template other) {
        return other != null && Arrays.equals(data, other.data);
    }
}
