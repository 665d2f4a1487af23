/*
 * Extension functions that wrap a PaddingValues in composite objects for merging, replacing, or
 * masking sides. Each returns the receiver unchanged, or PaddingValues.Zero, when the arguments
 * would have no effect, which avoids needless wrappers. Replace and side wrappers are updated in
 * place of being nested again.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 合并两些padding
 * 避免合并空padding
 */
@Stable
internal infix fun PaddingValues.mergePadding(padding: PaddingValues): PaddingValues {
    // Only the argument is checked for zero, so the receiver is wrapped even if it is zero itself.
    return if (padding == PaddingValues.Zero) {
        this
    } else {
        CombinedPaddingValuesPair(this, padding)
    }
}

@Stable
internal fun PaddingValues.withInsetsDp(
    start: Dp = Dp.Unspecified,
    top: Dp = Dp.Unspecified,
    end: Dp = Dp.Unspecified,
    bottom: Dp = Dp.Unspecified,
): PaddingValues {
    return if (start == Dp.Unspecified && top == Dp.Unspecified
        && end == Dp.Unspecified && bottom == Dp.Unspecified
    ) {
        this
    } else {
        // Reusing an existing replace wrapper keeps repeated calls from stacking layers.
        if (this is ReplacePaddingValues) {
            this.replace(start, top, end, bottom)
        } else {
            ReplacePaddingValues(start, top, end, bottom, this)
        }
    }
}

@Stable
internal fun PaddingValues.excludeSides(sides: Int): PaddingValues {
    // keep only the sides that are not excluded (lower four bits)
    val sides = (sides.inv()) and 0xF
    // The mask is inverted, so excluding 0b0101 keeps 0b1010. Excluding nothing keeps all four
    // bits and returns the receiver, while excluding all four yields zero.
    return if (sides == 0xF) {
        this
    } else if (sides == 0) {
        PaddingValues.Zero
    } else {
        if (this is SidePaddingValues) {
            this.withSides(sides)
        } else {
            SidePaddingValues(this, sides)
        }
    }
}

@Stable
internal infix fun PaddingValues.mergePaddingPair(padding: PaddingValues): PaddingValues {
    return if (padding == PaddingValues.Zero) {
        this
    } else {
        CombinedPaddingValuesPair(this, padding)
    }
}

@Stable
internal fun PaddingValues.includeSides(sides: Int): PaddingValues {
    // An empty mask yields zero, but a full mask still creates a wrapper.
    return if (sides == 0) {
        PaddingValues.Zero
    } else {
        if (this is SidePaddingValues) {
            this.withSides(sides)
        } else {
            SidePaddingValues(this, sides)
        }
    }
}

@Stable
internal infix fun PaddingValues.mergePaddingList(padding: PaddingValues): PaddingValues {
    return if (padding == PaddingValues.Zero) {
        this
    } else {
        CombinedPaddingValuesList(this, padding)
    }
}

@Stable
internal fun PaddingValues.withPaddingDp(
    start: Dp = 0.dp,
    top: Dp = 0.dp,
    end: Dp = 0.dp,
    bottom: Dp = 0.dp,
): PaddingValues {
    return if (start == 0.dp && top == 0.dp && end == 0.dp && bottom == 0.dp) {
        this
    } else {
        // The added amounts are combined with the receiver as a second padding.
        CombinedPaddingValuesList(this, PaddingValues(start, top, end, bottom))
    }
}
