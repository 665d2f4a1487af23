/*
 * Wraps a byte source and rewrites small frame delays in GIF graphic control blocks as data
 * streams through. Each read first tops up a private buffer from upstream. It then keeps finding
 * the control prefix, copies everything up to and including it to the sink, and patches the bytes
 * that follow when they qualify. The rest is copied up to the requested count.
 */
package unnamed

import okio.ByteString

class GifCleanupSource(delegate: Source) : ForwardingSource(delegate) {
    private val buffer = Buffer2()

    /**
     * After each failed spot, searches again for the prefix's first byte; returns the first index
     * where the whole prefix matches, or -1 once no first byte remains.
     */
    private fun indexOfPrefix(prefix: ByteString): Long {
        var fromIndex = -1L
        while (true) {
            fromIndex = buffer.indexOf(prefix.getByte(0), fromIndex + 1)
            if (fromIndex == -1L) return -1L
            if (request(prefix.size().toLong()) && buffer.rangeEquals(fromIndex, prefix)) return fromIndex
        }
    }

    /**
     * Reads only the shortfall in a single upstream call and returns false when that call yields
     * fewer bytes, end of stream included.
     */
    private fun request(byteCount: Long): Boolean {
        if (buffer.size() >= byteCount) return true
        val needed = byteCount - buffer.size()
        val read = super.read(buffer, needed)
        return read == needed
    }

    /**
     * Clamps the -1 from an empty buffer to 0 so that results can be summed.
     */
    private fun readBuffered(sink: Buffer2, byteCount: Long): Long = buffer.read(sink, byteCount).coerceAtLeast(0)

    override fun read(sink: Buffer2, byteCount: Long): Long {
        request(byteCount)
        if (buffer.size() == 0L) return if (byteCount == 0L) 0 else -1
        var bytesRead = 0L
        while (true) {
            val prefixIndex = indexOfPrefix(GRAPHIC_CONTROL_PREFIX)
            if (prefixIndex == -1L) break
            val skipped = readBuffered(sink, prefixIndex + MIN_PREFIX_LENGTH)
            bytesRead += skipped
            // A frame delay below 2 in the graphic control block is rewritten to 10
            if (request(5)) {
                val blockSize = buffer.getByte(4)
                // Bytes 1 and 2 form a little-endian delay, so 01 00 gives 1 and is rewritten, and
                // byte 4 must be zero; byte 0 is copied unchanged, then 10 and 0 replace the old
                // delay bytes.
                if (blockSize == 0.toByte() && buffer.getByte(2).toInt().and(0xFF) shl 8 or buffer.getByte(1).toInt().and(0xFF) < 2) {
                    sink.writeByte(buffer.getByte(0).toInt())
                    sink.writeByte('\n'.code)
                    sink.writeByte(0)
                    buffer.skip(3)
                }
            }
        }
        if (bytesRead < byteCount) bytesRead += readBuffered(sink, byteCount - bytesRead)
        return when {
            bytesRead != 0L -> bytesRead
            else -> -1
        }
    }

    companion object {
        /**
         * Equals the prefix length, so the copy at a match ends right after the prefix.
         */
        private const val MIN_PREFIX_LENGTH = 4

        private val GRAPHIC_CONTROL_PREFIX = ByteString.decodeHex("0021F904")

        private const val GRAPHIC_BLOCK_SIZE = 2

        private const val MAX_TRAILER_SCAN = 10
    }
}
