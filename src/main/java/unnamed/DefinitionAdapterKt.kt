/*
 * Lays out five caller-supplied composables, plus a divider, in one SubcomposeLayout whose
 * arrangement depends on an integer mode read from rememberAdaptiveUiValuesState. Each slot is
 * wrapped once in a remembered Box that passes the current mode to the caller's lambda, and the
 * measure policy subcomposes those wrappers under fixed ids. Mode 0 stacks everything in one
 * column. Mode 1 splits the area below the top bar and divider into a 70 percent left column for
 * the rail and a right column for the other slots. Any other mode lays out nothing, and
 * clampConstraints and clampRange keep every derived size within the incoming constraints.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.windowadapter.RequestedOrientation
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

@Composable
fun DefinitionAdapter(
    modifier: Modifier = Modifier,
    landscapeTopBar: @Composable (Int) -> Unit,
    landscapeRail: @Composable (Int) -> Unit,
    portraitTopBar: @Composable (Int) -> Unit,
    content: @Composable (Int) -> Unit,
    bottomBar: @Composable (Int) -> Unit,
) {
    val windowAdaptiveInfo = currentWindowAdaptiveInfo()
    val adaptiveUiValues = rememberAdaptiveUiValuesState()
    // mode is a delegated property, so each read calls getValue on the state at that moment; the
    // remembered slot wrappers and the measure lambda below therefore see the current mode, not
    // the value from when they were created.
    val mode by adaptiveUiValues
    RequestedOrientation(windowAdaptiveInfo)

    // Each wrapper is remembered against only its caller lambda, so passing a new lambda instance
    // rebuilds the wrapper and, through the measurePolicy keys, the measure policy too.
    val landscapeTopBarSlot: @Composable () -> Unit = remember(landscapeTopBar) {
        @Composable {
            Box {
                landscapeTopBar(mode)
            }
        }
    }
    val landscapeRailSlot: @Composable () -> Unit = remember(landscapeRail) {
        @Composable {
            Box {
                landscapeRail(mode)
            }
        }
    }
    val contentSlot: @Composable () -> Unit = remember(content) {
        @Composable {
            Box {
                content(mode)
            }
        }
    }
    val portraitTopBarSlot: @Composable () -> Unit = remember(portraitTopBar) {
        @Composable {
            // In mode 1 this slot and the bottom bar sit together in the right column and get a
            // white backing; in mode 0 both stay transparent.
            Box(modifier = Modifier.background(if (mode == 1) Color.White else Color.Transparent)) {
                portraitTopBar(mode)
            }
        }
    }
    val bottomBarSlot: @Composable () -> Unit = remember(bottomBar) {
        @Composable {
            Box(modifier = Modifier.background(if (mode == 1) Color.White else Color.Transparent)) {
                bottomBar(mode)
            }
        }
    }
    val divider: @Composable () -> Unit = { HorizontalDivider() }
    // Six reusable slots match the six subcompose ids used below, 0 to 5.
    val state = remember { SubcomposeLayoutState(SubcomposeSlotReusePolicy(6)) }
    val measurePolicy: SubcomposeMeasureScope.(Constraints) -> MeasureResult = remember(
        adaptiveUiValues,
        landscapeTopBarSlot,
        bottomBarSlot,
        contentSlot,
        portraitTopBarSlot,
        landscapeRailSlot
    ) {
        { constraints ->
            val width: Int = constraints.maxWidth
            val height: Int = constraints.maxHeight
            when (mode) {
                // Single column: top bar, rail below it, the rest stacked from the bottom up
                0 -> {
                    // At a density of 3 this is 30 px. Content gets that much extra height and is
                    // placed that far down, so its lower edge reaches under the bottom bar, which
                    // is placed last and therefore drawn over it.
                    val gap = 10.dp.roundToPx()
                    // Ids are fixed per role (0 top bar, 1 rail, 2 content, 3 bottom bar, 4
                    // portrait top bar, 5 divider), so a role keeps its composition when the mode
                    // changes; clampConstraints with no bounds drops any incoming minimum size.
                    val topBarPlaceable = subcompose(0, landscapeTopBarSlot).first()
                        .measure(clampConstraints(constraints))
                    // Worked example with height 2000, top bar 150, bottom bar 200, content 600
                    // and gap 30: availableHeight is 1850, content may take up to 1680, and
                    // contentY is 1230. A 100 px portrait top bar then lands at 1130, and the rail
                    // gets at most 1080 starting at 150.
                    val availableHeight = (height - topBarPlaceable.height).coerceAtLeast(0)
                    val bottomBarPlaceable = subcompose(3, bottomBarSlot).first()
                        .measure(clampConstraints(constraints, maxHeight = availableHeight))
                    val contentPlaceable = subcompose(2, contentSlot).first()
                        .measure(
                            clampConstraints(
                                constraints,
                                maxHeight = availableHeight - bottomBarPlaceable.height + gap
                            )
                        )
                    val portraitTopBarPlaceable = subcompose(4, portraitTopBarSlot).first()
                        .measure(clampConstraints(constraints, maxHeight = availableHeight - bottomBarPlaceable.height))
                    // The rail is measured last so its budget can subtract the already measured
                    // bottom bar and content; a negative budget becomes 0 in clampRange.
                    val railPlaceable = subcompose(1, landscapeRailSlot).first()
                        .measure(
                            clampConstraints(
                                constraints,
                                maxHeight = availableHeight - bottomBarPlaceable.height - contentPlaceable.height + gap
                            )
                        )
                    layout(width, height) {
                        topBarPlaceable.placeRelative(0, 0)
                        railPlaceable.placeRelative(0, topBarPlaceable.height)
                        val contentY = height - bottomBarPlaceable.height - contentPlaceable.height + gap
                        contentPlaceable.placeRelative(0, contentY)
                        portraitTopBarPlaceable.placeRelative(
                            0,
                            (if (contentPlaceable.height == 0) {
                                height - bottomBarPlaceable.height - portraitTopBarPlaceable.height
                            } else {
                                contentY - portraitTopBarPlaceable.height
                            }).coerceAtLeast(topBarPlaceable.height)
                        )
                        bottomBarPlaceable.placeRelative(0, height - bottomBarPlaceable.height)
                    }
                }
                // Two columns below the top bar and divider: rail on the left, the rest stacked on the right
                1 -> {
                    val topBarPlaceable = subcompose(0, landscapeTopBarSlot).first()
                        .measure(clampConstraints(constraints))
                    val dividerPlaceable = subcompose(5, divider).first()
                        .measure(clampConstraints(constraints))
                    val availableHeight =
                        (height - topBarPlaceable.height - dividerPlaceable.height).coerceAtLeast(0)
                    // With width 1080 this gives leftWidth 756 and rightWidth 324; truncation puts
                    // any rounding remainder in the right column.
                    val leftWidth = (width * 0.7f).toInt()
                    val rightWidth = width - leftWidth
                    val contentPlaceable = subcompose(2, contentSlot).first()
                        .measure(
                            clampConstraints(
                                constraints,
                                minWidth = rightWidth,
                                maxWidth = rightWidth,
                                maxHeight = availableHeight
                            )
                        )
                    // The right column is filled top-down: content first, then the bottom bar from
                    // what remains, then the portrait top bar takes exactly the rest.
                    val belowContentHeight = (availableHeight - contentPlaceable.height).coerceAtLeast(0)
                    val bottomBarPlaceable = subcompose(3, bottomBarSlot).first()
                        .measure(
                            clampConstraints(
                                constraints,
                                minWidth = rightWidth,
                                maxWidth = rightWidth,
                                maxHeight = belowContentHeight
                            )
                        )
                    val remainingHeight = (belowContentHeight - bottomBarPlaceable.height).coerceAtLeast(0)
                    val portraitTopBarPlaceable = subcompose(4, portraitTopBarSlot).first()
                        .measure(clampConstraints(constraints, rightWidth, rightWidth, remainingHeight, remainingHeight))
                    val railPlaceable = subcompose(1, landscapeRailSlot).first()
                        .measure(
                            clampConstraints(
                                constraints,
                                minWidth = leftWidth,
                                maxWidth = leftWidth,
                                maxHeight = availableHeight
                            )
                        )
                    layout(width, height) {
                        topBarPlaceable.placeRelative(0, 0)
                        val dividerY = topBarPlaceable.height
                        dividerPlaceable.placeRelative(0, dividerY)
                        val columnsY = dividerY + dividerPlaceable.height
                        railPlaceable.placeRelative(0, columnsY)
                        contentPlaceable.placeRelative(leftWidth, columnsY)
                        val bottomBarY = columnsY + contentPlaceable.height
                        bottomBarPlaceable.placeRelative(leftWidth, bottomBarY)
                        portraitTopBarPlaceable.placeRelative(leftWidth, bottomBarY + bottomBarPlaceable.height)
                    }
                }
                else -> layout(0, 0) { }
            }
        }
    }
    SubcomposeLayout(
        state = state,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

/**
 * Builds constraints for one child from explicit bounds, with minimums defaulting to 0 and
 * maximums to the parent's, so a bare call keeps the parent's maximums but lets the child be
 * smaller. Example: a parent of 0..1080 by 0..2000 with maxHeight 1850 yields 0..1080 by 0..1850.
 */
