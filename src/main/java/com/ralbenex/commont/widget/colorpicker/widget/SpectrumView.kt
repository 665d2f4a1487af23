/*
 * Draws a hue spectrum bitmap and lets the user pick a color from it by touch, marking the choice
 * with a ring. Size changes and attaching to a window call renderBitmap, which computes every
 * pixel with pixelToColor in a coroutine, hands the finished bitmap to the main thread and
 * invalidates; onDraw shows nothing until a bitmap exists. Touches go through selectColorAt, which
 * moves the ring, samples the bitmap and reports new colors to onColorChangeListener. In the other
 * direction, setColor and onColorChanged place the ring from a given color by inverting the same
 * hue, saturation and value layout. lastColor is shared by both paths, so repeats of the same
 * color are dropped.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import com.ralbenex.commont.R
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ChangeEvent
import unnamed.CircularRing
import unnamed.ColorListener
import unnamed.ColorListener2
import unnamed.DensityUtils2
import unnamed.RgbaColor
import unnamed.onTrackingStarted
import unnamed.onTrackingStopped

/**
 * 从上到下色相从0到360；
 * 左半部分从左到右饱和度从0到100，亮度都为100；
 * 右半部分饱和度都为100，从左到右亮度从100到0；
 */
class SpectrumView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ColorListener {

    /**
     * Told of every new color picked by touch, and of tracking start and stop around a gesture.
     */
    var onColorChangeListener : ColorListener2? = null

    /**
     * 当前绘制的位图
     */
    private var bitmap: Bitmap? = null

    /**
     * 当前正在渲染Bitmap的任务
     */
    private var renderJob: Job? = null

    /**
     * 上一次选中的颜色
     */
    @ColorInt
    private var lastColor = 0

    /**
     * 要显示的位图大小
     */
    private var bitmapWidth: Int = 0
    /**
     * Size of the most recent render request, compared against a running job to skip duplicate
     * requests.
     */
    private var bitmapHeight = 0

    /**
     * 用于生成裁切形状的[Path]，仅在圆角值大于0时才创建
     */
    private val clipPath: Path by lazy(LazyThreadSafetyMode.NONE) { Path() }

    /**
     * 当前绘制的矩形区域
     */
    private val clipRect: Rect by lazy(LazyThreadSafetyMode.NONE) { Rect() }

