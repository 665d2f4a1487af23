package unnamed

/** The render kit's queue of model requests waiting to be loaded, in the order they came. */
class PendingQueue private constructor() {
    private val items = ArrayList<AiModelRequest>()

    @Synchronized
    fun enqueue(request: AiModelRequest) {
        items.add(request)
    }

    @Synchronized
    fun items(): List<AiModelRequest> = ArrayList(items)

    @Synchronized
    fun clear() {
        items.clear()
    }

    companion object {
        private val shared by lazy { PendingQueue() }

        @JvmStatic
        fun getInstance(): PendingQueue = shared
    }
}