fun clampConstraints(
    constraints: Constraints,
    minWidth: Int = 0,
    maxWidth: Int = constraints.maxWidth,
    minHeight: Int = 0,
    maxHeight: Int = constraints.maxHeight
): Constraints {
    // When every bound already matches, the same instance is returned without copying.
    if (minWidth == constraints.minWidth && maxWidth == constraints.maxWidth &&
        minHeight == constraints.minHeight && maxHeight == constraints.maxHeight
    ) {
        return constraints
    }
    val (clampedMinWidth, clampedMaxWidth) = clampRange(minWidth, maxWidth, constraints.maxWidth)
    val (clampedMinHeight, clampedMaxHeight) = clampRange(minHeight, maxHeight, constraints.maxHeight)
    return constraints.copy(clampedMinWidth, clampedMaxWidth, clampedMinHeight, clampedMaxHeight)
}

// Clamps min and max into 0..limit with max >= min
fun clampRange(min: Int, max: Int, limit: Int): Pair<Int, Int> {
    // A negative limit counts as 0, and a max below min is raised to min. For example,
    // clampRange(500, 200, 1080) gives (500, 500), and clampRange(0, -40, 1850) gives (0, 0).
    val upper = limit.coerceAtLeast(0)
    val clampedMin = min.coerceAtLeast(0).coerceAtMost(upper)
    var clampedMax = max.coerceAtLeast(0).coerceAtMost(upper)
    if (clampedMax < clampedMin) {
        clampedMax = clampedMin
    }
    // Example: clampRange(300, 300, 1080) gives (300, 300), so an exact size stays exact below
    // the limit too.
    val adjustedMax = clampedMax
    return clampedMin to adjustedMax
}
