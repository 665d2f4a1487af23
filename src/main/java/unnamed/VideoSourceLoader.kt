package unnamed

/** Where an editor's shown source is read from and replaced, for its undo history. */
interface VideoSourceLoader<T> {
    /** The source shown now. */
    suspend fun loadSource(source: T?): T?

    /** Shows [source] in place of the current one. */
    suspend fun prepareSource(source: T?)
}
