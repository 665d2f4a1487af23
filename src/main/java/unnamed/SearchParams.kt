package unnamed

/**
 * Patch-match search settings: the patch size, the random search (radius test [startScale], each
 * round the radius shrinks by [decay], at most [maxStep] pixels, [maxAttempts] tries per radius),
 * [limit] random tries when seeding, and the split of the work into [scale] blocks above
 * [minRanges] positions.
 */
class SearchParams @JvmOverloads constructor(
    val patchSize: Byte,
    val startScale: Double = 1.0,
    val decay: Double = 0.5,
    val maxStep: Int = Int.MAX_VALUE,
    val maxAttempts: Int = 5,
    val limit: Int = 5,
    val minRanges: Int = PixelBuffer.PARALLEL_THRESHOLD,
    val scale: Int = PixelBuffer.THREAD_COUNT,
)
