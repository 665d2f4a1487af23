package unnamed

/**
 * Turns a RangeMapping into one MappedAreasInfo per (destination, source) pair: the flat indices of
 * the destination area at [destWidth] and of the source area at [srcWidth], with the source bounds.
 */
object MaskBuilder {
    @JvmStatic
    @Throws(CloneNotSupportedException::class)
    fun build(ranges: RangeMapping, destWidth: Int, srcWidth: Int, forward: Boolean): Array<MappedAreasInfo> {
        return ranges.entries.map { (dest, src) ->
            val destIndices = IntArray(dest.count)
            dest.fillIndexes(destIndices, destWidth, !forward)
            val srcIndices = IntArray(src.count)
            src.fillIndexes(srcIndices, srcWidth, !forward)
            MappedAreasInfo(srcIndices, destIndices, src.bounds)
        }.toTypedArray()
    }

    /** Copies with the index sets built, for the fast membership tests of a search. */
    @JvmStatic
    fun copyAreas(areas: Array<MappedAreasInfo>): Array<MappedAreasInfo> = Array(areas.size) { areas[it].copyWithSets() }
}
