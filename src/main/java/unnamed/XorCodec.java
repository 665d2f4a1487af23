/*
 * Reversible string codec: combine XORs the UTF-8 bytes with the param key and Base64-encodes the
 * result, resolve decodes and XORs again to get the text back, and matches flags data long enough
 * for its Base64 form to reach 65535 characters.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class XorCodec implements StringPairResolver {
    public static final String CHARSET = "UTF-8";

    // XORs the bytes in place with the key characters, repeating the key as needed
    public static byte[] xor(byte[] bytes, String key) {
        int len = bytes.length;
        int klen = key.length();
        int k = 0;
        for (int i = 0; i < len; i++) {
            if (k >= klen) {
                k = 0;
            }
            // Only the low 8 bits of each key char count; a key of "ab" on 3 bytes uses a, b, a.
            // An empty key throws at charAt(0).
            bytes[i] = (byte) (bytes[i] ^ key.charAt(k));
            k++;
        }
        return bytes;
    }

    // True when the Base64 form of the data would reach 65535 characters
    @Override
    public boolean matches(String data, String param) {
        // 49152 characters give 65536 and match; 49151 give 65534 and do not.
        return data != null && ((data.length() * 4) / 3) >= 65535;
    }

    @Override
    public String combine(String data, String param) {
        try {
            return new String(Base64Util.encode(xor(data.getBytes("UTF-8"), param), 2));
        } catch (UnsupportedEncodingException e) {
            return new String(Base64Util.encode(xor(data.getBytes(), param), 2));
        }
    }

    @Override
    public String resolve(String data, String param) {
        try {
            return new String(xor(Base64Util.decode(data, 2), param), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(xor(Base64Util.decode(data, 2), param));
        }
    }
}
