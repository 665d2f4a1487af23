package unnamed

/** One answer of the super-resolution service; imageUrl is set only when it sent a result image. */
class SuperResolutionResponse(
    val requestIdValue: String?,
    val dataValue: SuperResolutionData?,
    val codeValue: String?,
    val messageText: String?,
) {
    val imageUrl: String?
        get() = dataValue?.url
}
