/*
 * An enum with a single value, PENDING.
 */
package rpl.android.smartcard.api.obj;

public enum APIStatus {
    PENDING
}
