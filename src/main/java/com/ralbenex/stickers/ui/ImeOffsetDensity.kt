/*
 * Delegates every Density conversion to the given density and derives a vertical shift from the
 * keyboard's bottom inset. When the inset rises above baseOffset, content is moved up by the
 * difference. Each switch between expanded and collapsed is stored in imeInteraction and passed to
 * tryEmit on interactionSource.
 */
package com.ralbenex.stickers.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/**
 * 根据键盘高度计算 ui 偏移量的 [Density], 并在键盘展开/收起时发出 [ImeInteraction].
 */
class ImeOffsetDensity(
    density: Density,
    val insets: WindowInsets,
    var interactionSource: MutableInteractionSource?,
    var imeInteraction: ImeInteraction?,
) : Density by density {
    val baseOffset = mutableIntStateOf(0)

    /**
     * 在折叠状态下的键盘高度阈值
     */
    private val collapseThreshold = 0.dp

    val offset: IntOffset by derivedStateOf {
        val baseOffset = baseOffset.intValue
        val bottom = insets.getBottom(this)

        // With a 0.dp threshold, any positive bottom inset counts as Expand.
        val imeInteraction = if (bottom > this.collapseThreshold.toPx()) {
            ImeInteraction.Expand.instance
        } else {
            ImeInteraction.Collapse.instance
        }

        if (this.imeInteraction != imeInteraction) {
            this.imeInteraction = imeInteraction
            this.interactionSource?.tryEmit(this.imeInteraction!!)
        }

        // Example: baseOffset 300 and bottom 800 give y = -500, lifting content 500 px. A bottom
        // of 200 gives zero because the keyboard stays below the base line.
        if (bottom < baseOffset || imeInteraction == ImeInteraction.Collapse.instance) {
            IntOffset.Zero
        } else {
            IntOffset(x = 0, y = baseOffset - bottom)
        }
    }

    /**
     * timing runs with this density as receiver, so it can convert dp to px. Writing baseOffset
     * makes offset recompute.
     */
    fun updateBaseOffset(timing: Density.() -> Int) {
        this.baseOffset.intValue = this.timing()
    }

}
