// Stand-in for the app's string cipher: texts pass unchanged, nothing is decoded.
package unnamed

/**
 * Stand-in for the app's string cipher, whose scheme and keys are not part of this build: the strings it
 * hides stay hidden. Nothing is encoded or decoded; every call hands its text back unchanged.
 */
object UrlCrypto {
    @JvmStatic
    val instance: UrlCrypto get() = this

    @JvmStatic
    fun decrypt(text: String): String = text

    @JvmStatic
    fun decrypt(text: String, key: String): String = text

    @JvmStatic
    fun encrypt(text: String, key: String): String = text

    @JvmStatic
    fun decode(text: String): String = text

    @JvmStatic
    fun encode(text: String): String = text

    @JvmStatic
    fun decryptWithKey(text: String, key: String): String = text
}
