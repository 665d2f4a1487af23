package unnamed

/**
 * An item that can be added to the user's collection. collectionGenerationId is the generation of
 * the last reported change, Int.MIN_VALUE while none has been reported.
 */
interface CollectionListener {
    val collectionId: Int
    val collectionGenerationId: Int

    fun onCollectionChange(collectionId: Int, collected: Boolean)

    fun hasCollection(): Boolean

    /** False until a collection state has been reported, then hasCollection. */
    fun safeHasCollection(): Boolean = collectionGenerationId != Int.MIN_VALUE && hasCollection()
}
