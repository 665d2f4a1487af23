/*
 * Wraps another PaddingValues and overrides any of its four sides with a fixed Dp, where a NaN
 * value such as Dp.Unspecified means the side falls through to the wrapped padding. Start and end
 * are mapped to left and right by layout direction, and replace builds a copy that keeps the
 * current override for each side it does not set.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

@Stable
data class ReplacePaddingValues(
    val replaceStart: Dp,
    val replaceTop: Dp,
    val replaceEnd: Dp,
    val replaceBottom: Dp,
    val delegate: PaddingValues,
) : PaddingValues {
    override fun calculateBottomPadding(): Dp {
        return replaceBottom.takeIf { !it.value.isNaN() } ?: delegate.calculateBottomPadding()
    }

    /**
     * For Rtl the left side is the end, so replaceEnd is used; if that is NaN the delegate's left
     * padding is returned.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
        val resultPadding = if (layoutDirection == LayoutDirection.Ltr) {
            replaceStart
        } else {
            replaceEnd
        }
        return resultPadding.takeIf { !it.value.isNaN() } ?: delegate.calculateLeftPadding(layoutDirection)
    }

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
        val resultPadding = if (layoutDirection == LayoutDirection.Ltr) {
            replaceEnd
        } else {
            replaceStart
        }
        return resultPadding.takeIf { !it.value.isNaN() } ?: delegate.calculateRightPadding(layoutDirection)
    }

    override fun calculateTopPadding(): Dp = replaceTop.takeIf { !it.value.isNaN() } ?: delegate.calculateTopPadding()

    // 未指定的边沿用当前的替换值；全部未指定时返回自身
    fun replace(
        start: Dp = Dp.Unspecified,
        top: Dp = Dp.Unspecified,
        end: Dp = Dp.Unspecified,
        bottom: Dp = Dp.Unspecified,
    ): PaddingValues {
        // Calling with no arguments returns this instance instead of an equal copy.
        if (start == Dp.Unspecified && top == Dp.Unspecified && end == Dp.Unspecified && bottom == Dp.Unspecified) {
            return this
        }
        return ReplacePaddingValues(
            if (start.value.isNaN()) replaceStart else start,
            if (top.value.isNaN()) replaceTop else top,
            if (end.value.isNaN()) replaceEnd else end,
            if (bottom.value.isNaN()) replaceBottom else bottom,
            delegate,
        )
    }
}
