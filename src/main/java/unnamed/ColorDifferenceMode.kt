package unnamed

/**
 * The patch distances the synthesis can use; each is one shared instance, so a settings object's
 * mode can be compared by identity. CIE76 is the default.
 */
object ColorDifferenceMode {
    private val CIE76: DistanceMetric = Cie76Metric()
    private val CIE2000: DistanceMetric = Ciede2000Metric()

    @JvmStatic
    fun cie76(): DistanceMetric = CIE76

    @JvmStatic
    fun cie2000(): DistanceMetric = CIE2000

    @JvmStatic
    fun getDefault(): DistanceMetric = CIE76
}
