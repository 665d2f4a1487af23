package unnamed

import android.graphics.Paint
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas

/**
 * Debug builds outline a layout area (and write its name when [showLabel] is set) so the page's
 * regions can be told apart; other builds draw nothing extra.
 */
fun Modifier.debugArea(label: String = "", showLabel: Boolean = false): Modifier {
    if (!AppEnv.isDebug()) return this
    return drawWithContent {
        drawContent()
        drawRect(Color.Red, style = Stroke(width = 1f))
        if (showLabel && label.isNotEmpty()) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.RED
                textSize = 12f * density
            }
            drawContext.canvas.nativeCanvas.drawText(label, 4f * density, paint.textSize, paint)
        }
    }
}

/** The page that holds the debug areas: outlined in debug builds like its areas, in another colour. */
fun Modifier.debugAreaContainer(): Modifier {
    if (!AppEnv.isDebug()) return this
    return drawWithContent {
        drawContent()
        drawRect(Color.Blue, style = Stroke(width = 2f))
    }
}
