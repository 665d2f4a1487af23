/*
 * Holds the layout settings for one screen: arrangements, per-part modifiers and the text style of
 * the mode buttons.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class EliminateAcneStyle(
    val rootArrangement: Arrangement.Vertical,
    val rootModifier: Modifier,
    val sliderModifier: Modifier,
    val modeGroupModifier: Modifier,
    val modelButtonVerticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
    val modelButtonTextStyle: TextStyle = TextStyle(fontSize = 11.sp)
)
