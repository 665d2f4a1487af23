package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.toArgb
import kotlin.math.min

/**
 * A handle of the patch tool (PhotoEditor): a ring filling the drawable's bounds. The source
 * handle ([isStart]) is white, the target handle takes the app's primary colour, so the two are
 * told apart.
 */
class ToggleFlag(private val isStart: Boolean) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils2.dpToPxFloat(2f)
        color = if (isStart) Color.WHITE else TelsaTecColors.primaryColor.toArgb()
    }

    override fun draw(canvas: Canvas) {
        val rect = bounds
        val radius = min(rect.width(), rect.height()) / 2f - paint.strokeWidth / 2f
        if (radius <= 0f) return
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
