/*
 * Collects a destination area, a source area and narrower destination/source pairs, then turns
 * them into a RangeMapping. setAreas or setFromPairs must run first. Each of them clears earlier
 * pairs and marks the builder initialized, and every other call throws
 * MapIsNotInitializedException before that. removeArea narrows the destination and setIgnoreArea
 * marks source points to drop, both applied only when build runs. build puts the full
 * destination/source pair first, followed by every clipped pair that still has both sides
 * non-empty.
 */
package unnamed

import Zavolokas.Structures.AreaRemovedException
import Zavolokas.Structures.EmptyAreaException
import Zavolokas.Structures.MapIsNotInitializedException

internal class AreaMapBuilder : AreaMap {

    private var initialized = false
    private lateinit var sourceArea: PointRuns
    private lateinit var destArea: PointRuns
    /**
     * Null until setIgnoreArea runs; setAreas and setFromPairs do not reset it.
     */
    private var ignoreArea: PointRuns? = null
    private val areaPairs = mutableListOf<Pair<PointRuns, PointRuns>>()

    override fun setAreas(destArea: PointRuns, sourceArea: PointRuns): AreaMap {
        if (destArea.isEmpty || sourceArea.isEmpty) throw EmptyAreaException()
        this.destArea = destArea
        this.sourceArea = sourceArea

        areaPairs.clear()
        initialized = true
        return this
    }

    /**
     * Unlike addPairs, this leaves destArea and sourceArea unchanged, so build clips this pair's
     * destination to the current destArea.
     */
    override fun addPair(destArea: PointRuns, sourceArea: PointRuns): AreaMap {
        if (!initialized) throw MapIsNotInitializedException()
        if (destArea.isEmpty || sourceArea.isEmpty) throw EmptyAreaException()

        areaPairs.add(Pair(destArea, sourceArea))
        return this
    }

    /**
     * No initialization check here, and empty pairs are allowed. With no entries, both areas are
     * empty and build returns a single pair of empty areas.
     */
    override fun setFromPairs(pairs: PatchList): AreaMap {
        val patchPairs = pairs.entries
        var destArea = PointRuns.empty()
        var sourceArea = PointRuns.empty()

        patchPairs.forEach { (dstPairArea, srcPairArea) ->
            destArea = destArea.union(dstPairArea)
            sourceArea = sourceArea.union(srcPairArea)
        }

        this.destArea = destArea
        this.sourceArea = sourceArea

        areaPairs.clear()
        areaPairs.addAll(patchPairs)

        initialized = true
        return this
    }

    /**
     * Widens destArea and sourceArea by each new pair's sides, so build does not clip these
     * destinations away.
     */
    override fun addPairs(pairs: PatchList): AreaMap {
        if (!initialized) throw MapIsNotInitializedException()
        val patchPairs = pairs.entries
        var destArea = this.destArea
        var sourceArea = this.sourceArea

        patchPairs.forEach { (dstPairArea, srcPairArea) ->
            destArea = destArea.union(dstPairArea)
            sourceArea = sourceArea.union(srcPairArea)
        }

        this.destArea = destArea
        this.sourceArea = sourceArea

        areaPairs.addAll(patchPairs)
        return this
    }

    override fun removeArea(area: PointRuns, allowEmpty: Boolean): AreaMap {
        if (!initialized) throw MapIsNotInitializedException()
        if (area.isEmpty) throw EmptyAreaException()

        // Keeps only the part of the destination inside area. For example, a destination spanning
        // x 0..9 with area spanning x 5..14 leaves x 5..9. A disjoint area leaves nothing, which
        // throws unless allowEmpty is true.
        val newDestArea = destArea.intersect(area)
        if (newDestArea.isEmpty && !allowEmpty) {
            throw AreaRemovedException()
        }

        destArea = newDestArea
        return this
    }

    override fun setIgnoreArea(area: PointRuns): AreaMap {
        if (!initialized) throw MapIsNotInitializedException()
        if (area.isEmpty) throw EmptyAreaException()
        // Rejects an ignore area that would leave no source points. The check uses sourceArea as
        // it is at this call.
        if (sourceArea.subtract(area).isEmpty) throw AreaRemovedException()
        ignoreArea = area
        return this
    }

    override fun build(): RangeMapping {
        if (!initialized) throw MapIsNotInitializedException()

        val mappedPairs = mutableListOf<Pair<PointRuns, PointRuns>>()

        areaPairs.forEach { (pairDestArea, pairSourceArea) ->
            val newDestPairArea = pairDestArea.intersect(destArea)
            if (!newDestPairArea.isEmpty) {
                var adjustedSource = pairSourceArea
                val currentIgnore = ignoreArea
                if (currentIgnore != null && !currentIgnore.isEmpty) {
                    adjustedSource = adjustedSource.subtract(currentIgnore)
                }

                // A pair whose source is wholly ignored is dropped, since it has nothing to copy
                // from.
                if (!adjustedSource.isEmpty) {
                    mappedPairs.add(Pair(newDestPairArea, adjustedSource))
                }
            }
        }

        var adjustedFullSource = sourceArea
        val currentIgnore = ignoreArea
        if (currentIgnore != null && !currentIgnore.isEmpty) {
            adjustedFullSource = sourceArea.subtract(currentIgnore)
        }
        // Index 0 always holds the full destination and its source minus the ignore area, ahead of
        // every pair that survives.
        mappedPairs.add(0, Pair(destArea, adjustedFullSource))
        return RangeMapping(mappedPairs.toTypedArray(), PointRuns.empty())
    }
}

/**
 * Pairs of destination and source areas, with the union of each side.
 */
interface PatchList {
    val values: PointRuns
    val keys: PointRuns

    /**
     * setFromPairs and addPairs read this without catching the declared
     * CloneNotSupportedException.
     */
    @get:Throws(CloneNotSupportedException::class)
    val entries: Array<Pair<PointRuns, PointRuns>>
}

/**
 * Builds a RangeMapping from a destination area, its source area and narrower area pairs.
 */
interface AreaMap {
    fun setAreas(destArea: PointRuns, sourceArea: PointRuns): AreaMap

    fun addPair(destArea: PointRuns, sourceArea: PointRuns): AreaMap

    fun setFromPairs(pairs: PatchList): AreaMap

    fun addPairs(pairs: PatchList): AreaMap

    /**
     * allowEmpty defaults to false, so narrowing the destination to nothing throws
     * AreaRemovedException.
     */
    fun removeArea(area: PointRuns, allowEmpty: Boolean = false): AreaMap

    fun setIgnoreArea(area: PointRuns): AreaMap

    fun build(): RangeMapping
}
