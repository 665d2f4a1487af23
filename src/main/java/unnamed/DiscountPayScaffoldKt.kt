/*
 * Lays out three composable slots inside a white Material3 Scaffold, either as a fixed-width left
 * column with two items stacked on its right (mode 1) or as a vertical stack for any other mode.
 * DiscountPayScaffold computes padding for each slot through paddingForSlot and passes three
 * wrapped lambdas to DiscountPayLayout. DiscountPayLayout uses SubcomposeLayout so each slot is
 * measured with constraints derived from the sizes of the slots measured before it. Slot ids 0, 1
 * and 2 serve both as subcompose keys and as paddingForSlot indices, and the placement helpers
 * only position Placeables that are already measured.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.windowadapter.WindowMode

@Composable
fun DiscountPayScaffold(
    mode: Int,
    content: @Composable (Int, PaddingValues) -> Unit,
    background: @Composable (Int, PaddingValues) -> Unit,
    logo: @Composable (Int, PaddingValues) -> Unit,
) {
    Scaffold(
        containerColor = Color.White,
    ) { paddingValues ->
        DiscountPayLayout(
            mode = mode,
            background = { content(mode, paddingForSlot(paddingValues, mode, 0)) },
            content = { background(mode, paddingForSlot(paddingValues, mode, 1)) },
            logo = { logo(mode, paddingForSlot(paddingValues, mode, 2)) },
        )
    }
}

@Composable
fun DiscountPayLayout(
    modifier: Modifier = Modifier,
    mode: Int,
    background: @Composable () -> Unit,
    content: @Composable () -> Unit,
    logo: @Composable () -> Unit,
) {
    // Each slot is wrapped in a plain Box so it measures as a single child
    val backgroundSlot = remember(background) { @Composable { Box { background() } } }
    val contentSlot = remember(content) { @Composable { Box { content() } } }
    val logoSlot = remember(logo) { @Composable { Box { logo() } } }
    SubcomposeLayout(modifier = modifier) { constraints ->
        measureDiscountPayLayout(
            mode = mode,
            background = backgroundSlot,
            content = contentSlot,
            logo = logoSlot,
            constraints = constraints
        )
    }
}

private fun SubcomposeMeasureScope.measureDiscountPayLayout(
    mode: Int,
    background: @Composable () -> Unit,
    content: @Composable () -> Unit,
    logo: @Composable () -> Unit,
    constraints: Constraints,
): MeasureResult {
    // The sizes below are fractions and differences of maxWidth and maxHeight, which have no
    // meaning when unbounded, so an unbounded parent throws IllegalArgumentException here.
    require(constraints.hasBoundedWidth && constraints.hasBoundedHeight) {
        "UpgradeVipLayout only supports bounded width and height"
    }

    return if (mode == 1) {
        // Example at density 1 with 1000x900 px: the left column is exactly 216 px wide and keeps
        // the incoming height limits, leaving 784 px for the right side; first() relies on the Box
        // wrapper emitting exactly one child.
        val leftWidth = 216.dp.roundToPx()
        val backgroundPlaceable = subcompose(0, background)
            .first()
            .measure(constraints.copy(minWidth = leftWidth, maxWidth = leftWidth))

        val rightWidthPx = (constraints.maxWidth - backgroundPlaceable.width).coerceAtLeast(0)
        val rightMinHeight = (constraints.maxHeight / 2).coerceAtLeast(0)
        // Content gets a height between half and two thirds of the parent, 450 to 600 px in the
        // example; the coerce keeps max from falling below min.
        val rightMaxHeight = (constraints.maxHeight * 2 / 3).coerceAtLeast(rightMinHeight)
        val contentPlaceable = subcompose(1, content)
            .first()
            .measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = rightWidthPx,
                    minHeight = rightMinHeight,
                    maxHeight = rightMaxHeight,
                )
            )

        // Logo is measured after content so its height cap is whatever content left over;
        // placement puts logo above content, so together they stay within maxHeight.
        val logoPlaceable = subcompose(2, logo)
            .first()
            .measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = rightWidthPx,
                    minHeight = 0,
                    maxHeight = (constraints.maxHeight - contentPlaceable.height).coerceAtLeast(0),
                )
            )

        layout(constraints.maxWidth, constraints.maxHeight) {
            placeSideBySideAndBelow(
                main = backgroundPlaceable,
                side = logoPlaceable,
                below = contentPlaceable,
            )
        }
    } else {
        val spaceOut = 20.dp
        val spaceOutPx = spaceOut.roundToPx()
        val bottomInset = 100.dp.roundToPx()

        // Example at density 1 with maxHeight 1000 px: 900 px remain after the 100 px bottom
        // inset, so content must be 300 to 900 px tall.
        val availableHeightForContentAndBackground =
            (constraints.maxHeight - bottomInset).coerceAtLeast(0)
        val backgroundableMinHeight = (availableHeightForContentAndBackground / 3).coerceAtLeast(0)

        val contentPlaceable = subcompose(1, content)
            .first()
            .measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth.coerceAtLeast(0),
                    minHeight = backgroundableMinHeight,
                    maxHeight = availableHeightForContentAndBackground.coerceAtLeast(
                        backgroundableMinHeight
                    ),
                )
            )

        // Background gets only the height content did not take; with content at 400 px that is at
        // most 500 px.
        val backgroundMaxHeight =
            (availableHeightForContentAndBackground - contentPlaceable.height).coerceAtLeast(0)
        val backgroundPlaceable = subcompose(0, background)
            .first()
            .measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth.coerceAtLeast(0),
                    minHeight = 0,
                    maxHeight = backgroundMaxHeight,
                )
            )

        // The logo cap adds spaceOutPx back because placement overlaps logo and background by that
        // amount; with 400 and 500 px the cap is 1000 - 400 - 500 + 20 = 120 px, and it never
        // drops below 20 px.
        val logoPlaceable = subcompose(2, logo)
            .first()
            .measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth.coerceAtLeast(0),
                    minHeight = 0,
                    maxHeight = (constraints.maxHeight - contentPlaceable.height - backgroundPlaceable.height + spaceOutPx)
                        .coerceAtLeast(spaceOutPx),
                )
            )

        layout(constraints.maxWidth, constraints.maxHeight) {
            placeStackedBottomAligned(
                top = logoPlaceable,
                spaceOutPx = spaceOutPx,
                middle = backgroundPlaceable,
                bottom = contentPlaceable,
            )
        }
    }
}

/**
 * main fills the left column from the top, side sits to its right at the top, and below starts
 * directly under side in that same right column.
 */
