package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.ralbenex.body.R

/**
 * A blush material: its colour, default intensity and range, and where on the cheek it sits
 * (vertical offset, range scale, spacing and angle, as MakeupConfig's blush fields take them).
 */
@Immutable
data class MakeupMaterial(
    val color: Color,
    val intensity: Float,
    val intensityRange: ClosedFloatingPointRange<Float>,
    val verticalOffsetPercent: Float = 0f,
    val rangeScale: Float = 1f,
    val spacingPercent: Float = 0f,
    val angleDegrees: Float = 0f,
    override val id: String,
    @StringRes override val nameRes: Int,
    @DrawableRes override val iconRes: Int = R.drawable.makeup_original,
    override val accessType: Int = 0,
) : MaterialItemData
