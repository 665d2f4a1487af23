/*
 * Treats a plain color as an image source: type 1, the color's string as payload, a packed size of
 * zero, and a ColorDrawable made from the ARGB value. Equality and the hash code depend only on
 * the color.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize

// 纯色填充
open class SolidColorFill constructor(   val color: Color) : PuzzleStateBase(),ImageLoader4 {
    override fun getType(): Int = 1
    override fun getPayload(): Any = color.toString()
    override fun getSize(context: Context): Long {
        // IntSize.Zero has width and height both 0, so the packed value is 0.
        return IntSize.Zero.packedValue
    }

    override suspend fun getDrawable(context: Context, isHd: Boolean): Drawable {
        return ColorDrawable(color.toArgb())
    }

    /**
     * Any SolidColorFill, including a subclass, with the same color counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SolidColorFill) return false
        return color == other.color
    }

    override fun hashCode(): Int {
        return color.hashCode()
    }
}
