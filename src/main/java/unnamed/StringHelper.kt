package unnamed

import java.security.MessageDigest

/** Password encoding for the account server: the password is never sent as typed. */
object StringHelper {

    /** The MD5 digest of [text]'s UTF-8 bytes as 32 lowercase hex digits. */
    @JvmStatic
    fun encode(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
