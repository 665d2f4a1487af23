/*
 * Pairs a curve type with selected and unselected drawable ids and an optional description.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable

@Immutable
data class ToneCurveIcon(
    val curveType: Int,
    @DrawableRes val selectedIconRes: Int,
    @DrawableRes val unselectedIconRes: Int,
    val contentDescription: String? = null
)
