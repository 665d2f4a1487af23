// Stand-in for the cipher of the object-erase server's token (InpaintApi.fetchDecryptedKey): its
// scheme and keys are not part of this build and the server cannot be had here, so it holds no key
// and refuses every call.
package unnamed

object SecretCipher {
    fun decrypt(data: String, key: String): String =
        throw UnsupportedOperationException("the object-erase token cipher is not part of this build")
}
