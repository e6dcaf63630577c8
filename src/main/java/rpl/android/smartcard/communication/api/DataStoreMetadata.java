/*
 * Two int fields, ID and Length, both defaulting to 0.
 */
package rpl.android.smartcard.communication.api;

public class DataStoreMetadata {
    public int ID;
    public int Length;
}
