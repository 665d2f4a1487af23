/*
 * Arranges five composable slots into one screen, choosing a landscape or portrait arrangement
 * from an integer flag. Each slot is wrapped in a remembered Box, so every subcompose call yields
 * exactly one measurable and first() always has an element. Both arrangements measure slots in a
 * fixed order inside SubcomposeLayout, because later sizes depend on earlier ones. Both then take
 * the full incoming maximum size. In each arrangement, one slot is measured to another's exact
 * size and placed at the same origin, and two slots share the lower region.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

@Composable
fun UserHomeVIPCompositeLayout(
    modifier: Modifier = Modifier,
    orientation: Int,
    firstContent: @Composable () -> Unit,
    secondContent: @Composable () -> Unit,
    thirdContent: @Composable () -> Unit,
    fourthContent: @Composable () -> Unit,
    fifthContent: @Composable () -> Unit
){
    // 1 selects the landscape arrangement, anything else the portrait one
    if (orientation == 1){
        LandscapeLayout(
            modifier,
            firstContent,
            secondContent,
            thirdContent,
            fourthContent,
            fifthContent
        )
    } else {
        // Portrait maps slots one and two to the title column, slot three to the overlay box, slot
        // four to the content drawn over the column and slot five to the lower area.
        PortraitLayout(
            modifier,
            firstContent,
            secondContent,
            thirdContent,
            fourthContent,
            fifthContent
        )
    }
}

/**
 * The wrapper is cached and keyed on the content lambda. A stable lambda keeps the same wrapper
 * across recompositions, while a new lambda instance produces a new one.
 */
@Composable
fun rememberedComposable(content: @Composable () -> Unit): @Composable () -> Unit =
    remember(content) {
        @Composable {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                content()
            }
        }
    }

@Suppress("NAME_SHADOWING")
@Composable
fun PortraitLayout(
    modifier: Modifier = Modifier,
    titleContent: @Composable () -> Unit,
    subtitleContent: @Composable () -> Unit,
    firstContent: @Composable () -> Unit,
    secondContent: @Composable () -> Unit,
    thirdContent: @Composable () -> Unit
){
    // Title and subtitle are stacked and centred horizontally; the column's measured size later
    // fixes the size of the slot drawn over it.
    val columnContent =
        remember(titleContent, subtitleContent) {
            @Composable {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    titleContent()
                    subtitleContent()
                }
            }
        }
    val box = rememberedComposable(firstContent)
    val moviesContent = rememberedComposable(secondContent)
    val seriesContent = rememberedComposable(thirdContent)

    // The box is measured first, with zero minimums, so that its height can be subtracted from the
    // column's height budget. For example, maxHeight 1000 and a box height of 200 leave the column
    // at most 800.
    SubcomposeLayout(
        modifier = modifier
    ) { constraints ->
        val box =
            subcompose(2, box).first()
                .measure(constraints = constraints.copy(minWidth = 0, minHeight = 0))
        val columnContent =
            subcompose(0, columnContent).first()
                .measure(
                    constraints = constraints.copy(
                        minWidth = 0,
                        maxWidth = constraints.maxWidth,
                        minHeight = 0,
                        maxHeight = (constraints.maxHeight - box.height).coerceAtLeast(0)
                    )
                )
        // Forced to the column's exact size, for example 360 by 300, so it covers the column
        // exactly when placed at the same origin.
        val moviesContent =
            subcompose(3, moviesContent).first()
                .measure(
                    constraints = Constraints.fixed(
                        width = columnContent.width,
                        height = columnContent.height
                    )
                )
        // Takes the full width and whatever height the column leaves, so maxHeight 1000 and a
        // 300-high column give 700. coerceAtLeast keeps the height from going negative.
        val seriesContent =
            subcompose(4, seriesContent).first()
                .measure(
                    constraints = Constraints.fixed(
                        width = constraints.maxWidth,
                        height = (constraints.maxHeight - columnContent.height).coerceAtLeast(0)
                    )
                )
        layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight
        ) {
            // Children placed later are drawn above earlier ones, so slot four covers the column
            // and the box covers the top of the lower slot.
            columnContent.place(x = 0, y = 0)
            moviesContent.place(x = 0, y = 0)
            val columnContentHeight = columnContent.height
            seriesContent.place(x = 0, y = columnContentHeight)
            box.place(x = 0, y = columnContentHeight)
        }
    }

}

