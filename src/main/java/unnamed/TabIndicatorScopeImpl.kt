/*
 * Holds the tab row's tab positions in snapshot state and builds indicator modifiers from them.
 * TabRowMeasurePolicy writes the list through setTabPositions while measuring, before it measures
 * the indicator. A layout made by tabIndicatorLayout therefore reads the list of the current pass.
 * tabIndicatorOffset and pagerTabIndicator pass the state holder itself rather than its value,
 * leaving the reading to those modifiers.
 */
package unnamed

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

internal class TabIndicatorScopeImpl(
  private val spec: SpringSpec<Dp>,
) : TabIndicatorModifiers, PagerTabIndicatorScope {
  /**
   * Empty until the tab row is first measured.
   */
  val tabPositions: MutableState<List<TabPosition>> = mutableStateOf(emptyList())

  internal companion object {
    // Reads the state during measure, so Compose lays the indicator out again when the positions
    // change.
    fun measureWithTabPositions(
      function: (MeasureScope, Measurable, Constraints, List<TabPosition>) -> MeasureResult,
      indicatorScope: TabIndicatorScopeImpl,
      measureScope: MeasureScope,
      measurable: Measurable,
      constraints: Constraints,
    ): MeasureResult = function(measureScope, measurable, constraints, indicatorScope.tabPositions.value)
  }

  override fun pagerTabIndicator(modifier: Modifier, pagerState: PagerState): Modifier = modifier.then(
    TabIndicatorAnchorPageModifier(
      pagerState,
      tabPositions,
    )
  )

  override fun setTabPositions(list: List<TabPosition>) {
    tabPositions.value = list
  }


  override fun tabIndicatorLayout(
    modifier: Modifier,
    measure: (MeasureScope, Measurable, Constraints, List<TabPosition>) -> MeasureResult,
  ): Modifier {
    return modifier.layout { measurable, constraints ->
      measureWithTabPositions(measure, this@TabIndicatorScopeImpl, this, measurable, constraints)
    }
  }

  /**
   * Passes the spring given to this scope on to the offset modifier.
   */
  override fun tabIndicatorOffset(
    modifier: Modifier,
    currentTabIndex: Int,
    animate: Boolean,
  ): Modifier = modifier.then(TabIndicatorOffset(tabPositions, currentTabIndex, animate, spec))

}
