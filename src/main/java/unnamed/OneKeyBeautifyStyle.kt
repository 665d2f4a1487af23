/*
 * Groups an orientation flag with Modifiers for the root, style list, intensity slider and group
 * list; @Immutable tells Compose it is stable.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier

@Immutable
data class OneKeyBeautifyStyle(
    val isLandscape: Boolean,
    val rootModifier: Modifier,
    val styleListModifier: Modifier,
    val filterIntensitySliderModifier: Modifier,
    val filterGroupListModifier: Modifier
)
