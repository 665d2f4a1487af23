/*
 * Provides a selectable tab and a tab row that hands tabs, a divider and an indicator to one
 * multi-content Layout. simpleTab colors its content by selection state and turns a centered
 * Column into a selectable with the Tab role. simpleTabRow marks its Surface as a selectable
 * group. It shares one remembered TabIndicatorScopeImpl between the measure policy, which writes
 * tab positions into it, and the indicator lambda, which reads them through its modifiers.
 */
package unnamed

import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

public val DefaultTabPadding: Dp = 16.dp

@Composable
public fun simpleTab(
  selected: Boolean,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  selectedContentColor: Color = LocalContentColor.current,
  unselectedContentColor: Color = selectedContentColor,
  interactionSource: MutableInteractionSource? = null,
  content: @Composable() (ColumnScope.() -> Unit),
) {
  // Since unselectedContentColor defaults to selectedContentColor, both states share one color
  // unless the caller sets the unselected one.
  CompositionLocalProvider(
    LocalContentColor provides if (selected) selectedContentColor else unselectedContentColor,
  ) {
    Column(
      modifier = modifier
        .selectable(
          selected = selected,
          interactionSource = interactionSource,
          indication = null, // no ripple when in tabs
          enabled = enabled,
          role = Role.Tab,
          onClick = onClick,
        ),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
  }
}


@Composable
public fun simpleTabRow(
  modifier: Modifier,
  containerColor: Color,
  contentColor: Color,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  indicator: @Composable TabIndicatorModifiers.() -> Unit,
  divider: @Composable () -> Unit,
  tabs: @Composable() () -> Unit,
) {
  Surface(
    modifier = modifier.selectableGroup(),
    color = containerColor,
    contentColor = contentColor,
  ) {
    val tabSpring = remember { spring<Dp>() }
    val slots = remember { TabIndicatorScopeImpl(tabSpring) }
    // Keyed only on the arrangement: a new arrangement rebuilds the policy, but the policy keeps
    // the same slots and spring from the remembers above.
    val measurePolicy = remember(horizontalArrangement) { TabRowMeasurePolicy(horizontalArrangement, slots) }

    // The order of this list must match the destructuring in TabRowMeasurePolicy.measure: tabs,
    // then divider, then indicator.
    Layout(
      contents = listOf(
        tabs,
        divider,
        { indicator(slots) },
      ),
      modifier = Modifier.fillMaxWidth(),
      measurePolicy = measurePolicy,
    )
  }
}
