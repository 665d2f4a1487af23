package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Look of the correction panel ([CorrectionUI]): the root's modifier, the target area (the angle
 * slider) with its stroke, the boundary row of the axis buttons and the padding of the slider layer.
 */
@Immutable
data class CorrectionStyle(
    val rootModifier: Modifier = Modifier,
    val targetAreaStrokeColor: Color = Color(0xFFEEEEEE),
    val targetAreaColor: Color = Color.White,
    val targetBoundaryColor: Color = Color.White,
    val uiLayerPadding: PaddingValues = PaddingValues(vertical = 10.dp),
    val showActionBar: Boolean = false,
    val spacedVertical: Boolean = false,
    val rowPadding: PaddingValues = PaddingValues(vertical = 4.dp),
) {
    val modifier: Modifier get() = rootModifier
    val backgroundColor: Color get() = targetAreaColor
    val padding: PaddingValues get() = uiLayerPadding
    val dividerColor: Color get() = targetAreaStrokeColor
    val rowBackgroundColor: Color get() = targetBoundaryColor
}
