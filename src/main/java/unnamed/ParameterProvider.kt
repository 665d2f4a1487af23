package unnamed

/**
 * Hands out the export parameters currently chosen (format, size, quality, watermark).
 */
fun interface ParameterProvider {
    fun parameter(): ContentScope
}
