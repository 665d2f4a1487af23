/*
 * Holds patch size, source and destination dimensions, and NnfItems values.
 */
package unnamed

data class NnfState(
    var NnfItems: DoubleArray,
    var PatchSize: Int,
    var SourceWidth: Int,
    var SourceHeight: Int,
    var DstWidth: Int,
    var DstHeight: Int
)
