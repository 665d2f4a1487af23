// Stand-in for the long-legs preview's GL view: the stretch drawn on the CPU.
package unnamed

// Stand-in for the GPU (GL) long-legs preview view: the original renders on a GL surface; this one
// does the same band stretch on the CPU with a Canvas and draws the result as a plain View.

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Shows [setBitmap]'s picture with the band of 2 * radius around the anchor stretched by the
 * strength along the render angle's axis (0 stretches the height, 90 the width), inside the
 * padded content area. [render] bakes the current stretch into a new bitmap.
 */
class GlRenderView(context: Context) : View(context) {

    /** One bake: the stretched bitmap and the parameters it was made with. */
    class RenderOutput(
        val bitmapValue: Bitmap,
        val inputSizeValue: Size,
        val outputSizeValue: Size,
        val angleValue: Float,
        val radiusValue: Float,
        val strengthValue: Float,
        val anchorValue: PointF,
        val maxStrengthValue: Float,
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var source: Bitmap? = null
    private var preview: Bitmap? = null
    private var backgroundArgb = 0
    private val anchor = Point()
    private var radius = 0f
    private var renderAngle = 0f
    private var strength = 1f
    private val inset = Rect()
    private var readyListener: (() -> Unit)? = null
    private var rendererCallback: DetectionErrorListener? = null
    private var ready = false

    fun setBitmap(bitmap: Bitmap) {
        source = bitmap
        anchor.set(bitmap.width / 2, bitmap.height / 2)
        preview = null
        notifyReady()
    }

    /** [color] is a packed Compose colour (Color.value). */
    fun setBackgroundColor(color: Long) {
        backgroundArgb = Color(color.toULong()).toArgb()
    }

    /** Called once the view can draw the effect (here: once a picture is set and the view is attached). */
    fun setErrorListener(listener: () -> Unit) {
        readyListener = listener
        notifyReady()
    }

    /** Told the anchor and picture size each time the handles are bound. */
    fun setRendererCallback(callback: DetectionErrorListener) {
        rendererCallback = callback
    }

    fun setStrength(value: Float): GlRenderView {
        strength = value
        preview = null
        return this
    }

    fun setRenderAngle(angle: Float): GlRenderView {
        renderAngle = angle
        preview = null
        return this
    }

    fun updateLongLegs(anchor: Point, radius: Float, angle: Float) {
        val bitmap = source
        if (bitmap != null) {
            this.anchor.set(anchor.x.coerceIn(0, bitmap.width), anchor.y.coerceIn(0, bitmap.height))
        } else {
            this.anchor.set(anchor.x, anchor.y)
        }
        this.radius = radius
        renderAngle = angle
        preview = null
        val size = bitmap?.let { Size(it.width, it.height) } ?: return
        rendererCallback?.onDetectionError(null, Point(this.anchor), size)
    }

    /** Padding of the content area; negative values let the content reach past the view's edges. */
    fun applyPadding(left: Int, top: Int, right: Int, bottom: Int): GlRenderView {
        inset.set(left, top, right, bottom)
        return this
    }

    fun requestRender() {
        postInvalidate()
    }

    /** Bakes the current stretch; throws when no picture is set. */
    fun render(): RenderOutput {
        val bitmap = source ?: error("no bitmap set")
        val output = stretch(bitmap)
        val outSize = Size(output.width, output.height)
        val result = RenderOutput(
            bitmapValue = output,
            inputSizeValue = Size(bitmap.width, bitmap.height),
            outputSizeValue = outSize,
            angleValue = renderAngle,
            radiusValue = radius,
            strengthValue = strength,
            anchorValue = PointF(anchor.x.toFloat(), anchor.y.toFloat()),
            maxStrengthValue = maxOf(outSize.width, outSize.height).toFloat(),
        )
        // The bake is the new picture: the stretch starts again from strength 1.
        source = output
        strength = 1f
        preview = null
        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyReady()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(backgroundArgb)
        val bitmap = source ?: return
        val shown = preview ?: stretch(bitmap).also { preview = it }
        val area = RectF(
            -inset.left.toFloat(), -inset.top.toFloat(),
            (width + inset.right).toFloat(), (height + inset.bottom).toFloat()
        )
        if (area.width() <= 0f || area.height() <= 0f) return
        // Fitted and centred, keeping the aspect ratio.
        val scale = minOf(area.width() / shown.width, area.height() / shown.height)
        val w = shown.width * scale
        val h = shown.height * scale
        val dst = RectF(area.centerX() - w / 2, area.centerY() - h / 2, area.centerX() + w / 2, area.centerY() + h / 2)
        canvas.drawBitmap(shown, null, dst, paint)
    }

    private fun notifyReady() {
        if (ready || source == null || !isAttachedToWindow) return
        val listener = readyListener ?: return
        ready = true
        post { listener() }
    }

    /**
     * The band of 2 * radius around the anchor grows by 2 * radius * (strength - 1) along the axis
     * the render angle points at; the parts before and after it keep their scale.
     */
    private fun stretch(bitmap: Bitmap): Bitmap {
        val radians = Math.toRadians(renderAngle.toDouble())
        val vertical = abs(cos(radians)) >= abs(sin(radians))
        val length = if (vertical) bitmap.height else bitmap.width
        val center = (if (vertical) anchor.y else anchor.x).toFloat()
        val bandStart = (center - radius).coerceIn(0f, length.toFloat())
        val bandEnd = (center + radius).coerceIn(bandStart, length.toFloat())
        val band = bandEnd - bandStart
        if (band < 1f || strength == 1f) return bitmap
        val grow = (band * (strength - 1f)).coerceAtLeast(1f - band)
        val newLength = (length + grow).roundToInt()
        if (newLength <= 0) return bitmap
        val width = if (vertical) bitmap.width else newLength
        val height = if (vertical) newLength else bitmap.height
        val result = Bitmap.createBitmap(width, height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val out = Canvas(result)
        val cuts = floatArrayOf(0f, bandStart, bandEnd, length.toFloat())
        val targets = floatArrayOf(0f, bandStart, bandEnd + grow, newLength.toFloat())
        for (i in 0 until 3) {
            if (cuts[i + 1] <= cuts[i] || targets[i + 1] <= targets[i]) continue
            val src = if (vertical) Rect(0, cuts[i].toInt(), bitmap.width, cuts[i + 1].toInt())
            else Rect(cuts[i].toInt(), 0, cuts[i + 1].toInt(), bitmap.height)
            val dst = if (vertical) RectF(0f, targets[i], width.toFloat(), targets[i + 1])
            else RectF(targets[i], 0f, targets[i + 1], height.toFloat())
            out.drawBitmap(bitmap, src, dst, paint)
        }
        return result
    }
}
