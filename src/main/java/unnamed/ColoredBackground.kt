package unnamed

import android.graphics.drawable.Drawable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas

/**
 * Draws [drawable] stretched over the element's bounds, behind its content (the inspiration list draws an
 * item's own drawable this way in place of its image resource).
 */
fun Modifier.coloredBackground(drawable: Drawable?): Modifier = drawBehind {
    if (drawable == null) return@drawBehind
    drawable.setBounds(0, 0, size.width.toInt(), size.height.toInt())
    drawIntoCanvas { drawable.draw(it.nativeCanvas) }
}
