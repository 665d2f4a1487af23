package unnamed

/** The owner of a collection: adds items to it and removes them again. */
interface CollectionActions {
    suspend fun addToCollection(id: Int, source: Any?)

    suspend fun removeFromCollection(id: Int, source: Any?)

    /** Whether the long-press tip on the collection's items is still due. */
    fun shouldShowTip(): Boolean

    /** Marks the long-press tip as seen, so it does not come back. */
    fun dismissTip()
}
