package unnamed

/** A request to load an AI model bundle into the face engine, waiting in the PendingQueue. */
class AiModelRequest(val bundleInfo: BundleInfo) {
    var aiType: AiType? = null
        private set

    fun setAiType(type: AiType) {
        aiType = type
    }
}
