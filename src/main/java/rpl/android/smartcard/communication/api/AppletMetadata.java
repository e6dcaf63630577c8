package rpl.android.smartcard.communication.api;

import java.util.List;

/**
 * How to select, authenticate and read one applet.
 */
public class AppletMetadata {
    public String Name;
    public byte[] AID;
    public byte[] SessionTDESKey;
    public byte[] MACTDesKey;
    public List<DataStoreMetadata> XmlDataStores;
    public List<DataStoreMetadata> PhotoDataStores;
}
