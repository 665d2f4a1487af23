package unnamed

/**
 * Gives the full-resolution image behind an editor's preview, loaded off the main thread; null when it cannot be
 * loaded.
 */
interface CoroutineScopeWrap {
    suspend fun loadHdImage(): ImageWrapper?
}
