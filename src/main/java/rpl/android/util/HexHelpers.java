package rpl.android.util;

/**
 * Hex text conversions. Hex digits are upper case.
 */
public class HexHelpers {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The first len bytes as hex pairs with no separator.
     */
    public static String getHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex pairs separated by one space: { 0x0A, 0xFF } gives "0A FF".
     */
    public static String BytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Each hex pair becomes one character; "6373" gives "cs". A trailing odd digit is ignored.
     */
    public static String ConvertHexStringToAscii(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() / 2);
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
