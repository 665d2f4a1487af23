/*
 * Picks a Compose Painter for a DrawableSurface. Bitmap images get a BitmapPainter with the given
 * filter quality, drawable images get a DrawablePainter, and anything else gets Coil's
 * ImagePainter.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import coil3.compose.ImagePainter
import com.google.accompanist.drawablepainter.DrawablePainter

fun createPainter(
    image: DrawableSurface,
    context: Context,
    filterQuality: FilterQuality = DrawScope.DefaultFilterQuality
): Painter {
    // The drawable is mutated so the painter's changes don't affect others sharing its constant
    // state.
    return when (image) {
        is BitmapImage ->
            BitmapPainter(image.bitmap.asImageBitmap(),
                filterQuality = filterQuality)

        is DrawableImage ->
            DrawablePainter(
                image.toDrawable(context.resources).mutate()
            )

        else -> ImagePainter(image)
    }
}

/**
 * Exposes the Android Canvas underlying a Compose Canvas.
 */
fun androidx.compose.ui.graphics.Canvas.toNativeCanvas(): Canvas = nativeCanvas
