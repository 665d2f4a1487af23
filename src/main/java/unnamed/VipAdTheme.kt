/*
 * Groups the Compose styling values for one component (background brush, text color, size, weight
 * and padding, left and right icon sizes, inner padding, shape and outer margins) into a single
 * immutable value.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit

/**
 * As a data class it gets value equality and copy(), so a variant can change one field and keep
 * the rest.
 */
data class VipAdTheme(
    val backgroundGradient: Brush,
    val textColor: Color,
    val textSize: TextUnit,
    val textWeight: FontWeight,
    val textPadding: PaddingValues,
    val leftIconSize: DpSize,
    val rightIconSize: DpSize,
    val contentPadding: PaddingValues,
    val shape: Shape,
    val margins: PaddingValues
)
