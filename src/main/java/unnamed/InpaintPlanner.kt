/*
 * Plans which pixels of an inpaint region are filled from which donor pixels, and writes that plan
 * into an AreaMap. Call init or initFrom first: both set the initial area and reset the plan. Then
 * setInpaintArea fixes the region to fill and addArea collects candidate areas. Finally resolve
 * turns combinations of candidates into destination/source pairs and builds the map, giving each
 * destination point to at most one pair.
 */
package unnamed

import Zavolokas.ImageProcessing.Inpainting.InpaintAreaIsNotSetException
import Zavolokas.Structures.EmptyAreaException
import Zavolokas.Structures.MapIsNotInitializedException
import kotlin.math.pow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class InpaintPlanner(private val map: AreaMap) {
    constructor() : this(AreaMapBuilder())

    /**
     * Candidate areas added since the last initialization; init and initFrom clear it.
     */
    private val areas = mutableListOf<PointRuns>()

    var initialArea: PointRuns? = null
    /**
     * Null until setInpaintArea runs; resolve throws InpaintAreaIsNotSetException while it is
     * null.
     */
    var inpaintArea: PointRuns? = null
    var initialized = false
        private set

    fun setInpaintArea(area: PointRuns): InpaintPlanner {
        if (area.isEmpty) {
            throw EmptyAreaException()
        }
        if (!initialized) {
            throw MapIsNotInitializedException()
        }

        // Only the part inside the initial area is kept, and the map ignores that part;
        // initialArea is non-null here because both initialization paths set it.
        inpaintArea = initialArea!!.intersect(area)
        map.setIgnoreArea(inpaintArea!!)
        return this
    }

    fun addArea(area: PointRuns): InpaintPlanner {
        if (area.isEmpty) {
            throw EmptyAreaException()
        }
        if (!initialized) {
            throw MapIsNotInitializedException()
        }

        areas.add(area)
        return this
    }

    fun apply(area: PointRuns): InpaintPlanner {
        if (area.isEmpty) {
            throw EmptyAreaException()
        }
        if (!initialized) {
            throw MapIsNotInitializedException()
        }

        // Changes only the map; the planner's own areas and inpaint area stay as they are.
        map.removeArea(area)
        return this
    }

    @Throws(CloneNotSupportedException::class)
    fun initFrom(patches: PatchList): InpaintPlanner {
        var area = PointRuns.EMPTY
        // The initial area becomes the union of every entry's donor region.
        patches.entries.forEach { (_, donorRegion) -> area = area.union(donorRegion) }

        initialArea = area
        map.setFromPairs(patches)
        initialized = true
        areas.clear()
        inpaintArea = null
        return this
    }

    fun init(area: PointRuns): InpaintPlanner {
        if (area.isEmpty) {
            throw EmptyAreaException()
        }

        initialArea = area
        map.setAreas(area, area)
        initialized = true
        areas.clear()
        inpaintArea = null
        return this
    }

    fun resolve(): RangeMapping {
        if (!initialized) {
            throw MapIsNotInitializedException()
        }

        val itargetArea = inpaintArea ?: throw InpaintAreaIsNotSetException()

        if (areas.size > 0) {
            val inptargetAreas = mutableListOf<PointRuns>()

            // A candidate is kept, clipped to the initial area, only if it both overlaps the
            // inpaint area and reaches outside it.
            for (area in areas) {
                val ith = area.intersect(itargetArea)
                if (!ith.isEmpty && !area.subtract(itargetArea).isEmpty) {
                    val itpca = area.intersect(initialArea!!)
                    inptargetAreas.add(itpca)
                }
            }

            val combinations = buildCombinations(inptargetAreas, itargetArea)
            for ((destArea, sourceArea) in combinations) {
                map.addPair(destArea, sourceArea)
            }
        }
        return map.build()
    }

    fun buildCombinations(
        list: List<PointRuns>,
        itargetArea: PointRuns
    ): Array<Pair<PointRuns, PointRuns>> {
        val combos = mutableListOf<List<PointRuns>>()
        val ain = list.toTypedArray()
        val ain_len = ain.size
        val maxCombinationsCount = (2.0.pow(ain_len.toDouble()) - 1).toInt()

        // Each i from 1 to 2^n − 1 is one non-empty subset whose binary digits, padded to n, pick
        // elements from the left. For n = 3, i = 5 gives 101, so ain[0] and ain[2].
        for (i in 1..maxCombinationsCount) {
            val combination = mutableListOf<PointRuns>()
            var bin = i.toString(2)
            bin = bin.padStart(ain_len, '0')

            for (j in bin.indices) {
                if (bin[j] == '1') {
                    combination.add(ain[j])
                }
            }

            combos.add(combination)
        }

        val sortedCombinations = combos.sortedWith(SizeAscendingComparator())
        var consumedRegions = PointRuns.EMPTY
        val result = mutableListOf<Pair<PointRuns, PointRuns>>()
        for (combo in sortedCombinations) {
            // The delegate lets tryCombination read and grow consumedRegions, so a later
            // combination only gets points no earlier one claimed.
            val triple = tryCombination(combo, itargetArea, MaxWins2({ consumedRegions = it }, { consumedRegions }))
            if (triple != null) {
                result.add(triple)
            }
        }

        return result.toTypedArray()
    }

    fun tryCombination(
        combination: List<PointRuns>,
        itargetArea: PointRuns,
        ireg: MaxWins2<PointRuns>,
    ): Pair<PointRuns, PointRuns>? {
        var donoredDestArea by ireg
        var empty = false
        var targetArea = combination.first()
        var sourceArea = PointRuns.EMPTY
        for (area in combination) {
            // The destination shrinks to inpaint points shared by every area in the combination,
            // and an empty result rejects the combination; the source gathers each area's part
            // outside the inpaint area.
            val itpca = targetArea.intersect(area.intersect(itargetArea))
            if (itpca.isEmpty) {
                empty = true
                break
            }
            targetArea = itpca
            val isubtr = area.subtract(itargetArea)
            sourceArea = sourceArea.union(isubtr)
        }
        if (!empty) {
            // Already claimed points are dropped, and any remainder is claimed and returned.
            targetArea = targetArea.subtract(donoredDestArea)
            if (!targetArea.isEmpty) {
                donoredDestArea = donoredDestArea.union(targetArea)
                return Pair(targetArea, sourceArea)
            }
        }

        return null
    }

    // Orders combinations from the fewest areas to the most.
    class SizeAscendingComparator : Comparator<List<PointRuns>> {
        override fun compare(o1: List<PointRuns>, o2: List<PointRuns>): Int {
            // sortedWith is stable, so combinations of equal size keep their generation order.
            return compareValues(-o2.size, -o1.size)
        }
    }
}

/**
 * A delegate whose reads and writes go to the given lambdas, so a local delegated variable can
 * share state with its caller.
 */
class MaxWins2<T>(private val setter: (T) -> Unit, private val getter: () -> T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = getter()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = setter(value)
}
