package unnamed

/**
 * Closes a resource and drops whatever its close() throws.
 */
object CloseQuietly {
    fun close(closeable: AutoCloseable) {
        try {
            closeable.close()
        } catch (e: Exception) {
        }
    }
}
