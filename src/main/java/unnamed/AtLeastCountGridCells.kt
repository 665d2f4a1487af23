/*
 * Wraps another GridCells so a lazy grid never gets fewer than atLeastCount cross-axis cells. The
 * wrapped layout is asked first, and only if it yields too few sizes is the width re-split by a
 * Fixed layout with atLeastCount cells. The companion create keeps wrappers from nesting and keeps
 * the larger of two minimums. The equals, hashCode and component functions let instances compare
 * by value.
 */
package unnamed

import androidx.annotation.IntRange
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

@Stable
class AtLeastCountGridCells(
    private val base: GridCells,
    @IntRange(from = 1)
    private val atLeastCount: Int
) : GridCells {
    constructor(
        minSize: Dp,
        @IntRange(from = 1L)
        atLeastCount: Int
    ): this(GridCells.Adaptive(minSize), atLeastCount)

    /**
     * Built only the first time the wrapped layout falls short; it is reused after that.
     */
    private val fixedFallback by lazy {
        GridCells.Fixed(atLeastCount)
    }

    companion object{
        /**
         * 把 [gridCells] 包装成至少有 [atLeastCount] 个格子的 GridCells
         * 如果已经包装过，只有 atLeastCount 更大时才重新包装
         */
        @Stable
        fun create(gridCells:GridCells,atLeastCount: Int):GridCells{
            return if(gridCells is AtLeastCountGridCells){
                // A wrapper with 3 asked for 2 is returned as is; asked for 5, its inner base is
                // rewrapped, so wrappers never stack.
                if(atLeastCount<=gridCells.atLeastCount)
                    gridCells
                else
                    AtLeastCountGridCells(gridCells.base, atLeastCount)
            }else{
                AtLeastCountGridCells(gridCells,atLeastCount)
            }
        }
    }

    override fun Density.calculateCrossAxisCellSizes(availableSize: Int, spacing: Int): List<Int> {
        val basic = with(base) { calculateCrossAxisCellSizes(availableSize,spacing) }
        // If Adaptive yields 2 columns on a narrow width and atLeastCount is 3, Fixed(3) splits
        // the same width into 3 cells.
        return if (basic.size >= atLeastCount) {
            basic
        } else {
            with(fixedFallback){
                calculateCrossAxisCellSizes(availableSize, spacing)
            }
        }
    }

    operator fun component1(): GridCells = base

    operator fun component2(): Int = atLeastCount

    fun copyWith(base: GridCells = this.base, @IntRange(from = 1L) atLeastCount: Int = this.atLeastCount): AtLeastCountGridCells {
        return AtLeastCountGridCells(base,atLeastCount)
    }

    /**
     * Two wrappers are equal exactly when their base and count are equal; hashCode combines the
     * same two values.
     */
    override fun equals(other: Any?): Boolean {
        if(this ===other)
            return true
        if(other !is AtLeastCountGridCells)
            return false
        if(base!=other.base)
            return false
        if(atLeastCount!=other.atLeastCount)
            return false
        return true
    }

    override fun hashCode(): Int {
        var result = base.hashCode()
        result = 31 * result + atLeastCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "AtLeastCountGridCells(base=$base, atLeastCount=$atLeastCount)"
    }


}
