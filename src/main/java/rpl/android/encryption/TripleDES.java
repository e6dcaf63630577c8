package rpl.android.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDES {

    /**
     * TripleDES Decryption
     */
    public static byte[] decrypt( byte[] myMessage,  byte[] keyBytes ) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher;
        SecretKey key;
        byte[] decryptedMessage = null;

        cipher = Cipher.getInstance("DESede");
        key = keyFactory.generateSecret(keySpec);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedMessage = cipher.doFinal(myMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return decryptedMessage;

    }

    /**
     * TripleDES Encryption
     */
    public static byte[] encrypt( byte[] myMessage,  byte[] keyBytes ) throws Exception {

        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher;
        SecretKey key;
        byte[] encryptedMessage = new byte[myMessage.length];

        cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        key = keyFactory.generateSecret(keySpec);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(myMessage);
            System.arraycopy( result, 0, encryptedMessage, 0, myMessage.length );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encryptedMessage;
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
            byte[] result = cipher.doFinal(myMessage);
            System.arraycopy( result, 0, encryptedMessage, 0, myMessage.length );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encryptedMessage;
    }
}
