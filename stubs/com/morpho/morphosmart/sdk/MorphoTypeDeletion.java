/*
 * Stand-in for the MorphoSmart SDK (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public enum MorphoTypeDeletion {
    MORPHO_DESTROY_BASE,
    MORPHO_ERASE_BASE
}
