// Stand-in for the key mapper of the object-erase server's token (InpaintApi.fetchDecryptedKey):
// the mapping and its keys are not part of this build and the server cannot be had here, so it
// holds no key and refuses every call.
package unnamed

object SplitResultMapper {
    fun map(accessKey: AccessKey): String =
        throw UnsupportedOperationException("the object-erase token mapping is not part of this build")
}
