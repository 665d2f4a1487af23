/*
 * Holds matching point-index arrays for a source and a destination area, together with the source
 * bounds. It also keeps optional hash-set mirrors of both arrays for membership checks, and these
 * start empty. copyWithSets fills the sets in a new instance, while rebuildSets fills them in
 * place. Custom equals and hashCode compare arrays by content.
 */
package unnamed

data class MappedAreasInfo(
    var SrcAreaPointsIndexes: IntArray,
    var DestAreaPointsIndexes: IntArray,
    var SrcBound: AreaBounds,
    var SrcAreaPointsIndexesSet: Set<Int> = emptySet(),
    var DestAreaPointsIndexesSet: Set<Int> = emptySet()
) {
    // Returns a new instance whose index sets are built from the index arrays
    fun copyWithSets(): MappedAreasInfo {
        // The new instance shares the same array and bound objects, so later edits to an array
        // affect both instances.
        return MappedAreasInfo(
            SrcAreaPointsIndexes,
            DestAreaPointsIndexes,
            SrcBound,
            SrcAreaPointsIndexes.toHashSet(),
            DestAreaPointsIndexes.toHashSet()
        )
    }

    /**
     * Compares arrays by content, unlike the data-class default. The sets are compared too, so the
     * same arrays with and without rebuilt sets are unequal unless both arrays are empty.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MappedAreasInfo) return false

        if (!SrcAreaPointsIndexes.contentEquals(other.SrcAreaPointsIndexes)) return false
        if (!DestAreaPointsIndexes.contentEquals(other.DestAreaPointsIndexes)) return false
        if (SrcBound != other.SrcBound) return false
        if (SrcAreaPointsIndexesSet != other.SrcAreaPointsIndexesSet) return false
        if (DestAreaPointsIndexesSet != other.DestAreaPointsIndexesSet) return false

        return true
    }

    /**
     * Mutates and returns this for chaining. Call it again after the arrays change, or the sets go
     * stale; duplicate indices collapse in the sets.
     */
    fun rebuildSets(): MappedAreasInfo {
        SrcAreaPointsIndexesSet = SrcAreaPointsIndexes.toHashSet()
        DestAreaPointsIndexesSet = DestAreaPointsIndexes.toHashSet()
        return this
    }

    /**
     * Uses the same fields as equals. Because every field is var, mutating an instance held in a
     * hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = SrcAreaPointsIndexes.contentHashCode()
        result = 31 * result + DestAreaPointsIndexes.contentHashCode()
        result = 31 * result + SrcBound.hashCode()
        result = 31 * result + SrcAreaPointsIndexesSet.hashCode()
        result = 31 * result + DestAreaPointsIndexesSet.hashCode()
        return result
    }
}
