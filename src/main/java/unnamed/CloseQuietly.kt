package unnamed

/**
 * Closes a resource and drops whatever its close() throws.
 */
object CloseQuietly {
    @JvmStatic
    fun close(closeable: AutoCloseable) {
        try {
            closeable.close()
        } catch (e: Exception) {
        }
    }
}
