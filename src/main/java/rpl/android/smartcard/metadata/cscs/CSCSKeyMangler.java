package rpl.android.smartcard.metadata.cscs;

/**
 * The static SCP02 keys of the CSCS applets. The production keys are not part of this source, so
 * this gives the GlobalPlatform test key (40..4F) as a 24-byte K1K2K1 key for both.
 */
public class CSCSKeyMangler {
    private static byte[] testKey() {
        byte[] key = new byte[24];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (0x40 + i);
        }
        System.arraycopy(key, 0, key, 16, 8);
        return key;
    }

    public static byte[] GetSessionTDESKey() {
        return testKey();
    }

    public static byte[] GetMACTDESKey() {
        return testKey();
    }
}
