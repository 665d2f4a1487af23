package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit

/** Where each tab of a TextPagerIndicator lies, in pixels from the row's start. */
class TextPagerIndicatorScope(val tabPositions: List<ClosedFloatingPointRange<Float>>)

/** The width in pixels of tab [index], 0 for an index without a measured tab. */
fun tabWidthAt(tabPositions: List<ClosedFloatingPointRange<Float>>, index: Int): Float =
    tabPositions.getOrNull(index)?.let { it.endInclusive - it.start } ?: 0f

/**
 * A row of text tabs, [current] drawn in the active size and colour, with [indicator] drawn over
 * the current tab's bounds (the indicator aligns itself inside them). A tap on a tab reports its
 * index. In tab mode the tabs are centred as a group, otherwise they start at the row's start.
 */
@Composable
fun TextPagerIndicator(
    list: List<String>,
    fraction: Float,
    current: Int,
    inactiveFontSize: TextUnit,
    activeFontSize: TextUnit,
    inactiveColor: Color,
    activeColor: Color,
    onItemClick: (Int) -> Unit,
    indicator: @Composable (TextPagerIndicatorScope) -> Unit,
    modifier: Modifier = Modifier,
    itemSpacing: Dp,
    isTabMode: Boolean,
) {
    val positions = remember(list) { mutableStateListOf<ClosedFloatingPointRange<Float>>().apply { repeat(list.size) { add(0f..0f) } } }
    val density = LocalDensity.current
    Box(modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            horizontalArrangement = if (isTabMode) Arrangement.spacedBy(itemSpacing, Alignment.CenterHorizontally) else Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            list.forEachIndexed { index, text ->
                val active = index == current
                Text(
                    text = text,
                    fontSize = if (active) activeFontSize else inactiveFontSize,
                    color = if (active) activeColor else inactiveColor,
                    modifier = Modifier
                        .onPlaced {
                            val left = it.parentCoordinates?.localPositionOf(it, Offset.Zero)?.x ?: 0f
                            positions[index] = left..(left + it.size.width)
                        }
                        .clickable(remember { MutableInteractionSource() }, null) { onItemClick(index) },
                )
            }
        }
        val tab = positions.getOrNull(current)
        if (tab != null && tab.endInclusive > tab.start) {
            Box(
                modifier = Modifier
                    .offset { IntOffset(tab.start.toInt(), 0) }
                    .width(with(density) { (tab.endInclusive - tab.start).toDp() })
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                indicator(TextPagerIndicatorScope(positions.toList()))
            }
        }
    }
}
