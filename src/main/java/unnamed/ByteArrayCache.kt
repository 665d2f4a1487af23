package unnamed

/**
 * A store of byte arrays by key. Written from its implementations (`ImageDiskCache`, `ByteArrayStore`).
 */
interface ByteArrayCache {
    fun read(key: String): ByteArray?

    fun write(key: String, data: ByteArray)
}
