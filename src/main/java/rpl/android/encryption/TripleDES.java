package rpl.android.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDES {

    /**
     * TripleDES Decryption, in CBC mode with a zero IV, as encrypt(message, key) uses
     */
    public static byte[] decrypt( byte[] myMessage,  byte[] keyBytes ) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher;
        SecretKey key;
        byte[] decryptedMessage = null;

        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        key = keyFactory.generateSecret(keySpec);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            decryptedMessage = cipher.doFinal(myMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return decryptedMessage;

    }

    /**
     * TripleDES Encryption, with a zero IV
     */
    public static byte[] encrypt( byte[] myMessage,  byte[] keyBytes ) throws Exception {
        return encrypt(myMessage, keyBytes, new byte[8]);
    }

    /**
     * TripleDES Encryption
     */
    public static byte[] encrypt( byte[] myMessage,  byte[] keyBytes, byte[] ivBytes ) throws Exception {

        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher;
        SecretKey key;
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        byte[] encryptedMessage = new byte[myMessage.length];

        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        key = keyFactory.generateSecret(keySpec);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            // The whole result, padding block included, so that decrypt can read it; the card
            // cryptograms read only its first blocks
            encryptedMessage = cipher.doFinal(myMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encryptedMessage;
    }
}
