/*
 * Describes an outline around a bitmap by distance, stroke, brush and softness. By default the
 * distance is zero and the brush is fully transparent.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke

data class OutlineRequest(
  val image: Bitmap,
  val distance: Float = 0f,
  val stroke: Stroke = Stroke(),
  val brush: Brush = SolidColor(Color.Transparent),
  val soft: Boolean = false
)
