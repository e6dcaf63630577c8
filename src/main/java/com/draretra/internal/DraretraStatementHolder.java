package com.draretra.internal;

/**
 * Out parameter for a prepared statement.
 */
public class DraretraStatementHolder {
    public DraretraStatement stmt;
}
