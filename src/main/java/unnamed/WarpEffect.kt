/*
 * Describes one face warp effect with its names, strength mode, region and sample strengths.
 */
package unnamed

data class WarpEffect(
    val canonicalName: String,
    val sourceName: String,
    val label: String?,
    val generationMode: String?,
    val schemaVersion: Int,
    val strengthMode: StrengthMode,
    val region: FaceRegion,
    val pointCount: Int,
    val calibrationFaceCount: Int,
    val sampleStrengths: List<Int>,
) {
    /**
     * This prints the same fields as the generated toString would, but under the label
     * FaceWarpPackageEffectMetadata rather than WarpEffect, which log searches must take into
     * account.
     */
    override fun toString(): String =
        "FaceWarpPackageEffectMetadata(canonicalName=$canonicalName, sourceName=$sourceName, label=$label" +
            ", generationMode=$generationMode, schemaVersion=$schemaVersion, strengthMode=$strengthMode" +
            ", region=$region, pointCount=$pointCount, calibrationFaceCount=$calibrationFaceCount" +
            ", sampleStrengths=$sampleStrengths)"
}