private fun PlacementScope.placeSideBySideAndBelow(
    main: Placeable,
    side: Placeable,
    below: Placeable,
) {
    main.place(0, 0)
    side.place(main.width, 0)
    below.place(main.width, side.height)
}

private fun PlacementScope.placeStackedBottomAligned(
    top: Placeable,
    spaceOutPx: Int,
    middle: Placeable,
    bottom: Placeable,
) {
    top.place(0, 0)

    // The middle slot overlaps the top one by spaceOutPx
    val middleY = top.height - spaceOutPx
    middle.place(0, middleY)

    // Bottom follows middle directly; in the example 100 + 500 + 400 ends exactly at 1000 px.
    bottom.place(0, middleY + middle.height)
}

@Stable
fun paddingForSlot(
    innerPadding: PaddingValues,
    mode: Int,
    slot: Int,
): PaddingValues {
    // Picks one of two sets of excludeSides arguments based on WindowMode.Companion.getWPA(mode);
    // in either set, a slot outside 0..2 gets PaddingValues.Zero.
    return if (WindowMode.Companion.getWPA(mode)) {
        when (slot) {
            0 -> innerPadding.excludeSides(4)
            1 -> innerPadding.excludeSides(3)
            2 -> innerPadding.excludeSides(9)
            else -> PaddingValues.Zero
        }
    } else {
        when (slot) {
            0 -> innerPadding.excludeSides(10)
            1 -> innerPadding.excludeSides(2)
            2 -> innerPadding.excludeSides(8)
            else -> PaddingValues.Zero
        }
    }
}
