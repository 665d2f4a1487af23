/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the shared static
 * key and iv strings as UTF-8 bytes. encrypt turns plaintext into upper-case hex of the ciphertext
 * and decrypt reverses that, so both must see the same key and iv values. Null or empty input
 * returns null from both.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    // DES/CBC needs an 8-byte IV and a key of at least 8 bytes
    public static String iv = "YOUR_IV_";
    public static String key = "YOUR_KEY";

    /**
     * Each call builds a new Cipher and key object, so calls share no cipher state.
     */
    public static String encrypt(String value) throws Exception {
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] encryptedBytes = cipher.doFinal(value.getBytes("UTF-8"));
        // PKCS5 padding rounds the output up to whole 8-byte blocks, so a 5-byte UTF-8 input gives
        // 8 bytes, or 16 hex characters, and an 8-byte input gives 16 bytes, or 32 characters.
        String encrypted = okio.ByteString.of(encryptedBytes).hex().toUpperCase();
        return encrypted;
    }

    public static String decrypt(String value) throws Exception {
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return null;
        }
        byte[] byteMi = okio.ByteString.decodeHex(value).toByteArray();
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // Mode 2 is Cipher.DECRYPT_MODE, and doFinal strips the PKCS5 padding.
        cipher.init(2, keyFactory.generateSecret(desKeySpec), new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] decryptedBytes = cipher.doFinal(byteMi);
        String decrypted = new String(decryptedBytes);
        return decrypted;
    }
}
