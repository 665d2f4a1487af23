package unnamed

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts [data] (UTF-8) with the RSA public key [publicKey] (the Base64 body of an X.509 key,
 * line breaks allowed) and returns the cipher text in Base64; callers strip its line breaks.
 */
fun encryptByPublicKey(data: String, publicKey: String): String {
    val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))
    val key = KeyFactory.getInstance("RSA").generatePublic(keySpec)
    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    cipher.init(Cipher.ENCRYPT_MODE, key)
    return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
}
