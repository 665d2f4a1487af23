/*
 * Groups the padding, arrangement and orientation settings of a navigation layout into one @Stable
 * value whose data-class equality lets Compose skip unchanged parameters.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

@Stable
data class NavigationConfig(
    val paddingModifier: Modifier,
    val contentPadding: PaddingValues,
    val horizontalArrangement: Arrangement.Horizontal,
    val isLandscape: Boolean,
)
