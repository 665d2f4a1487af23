/*
 * Describes one lipstick shade as a material item: its colour plus the id, name, access type and
 * icon that MaterialItemData requires, with a default icon.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.ralbenex.body.R

@Immutable
data class LipstickColorMaterial(
    val color: Color,
    override val id: String,
    @StringRes override val nameRes: Int,
    @DrawableRes override val iconRes: Int = R.drawable.lipstick_original,
    override val accessType: Int
) : MaterialItemData
