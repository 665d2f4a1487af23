/*
 * Describes one lipstick style as a Compose-immutable material item: a style number, an intensity
 * range with its default, feather, gradient and liner tuning values, and the item's id, name and
 * icon resources.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import com.ralbenex.body.R
import kotlin.ranges.ClosedFloatingPointRange

@Immutable
data class LipstickStyleMaterial(
    val style: Int,
    val intensityRange: ClosedFloatingPointRange<Float>,
    val defaultIntensity: Float,
    val featherScale: Float = 2f,
    val gradientExponent: Float = 0.5f,
    val linerWidthScale: Float = 1f,
    val linerIntensity: Float = 1f,
    val linerPosition: Float = 0f,

    override val id: String,
    @StringRes override val nameRes: Int = R.string.makeup_lipstick,
    @DrawableRes override val iconRes: Int,
    override val accessType: Int = 0
) : MaterialItemData
