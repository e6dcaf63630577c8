/*
 * Stand-in for the MorphoSmart SDK (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public enum FieldAttribute {
    MORPHO_PUBLIC_FIELD
}
