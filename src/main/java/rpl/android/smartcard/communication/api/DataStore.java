/*
 * Pairs an integer ID with a byte array, held by reference as passed.
 */
package rpl.android.smartcard.communication.api;

public class DataStore {

    public int ID;

    public byte[] Data;

    public DataStore(int ID, byte[] Data)
    {
        this.ID = ID;
        this.Data = Data;
    }

}
