package rpl.android.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    /**
     * Single DES of one 8-byte block under the first 8 key bytes, with no padding, so the result
     * is 8 bytes.
     */
    public static byte[] encrypt(byte[] data, byte[] keyBytes) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)));
        return cipher.doFinal(data, 0, 8);
    }
}