    /**
     * 绘制标点Paint
     */
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        ).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.FILL
        }
    }

    /**
     * 圆角的半径
     */
    var radius = 0F

    /**
     * 绘制的选中环
     */
    private val circularRng: CircularRing by lazy {
        // The ring is sized from 36 dp and 1 dp measures, starts hidden, and appears only once a
        // color is picked or set.
        val zm = CircularRing(
            0F, 0F,
            DensityUtils2.dpToPx(context, 36F) / 2 * 0.75F,
            (DensityUtils2.dpToPx(context, 36F) / 2 - DensityUtils2.dpToPx(context, 1F)).toFloat()
        ).apply {
            setVisible(false)
            setShadow(
                (DensityUtils2.dpToPx(context, 36F) / 2) * 0.1F,
                0F, 0F, Color.parseColor("#C3C3C3")
            )
        }
        zm
    }

    /**
     * hsv is a scratch array supplied by the caller and overwritten on each call, so one array
     * serves a whole render.
     */
    private fun pixelToColor(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hsv: FloatArray
    ): Int{
        // The row picks the hue, so y = height / 2 gives 180 degrees. The column picks saturation
        // or value: with width 100, x = 25 gives saturation 0.5 at full value, and x = 75 gives
        // full saturation at value 1 - 25 / 50 = 0.5.
        hsv[0] = y.toFloat() / height * 360F // 0 - 360
        val halfWidth: Int = width / 2
        if (x < halfWidth) { // only compute satuation in left half
            hsv[1] = x.toFloat() / halfWidth // 0 - 1
            hsv[2] = 1F
        } else { // only compute value in right half
            hsv[1] = 1F
            hsv[2] = 1 - (x - halfWidth).toFloat() / (width - halfWidth)
        }
        return Color.HSVToColor(hsv)
    }

    /**
     * 渲染Bitmap
     */
    fun renderBitmap(width: Int, height: Int, scope: CoroutineScope) {
        var newWidth = width
        var newHeight = height
        // Caps the pixel count while keeping the aspect ratio: 2000 x 2000 is 4,000,000 pixels,
        // ratio = sqrt(2,073,600 / 4,000,000) = 0.72, which gives 1440 x 1440.
        if (newWidth * newHeight > MAX_BITMAP_PIXEL) {
            val ratio = sqrt((MAX_BITMAP_PIXEL / (newWidth * newHeight).toFloat()).toDouble()).toFloat()
            newWidth = (newWidth * ratio).toInt()
            newHeight = (newHeight * ratio).toInt()
        }
        // Also catches a side that the scaling rounds down to 0.
        if (newWidth <= 0 || newHeight <= 0) {
            return
        }
        // 如果之前正在渲染，但渲染的大小已经改变了，则结束掉之前的任务
        renderJob?.let {
            if (newWidth == bitmapWidth && newHeight == bitmapHeight) {
                return
            }
            it.cancel()
        }

        bitmapWidth = newWidth
        bitmapHeight = newHeight

        // 如果已经有可使用的Bitmap了，那么不需要重新创建
        bitmap?.let {
            if (it.width == newWidth && it.height == newHeight && !it.isRecycled) {
                return
            }
            it.recycle()
        }

        // 创建新的Bitmap
        renderJob = scope.launch {
            // The work runs on the scope's dispatcher, not the main thread; cancellation is
            // checked only here and after the pixel loop, so a cancelled job still finishes the
            // loop.
            ensureActive()

            val previous0 = FloatArray(3)
            val pixels = IntArray(newWidth * newHeight)
            for (i in pixels.indices) {
                val x = i % newWidth
                val y = i / newWidth
                pixels[i] = pixelToColor(x, y, newWidth, newHeight, previous0)
            }
            ensureActive()
            val bitmap = Bitmap.createBitmap(pixels, newWidth, newHeight, Bitmap.Config.ARGB_8888)

            // bitmap and renderJob are written only on the main thread, which also draws and
            // handles touches; a job cancelled by this point recycles its bitmap instead of
            // publishing it.
            withContext(Dispatchers.Main){
                if(isActive){
                    this@SpectrumView.bitmap = bitmap
                    //让系统立即更新
                    invalidate()
                    renderJob = null
                }else{
                    bitmap.recycle()
                    throw CancellationException()
                }
            }
        }
    }

    /**
     * 选中指定位置的颜色
     */
    private fun selectColorAt(x: Float, y: Float): Boolean {
        // The ring center and the sample point are clamped to the drawn area, so dragging outside
        // keeps picking edge colors.
        val x1 = x.coerceIn(
            clipRect.left.toFloat(),
            clipRect.right.toFloat()
        )

        val y1 = y.coerceIn(
            clipRect.top.toFloat(),
            clipRect.bottom.toFloat()
        )

        // The ring is hidden when the touch is more than 5 px left of the left edge or right of
        // the right edge; vertical distance does not hide it.
        val offsetX = clipRect.left - x
        val offsetY = x - clipRect.right

        if (offsetX > 5F) {
            circularRng.setVisible(false)
        } else if (offsetY > 5F) {
            circularRng.setVisible(false)
        } else {
            circularRng.setVisible(true)
        }
        circularRng.setCenter(x1, y1)

        val bitmap = bitmap ?: return false

        // Maps view coordinates onto the bitmap, which may be smaller than clipRect after scaling:
        // with clipRect width 1000 and bitmap width 500, x1 = left + 400 gives 200. At the right
        // edge the result equals bitmap.width and is clamped to the last column.
        val targetX = ((x1 - clipRect.left) / clipRect.width() * bitmap.width).roundToInt()
        val targetY = ((y1 - clipRect.top) / clipRect.height() * bitmap.height).roundToInt()

        val pixelColor = bitmap.getPixel(
            targetX.coerceIn(0, bitmap.width - 1),
            targetY.coerceIn(0, bitmap.height - 1)
        )
        // The same color as before returns false, so callers skip invalidate and the listener
        // hears nothing.
        if (pixelColor == lastColor) {
            return false
        }
        lastColor = pixelColor
        circularRng.setColor(pixelColor)
        onColorChangeListener?.onColorChanged(this, pixelColor, true)
        return true
    }

    override fun onColorChanged(observable: ChangeEvent, color: RgbaColor) {
        // Events this view caused itself are ignored, so a color picked here is not placed back
        // onto the ring; a cleared event only hides the ring.
        if (observable.source !== this) {
            if (!observable.isCleared) {
                setColor(color.rgbColor)
            } else if (circularRng.isVisible()) {
                circularRng.setVisible(false)
                invalidate()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The bitmap is recycled on detach, so reattaching renders again once a size is known;
        // GlobalScope is not bound to the view, which is why detach cancels the job itself.
        if (!clipRect.isEmpty) {
            renderBitmap(clipRect.width(), clipRect.height(), GlobalScope)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        renderJob?.cancel()
        renderJob = null
        // The field keeps the recycled bitmap; onDraw and renderBitmap both check isRecycled.
        bitmap?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = bitmap ?: return
        if (bitmap.isRecycled) {
            return
        }

        // 绘制光谱图
        if (radius > 0F) {
            canvas.save()
            canvas.clipPath(clipPath)
        }
        // A null source rect stretches the whole bitmap, which may be scaled down, over clipRect.
        canvas.drawBitmap(bitmap, null, clipRect, null)
        if (radius > 0F) {
            canvas.restore()
        }
        // 绘制选中环
        circularRng.drawRing(canvas = canvas, paint = paint)
    }

    init {
        // 获取自定义属性
        attrs?.run {
            val tyArray = context.obtainStyledAttributes(this, R.styleable.SpectrumView)
            radius = tyArray.getDimension(R.styleable.SpectrumView_customizeRadius, radius)
            tyArray.recycle()
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val clipWidth = w - paddingStart - paddingEnd
        val clipHeight = h - paddingTop - paddingBottom

        // When padding fills the view, clipRect keeps its old value and no render starts.
        if (clipWidth <= 0 || clipHeight <= 0) {
            return
        }

        // 计算绘制区域
        clipRect.set(
            paddingStart,
            paddingTop,
            paddingStart + clipWidth,
            paddingTop + clipHeight
        )

        if (radius > 0F) {
            // 计算裁剪路径
            with(clipPath) {
                reset()
                addRoundRect(RectF(clipRect), radius, radius, Path.Direction.CCW)
            }
        }

        // Called on every size change; renderBitmap itself skips sizes it already has or is
        // rendering.
        renderBitmap(clipWidth, clipHeight, GlobalScope)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false for a down outside the area means the rest of that gesture is
                // not delivered here.
                if (!clipRect.contains(x.toInt(), y.toInt())) {
                    return false
                }
                onColorChangeListener?.let { it.onTrackingStarted() }
                if (selectColorAt(x, y)) {
                    invalidate()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (selectColorAt(x, y)) {
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                performClick()
                // The result is not checked, because the view is redrawn on release anyway.
                selectColorAt(x, y)
                // Releasing at or left of the left edge, or right of the right edge, hides the
                // ring.
                if (x <= clipRect.left || x > clipRect.right) {
                    circularRng.setVisible(false)
                }
                invalidate()
                onColorChangeListener?.let { it.onTrackingStopped() }
            }
            MotionEvent.ACTION_CANCEL -> {
                onColorChangeListener?.let { it.onTrackingStopped() }
            }
        }
        // Every other event is consumed so the gesture keeps coming to this view.
        return true
    }

    /**
     * 选中指定的颜色点
     */
    fun setColor(@ColorInt color: Int) {
        // lastColor is shared with touch picking, so setting the color just picked only shows the
        // ring again.
        if (color == lastColor) {
            // 颜色虽然没有改变，但选中环没有显示的时候，需要显示选中环
            if (!circularRng.isVisible()) {
                circularRng.setVisible(true)
                invalidate()
            }
            return
        }
        // Before layout there is nowhere to place the ring, and lastColor stays unchanged so a
        // later call tries again.
        if (clipRect.isEmpty) {
            return
        }
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Inverts pixelToColor: full value with saturation below 1 lies in the left half at
        // saturation / 2 of the width, so 0.5 gives 0.25. Full saturation lies in the right half,
        // where value 0.5 gives 0.5 + 0.5 / 2 = 0.75 of the width. A color with both below full is
        // not on the spectrum, so the ring is hidden.
        if (hsv[1] < 1F && hsv[2] == 1F) {
            val targetX = clipRect.left + (hsv[1] / 2F) * clipRect.width()
            val targetY = clipRect.top + (hsv[0] / 360F) * clipRect.height()
            circularRng.setCenter(targetX, targetY)
            circularRng.setVisible(true)
        } else if (hsv[1] == 1F) {
            if (hsv[2] <= 1F) {
                val targetX = clipRect.left + clipRect.width() / 2 + (1F - hsv[2]) * clipRect.width() / 2F
                val targetY = clipRect.top + (hsv[0] / 360F) * clipRect.height()
                circularRng.setCenter(targetX, targetY)
                circularRng.setVisible(true)
            } else {
                circularRng.setVisible(false)
            }
        } else {
            circularRng.setVisible(false)
        }
        // Stored even when the ring is hidden, so the same color is not processed twice.
        lastColor = color
        circularRng.setColor(color)
        invalidate()
    }

    /**
     * 最大的Bitmap像素点范围，
     * 由于绘制的是一份渐变色，我们没必要去创建大尺寸的Bitmap，
     * 让系统自动拉伸显示即可（用于性能优化）
     * 默认限制为1080p大小的Bitmap
     */
    private val MAX_BITMAP_PIXEL = 1920 * 1080
}
