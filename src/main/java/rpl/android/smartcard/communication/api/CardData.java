/*
 * Holds a card's serial, ATR and applet data; LastUpdated is a boxed Long, so it may be null.
 */
package rpl.android.smartcard.communication.api;

import java.util.List;

public class CardData {
    public String Serial;
    public byte[] ATR;
    public Long LastUpdated;
    public AppletData PrimaryApplet;
    public List<AppletData> SecondaryApplets;
    public List<AppletData> ThirdPartyApplets;
}
