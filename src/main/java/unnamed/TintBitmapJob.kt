/*
 * Creates a same-size ARGB_8888 bitmap that Toolkit.stain fills from this bitmap and the color's
 * ARGB int.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.graphics.toArgb
import com.google.android.renderscript.Toolkit

internal fun Bitmap.tint(color: ColorChoice.StaticColor): Bitmap {
    val tinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Toolkit.stain(this, tinted, color.staticColor.toArgb())
    return tinted
}
