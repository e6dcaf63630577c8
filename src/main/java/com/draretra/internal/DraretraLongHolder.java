package com.draretra.internal;

/**
 * Out parameter for a long result handed back to the native caller.
 */
public class DraretraLongHolder {
    public long val;
}
