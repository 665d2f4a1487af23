package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * What it takes to run Compose draw code on a plain Android canvas outside a composition: a draw
 * scope, a holder that wraps the canvas, and the context's density and layout direction.
 */
class ComposeCanvasDrawer(context: Context) {
    val drawScope = CanvasDrawScope()

    val canvasHolder = CanvasHolder()

    val density = Density(context)

    val layoutDirection =
        if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) LayoutDirection.Rtl else LayoutDirection.Ltr

    fun sizeOf(canvas: Canvas): Size = Size(canvas.width.toFloat(), canvas.height.toFloat())
}
