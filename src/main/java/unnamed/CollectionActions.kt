package unnamed

/** The owner of a collection: adds items to it and removes them again. */
interface CollectionActions {
    suspend fun addToCollection(id: Int, source: Any?)

    suspend fun removeFromCollection(id: Int, source: Any?)
}
