/*
 * Stand-in for the MorphoSmart SDK's public field definition (see SensorDevice).
 */
package com.morpho.morphosmart.sdk;

public class MorphoField {
    String name;
    int maxSize;
    FieldAttribute attribute;

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setFieldAttribute(FieldAttribute attribute) {
        this.attribute = attribute;
    }
}
