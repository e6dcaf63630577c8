package rpl.android.smartcard.communication.api;

public class CardMetadata {
    /**
     * The GlobalPlatform card manager (issuer security domain).
     */
    public static byte[] CardManagerAID = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00 };
}
