package com.draretra.internal;

/**
 * Out parameter for an opened database.
 */
public class DraretraDatabaseHolder {
    public DraretraDatabase db;
}
