package com.draretra.internal;

/**
 * Out parameter for a text result handed back to the native caller.
 */
public class DraretraStringHolder {
    public String val;
}
