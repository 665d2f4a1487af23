package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The facial-remodeling panel's layout for one window mode: a modifier for each of its parts (root,
 * category row, effect list, slider, skin switch, footer), the category row's padding and text
 * size, and the effect list's style. A field left out adds nothing to its part.
 */
@Immutable
data class FacialRemodelingStyle(
    val rootModifier: Modifier = Modifier,
    val categoryModifier: Modifier = Modifier,
    val categoryPadding: PaddingValues = PaddingValues(),
    val categoryTextSize: TextUnit = 12.sp,
    val effectModifier: Modifier = Modifier,
    val effectStyle: FacialRemodelingEffectStyle = FacialRemodelingEffectStyle(),
    val sliderModifier: Modifier = Modifier,
    val skinSwitchModifier: Modifier = Modifier,
    val footerModifier: Modifier = Modifier,
)
