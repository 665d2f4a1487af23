package unnamed

/** Gives the full-resolution image that an edit is replayed on. */
interface CoroutineScopeWrap {
    suspend fun loadHdImage(): ImageWrapper?
}
