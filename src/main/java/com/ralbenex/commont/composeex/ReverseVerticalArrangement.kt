/*
 * Lays out children in reverse order by running the wrapped arrangement on the reversed sizes,
 * then flipping the positions back so each index matches its own child.
 */
package com.ralbenex.commont.composeex

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

@Stable
data class ReverseVerticalArrangement(
    val arrangement: Arrangement.Vertical = Arrangement.Top
) : Arrangement.Vertical {
    override val spacing: Dp
        get() = arrangement.spacing

    override fun Density.arrange(totalSize: Int, sizes: IntArray, outPositions: IntArray) {
        //先倒过来再按照arrangement排布
        val reverseSizes = sizes.reversedArray()
        with(arrangement) { arrange(totalSize, reverseSizes, outPositions) }
        //将数据反转
        var max = outPositions.lastIndex
        var i = 0
        // Swaps from both ends toward the middle; e.g. Top with sizes [10,20] arranges reversed
        // [20,10] as [0,20], which becomes [20,0], so the first child sits below the second.
        while (i < max){
            val temp = outPositions[i]
            outPositions[i] = outPositions[max]
            outPositions[max] = temp
            i++
            max--
        }
    }
}