@Composable
fun LandscapeLayout(
    modifier: Modifier = Modifier,
    firstContent: @Composable () -> Unit,
    secondContent: @Composable () -> Unit,
    thirdContent: @Composable () -> Unit,
    fourthContent: @Composable () -> Unit,
    fifthContent: @Composable () -> Unit
){
    val moviesContent = rememberedComposable(firstContent)
    val userOptions = rememberedComposable(secondContent)
    val searchBar = rememberedComposable(thirdContent)
    val seriesContent = rememberedComposable(fourthContent)
    val actorsContent = rememberedComposable(fifthContent)

    SubcomposeLayout(
        modifier = modifier
    ) { constraints ->

        val userIDWidth = 216.dp.roundToPx()
        // Width is fixed at 216dp converted to pixels with the current density, for example 432 px
        // at density 2. The height limits stay those passed in.
        val userOptions =
            subcompose(1, userOptions).first()
                .measure(
                    constraints = constraints.copy(
                        minWidth = userIDWidth,
                        maxWidth = userIDWidth
                    )
                )

        // With maxWidth 1920 and a 432 px options column, 1488 px remain for every slot to its
        // right; the result is 0 if the column is wider than the space.
        val remainingSpaceWidth = (constraints.maxWidth - userOptions.width).coerceAtLeast(0)

        // Measured before the upper slot only so that its height can shrink that slot's budget; it
        // is placed below the upper slot.
        val searchBar =
            subcompose(2, searchBar).first()
                .measure(
                    constraints = constraints.copy(
                        minWidth = 0,
                        maxWidth = remainingSpaceWidth,
                        minHeight = 0,
                        maxHeight = constraints.maxHeight
                    )
                )

        // The height budget is what the search bar leaves, capped at half the total: maxHeight 800
        // and a 100 px search bar give 700, which is clamped to 400.
        val moviesContent =
            subcompose(0, moviesContent).first()
                .measure(
                    constraints = constraints.copy(
                        minWidth = 0,
                        maxWidth = remainingSpaceWidth,
                        minHeight = 0,
                        maxHeight = (constraints.maxHeight - searchBar.height)
                            .coerceIn(0, (constraints.maxHeight) / 2)
                    )
                )
        // Fixed to the upper slot's size so that, placed at the same point, it is drawn over it.
        val seriesContent =
            subcompose(3, seriesContent).first()
                .measure(
                    constraints = Constraints.fixed(
                        width = moviesContent.width,
                        height = moviesContent.height
                    )
                )
        // Fills the remaining width and all height below the upper slot, for example 800 − 400 =
        // 400.
        val actorsContent =
            subcompose(4, actorsContent).first()
                .measure(
                    constraints = Constraints.fixed(
                        width = remainingSpaceWidth,
                        height = (constraints.maxHeight - moviesContent.height).coerceAtLeast(0)
                    )
                )
        layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight
        ) {
            // Later placements draw on top, so the series slot covers the movies slot and the
            // search bar covers the top of the actors slot.
            userOptions.place(x = 0, y = 0)
            moviesContent.place(x = userOptions.width, y = 0)
            seriesContent.place(x = userOptions.width, y = 0)
            val moviesContentHeight = moviesContent.height
            actorsContent.place(x = userOptions.width, y = moviesContentHeight)
            searchBar.place(x = userOptions.width, y = moviesContentHeight)
        }
    }

}
