/*
 * Measures the three content groups of a tab row in one pass and stacks them vertically. Tabs
 * share the width left after the arrangement's spacing, and their offsets come from the
 * arrangement. The resulting positions are published to the indicator scope before the divider and
 * indicator are measured. Divider and indicator are limited to the row's measured width and placed
 * at x 0 by placeTabs, one under the other.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.compose.ui.util.fastForEachIndexed
import kotlin.ranges.coerceAtLeast

/**
 * Lays out the tabs in a row, the divider under them and the indicator under the divider. It
 * publishes each tab's x offset and width to indicatorScope during measure.
 */
// The intrinsic sizes are MultiContentMeasurePolicy's own: this class does not override them
// (Kotlin cannot call an interface's default member extension through super).
internal class TabRowMeasurePolicy(
  private val horizontal: Arrangement.Horizontal,
  private val indicatorScope: TabIndicatorScopeImpl,
): MultiContentMeasurePolicy {



  override fun MeasureScope.measure(
    measurables: List<List<Measurable>>,
    constraints: Constraints,
  ): MeasureResult {
    // Destructuring takes the first three lists, in the order simpleTabRow passes them.
    val (tabs, divider, indicator) = measurables

    val tabCount = tabs.count()
    val totalWidth = constraints.maxWidth
    val spaceInBetweenMax = horizontal.spacing.roundToPx()
    // Spacing sits only between tabs: 3 tabs with 8px spacing use 16px.
    val totalSpaceUsed = if (0 < tabCount) spaceInBetweenMax * (tabCount - 1) else 0

    // Example: maxWidth 360 with 16px of spacing and 3 tabs gives (360 - 16) / 3 = 114px each.
    // Integer division drops any remainder, and spacing wider than the row clamps the share to 0.
    val eachWidthPx =
      if (0 < tabCount) totalWidth.minus(totalSpaceUsed).div(tabCount).coerceAtLeast(0) else 0

    // starts with the total spacing, tab widths are added while measuring
    var placeableWidthMax = if (0 < tabCount) spaceInBetweenMax * (tabCount - 1) else 0

    // Tabs may be narrower than their share and shorter than the parent allows; the parent's max
    // height still applies.
    val tabsConstraints = constraints.copy(
      minWidth = 0,
      maxWidth = eachWidthPx,
      minHeight = 0,
    )

    var tabMaxHeightBasedConstraints = 0
    val tabPlaceables = mutableListOf<Placeable>()

    tabs.forEach {
      val placeable = it.measure(tabsConstraints)
      placeableWidthMax += placeable.width
      tabMaxHeightBasedConstraints = maxOf(tabMaxHeightBasedConstraints, placeable.height)
      tabPlaceables.add(placeable)
    }

    // With the example above, 16 + 3 × 114 = 358px, which is then fit to the parent's min and max
    // width.
    val measuredWidth = constraints.constrainWidth(placeableWidthMax)
    val measuredHeight = constraints.constrainHeight(tabMaxHeightBasedConstraints)

    val tabWidths = IntArray(tabs.count()) { index ->
      tabPlaceables[index].width
    }

    val absPositions = IntArray(tabWidths.count())

    // Writes each tab's start offset into absPositions; leftover width, such as the 2px in the
    // example, is placed by the arrangement.
    with(horizontal) { arrange(measuredWidth, tabWidths, layoutDirection, absPositions) }

    // update tab positions for the indicator
    indicatorScope.setTabPositions(
      List(tabWidths.count()) {
        val start = absPositions[it].toDp()
        val width = tabPlaceables[it].width.toDp()
        // contentWidth is never below 24.dp, even when the tab is narrower.
        TabPosition(
          left = start,
          width = width,
          contentWidth = maxOf(width, 24.dp),
        )
      })


    var dPlaceableMaxHeight = 0
    val dPlaceables = buildList {
      val dividerConstraints = constraints.copy(
        minWidth = 0,
        maxWidth = measuredWidth,
        minHeight = 0,
      )
      divider.forEach {
        val dPlaceable = it.measure(dividerConstraints)
        dPlaceableMaxHeight = maxOf(dPlaceableMaxHeight, dPlaceable.height)
        add(dPlaceable)
      }
    }


    var indicatorMaxHeight = 0
    val indicatorPlaceables = buildList {
      // The indicator can be no taller than the tallest tab.
      val lineConstraints =
        constraints.copy(minWidth = 0, maxWidth = measuredWidth, minHeight = 0, maxHeight = tabMaxHeightBasedConstraints)
      indicator.forEach {
        val indicatorPlaceable: Placeable = it.measure(lineConstraints)
        indicatorMaxHeight = maxOf(indicatorMaxHeight, indicatorPlaceable.height)
        add(indicatorPlaceable)
      }
    }


    // Height is the sum of the three rows, e.g. 48px tabs + 1px divider + 3px indicator = 52px,
    // fit to the parent's constraints.
    return layout(
      constraints.constrainWidth(measuredWidth),
      constraints.constrainHeight(measuredHeight + dPlaceableMaxHeight + indicatorMaxHeight),
    ) {
      placeTabs(
        tabPlaceables,
        dPlaceables,
        indicatorPlaceables,
        absPositions,
        tabMaxHeightBasedConstraints,
        dPlaceableMaxHeight,
        this@layout,
      )
    }
  }



  companion object {
    /**
     * Tabs go at their arranged x and at y 0. The divider sits directly under the tallest tab and
     * the indicator under the tallest divider, both at x 0, so any horizontal shift of the
     * indicator comes from its own modifiers. placeRelative mirrors x in right-to-left layouts.
     */
    private fun placeTabs(
      tabPlaceables: List<Placeable>,
      dPlaceables: List<Placeable>,
      indicatorPlaceables: List<Placeable>,
      absPositions: IntArray,
      tabMaxHeightBasedConstraints: Int,
      dPlaceableMaxHeight: Int,
      placementScope: Placeable.PlacementScope,
    ) {
      with(placementScope) {
        tabPlaceables.fastForEachIndexed { index, placeable ->
          placeable.placeRelative(absPositions[index], 0)
        }
        dPlaceables.fastForEach { placeable ->
          placeable.placeRelative(0, tabMaxHeightBasedConstraints)
        }
        indicatorPlaceables.fastForEach { placeable ->
          placeable.placeRelative(0, tabMaxHeightBasedConstraints + dPlaceableMaxHeight)
        }
      }
    }
  }
}
