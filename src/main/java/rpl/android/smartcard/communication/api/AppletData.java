package rpl.android.smartcard.communication.api;

import java.util.List;

/**
 * What was read from one applet: its name and the contents of its data stores.
 */
public class AppletData {
    public byte[] AID;
    public byte[] PrefixAID;
    public byte[] AppletName;
    public List<DataStore> XmlDataList;
    public List<DataStore> PhotoDataList;
}
