/*
 * Stand-in for the MorphoSmart SDK (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public enum TemplateType {
    MORPHO_PK_COMP
}
