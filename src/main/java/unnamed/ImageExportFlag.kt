/*
 * Inline wrapper over an Int; constants are powers of two and Default wraps zero.
 */
package unnamed

@JvmInline
value class ImageExportFlag(@PublishedApi internal val flag: Int) {
    companion object {
        const val Flag1 = 1
        const val Flag2 = 2
        const val Flag4 = 4
        const val Flag8 = 8
        val Default = ImageExportFlag(0)
    }
}
