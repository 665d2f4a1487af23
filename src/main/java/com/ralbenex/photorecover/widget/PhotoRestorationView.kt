/*
 * Shows an original image and its restored version in the same pan and zoom position, split by a
 * draggable vertical line: left of the line shows the original, right of it the restored image.
 * loadSource decodes the original on the IO dispatcher, and resetBitmap supplies the restored
 * bitmap on the main thread, optionally cut out by the original's alpha. On each ACTION_DOWN the
 * view decides whether the gesture drives the divider thumb or goes to ElasticityMoveScaleUtils,
 * which pans and zooms and asks for redraws through refreshView. On every frame, onDraw clamps the
 * line to the image's on-screen horizontal extent, places the labels at the image corners and
 * centres the thumb vertically. Scaling bounds are only set once both a nonzero view size and a
 * decoded source exist.
 */
package com.ralbenex.photorecover.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.photorecover.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.CanvasPool
import unnamed.DensityUtils2
import unnamed.ElasticityMoveScaleUtils
import unnamed.ImageTransform2
import unnamed.PaintHelper

/**
 * PhotoRestorationView 是一个对比显示图片恢复结果的组件, 通过拖拽移动来实现处理前后图片的对比。
 * 通过loadSource()方法来加载原始图片, 通过resetBitmap()来设置处理后的图片,
 * 同时支持缩放操作。
 */
class PhotoRestorationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 原始图片
     * */
    private var source: ImageSource? = null

    /**
     * 原始图片Bitmap
     * */
    var src: Bitmap? = null
        /**
         * Assigned only inside loadSource, on the IO dispatcher, and read by onDraw on the main
         * thread.
         */
        private set

    /**
     * 修复后的图片Bitmap
     * */
    var restorationBitmap: Bitmap? = null
        /**
         * Assigned only by resetBitmap; while it is null, onDraw draws just the original with both
         * labels.
         */
        private set

    /**
     * 按下时未命中对比线滑块, 则后续事件交给缩放工具处理, 否则由对比线处理
     * */
    private var allowPassThrough = false

    /**
     * 对比线及其滑块
     * */
    private val detectorLine: DetectorLine by lazy {
        // The method reference lets the line re-read the image's current on-screen range each time
        // it clamps, so the range follows panning and zooming.
        DetectorLine(context, this::getThumbLinePositionRange)
    }
    /**
     * 文本画笔
     * */
    private val textPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }
    /**
     * 图片画笔
     * */
    private val sourcePaint: Paint by lazy {
        PaintHelper.newPaint()
    }
    /**
     * 缩放、移动支持的工具类
     * */
    private val matrixUtils2: ElasticityMoveScaleUtils by lazy {
        // Every redraw requested by the utility goes through refreshView, which picks invalidate
        // or postInvalidate by the calling thread.
        ElasticityMoveScaleUtils(context, { refreshView() })
    }
    /**
     * 绘制缩放后的图片位置
     * */
    private val transformRect: ImageTransform2 by lazy {
        // Both bitmaps are drawn through this one transform, so they share the same position and
        // scale while panning or zooming.
        matrixUtils2.imageTransform()
    }

    /**
     * 对比指示线两侧标签
     * */
    private val beforeLabel =
        BeforeLabel(context, R.string.label_before_treatment, textPaint)
    /**
     * beforeLabel is anchored to the left edge of the image, afterLabel to the right edge and
     * grows leftward from it.
     */
    private val afterLabel =
        AfterLabel(context, R.string.label_after_treatment, textPaint)

    /**
     * 解码原始图片时的最大尺寸
     * */
    private val maxDecodeSize = 2000
    // onDraw中复用的临时点
    private val tmpPoint = PointF()


    /**
     * Lets the scaling utility trigger redraws from any thread, because invalidate must run on the
     * main thread.
     */
    private fun refreshView() {
        if (RuntimeConfig.isMainThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(0, 0, width, height)
        super.onDraw(canvas)
        val sourceBitmap = this.src
        val restorationBitmap = this.restorationBitmap
        // 确保当前的缩放线位于显示区域
        detectorLine.setLinePosition(detectorLine.getPosition())
        // 根据图片的位置, 放置提示标签
        val displayRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Without a source, the labels fall back to the corners of the whole view.
        val rawRect = if (sourceBitmap == null) {
            RectF(displayRect)
        } else {
            RectF(matrixUtils2.displayRect()).apply {
                // If the transformed rect has NaN edges, is at most 1 px wide or tall, or lies
                // fully off screen, the labels use the view rect instead; otherwise intersect also
                // clips it to the view, keeping labels on screen.
                if (left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN() || width() <= 1 || height() <= 1 || !intersect(
                        displayRect
                    )
                ) {
                    set(displayRect)
                }
            }
        }
        // Both labels share one clamped top, so they stay on the same row even when the image top
        // is scrolled above the view.
        val labelY = clampLabelY(rawRect.top.roundToInt())
        beforeLabel.setOrigin(rawRect.left.roundToInt(), labelY)
        afterLabel.setOrigin(rawRect.right.roundToInt(), labelY)
        // 根据图片变换后的角点, 垂直放置滑块
        transformRect.fillCornerPoint(3, tmpPoint)
        if (tmpPoint.x.isNaN() || tmpPoint.y.isNaN()) {
            tmpPoint.set(0f, 0f)
        }
        val transformTop = tmpPoint.y
        transformRect.fillCornerPoint(1, tmpPoint);
        if (tmpPoint.x.isNaN() || tmpPoint.y.isNaN()) {
            tmpPoint.set(0f, 0f)
        }
        val transformBottom = tmpPoint.y
        // Keeps the thumb within the image's vertical extent, so it moves along with the zoomed
        // image.
        detectorLine.placeThumbVertically(transformBottom, transformTop)
        // 进行绘制， 处理效果和待处理图片
        if (restorationBitmap != null && sourceBitmap != null) {
            canvas.save();
            // 修复之前的图片
            canvas.clipRect(detectorLine.leftRect)
            transformRect.drawTo(canvas, sourceBitmap, sourcePaint)
            beforeLabel.draw(canvas)
            canvas.restore()
            // 修复之后的图片
            canvas.save();
            canvas.clipRect(detectorLine.rightRect)
            transformRect.drawTo(canvas, restorationBitmap, sourcePaint)
            afterLabel.draw(canvas)
            canvas.restore()
        } else {
            if (sourceBitmap != null) {
                transformRect.drawTo(canvas, sourceBitmap, sourcePaint)
            }
            beforeLabel.draw(canvas)
            afterLabel.draw(canvas)
        }

        // Drawn last, so the line and thumb sit above both images and labels.
        detectorLine.drawThumbLine(canvas, textPaint)
        canvas.restore()
    }


    /**
     * Example: with height 1000, labelHeight 40 and 15 dp equal to 45 px, maxY is 915; y -30
     * becomes 0 and y 950 becomes 915.
     */
    private fun clampLabelY(y: Int): Int {
        if (y < 0) {
            return 0
        }
        // setOrigin adds the label's vertical padding on top of y, so it is subtracted here too.
        val maxY = height - afterLabel.labelHeight - DensityUtils2.dpToPx(context, 15f)
        if (y > maxY) {
            return maxY
        }
        return y
    }


    /**
     * The line is re-centred and the labels reset to the view corners until the next onDraw places
     * them on the image.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        detectorLine.setSize(w, h)
        beforeLabel.setOrigin(0, 0)
        afterLabel.setOrigin(w, 0)
        updateBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The return value of super is ignored; the view always returns true and so receives the
        // whole gesture.
        super.onTouchEvent(event)
        val eventAction = event.actionMasked
        // 按下时决定后续事件的处理方
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // 优先判读是否支持缩放线的触摸
            if (detectorLine.onTouch(event)) {
                // A hit on the thumb routes the rest of this gesture to the line, until the next
                // ACTION_DOWN decides again.
                invalidate()
                allowPassThrough = false
                return true
            } else {
                // 如果滑动线触摸没有反应，其他可以接收move事件
                allowPassThrough = true
            }
        }
        // allowPassThrough keeps its value from the last ACTION_DOWN for every later event of the
        // gesture.
        if (allowPassThrough) {
            matrixUtils2.onTouchEvent(event)
        } else {
            detectorLine.onTouch(event)
            invalidate()
        }
        return true
    }

    /**
     * Falls back to ARGB_8888 when the bitmap reports no config, and the copy is always mutable.
     */
    private fun copyBitmap(bitmap: Bitmap): Bitmap {
        return bitmap.copy(
            bitmap.config ?: Bitmap.Config.ARGB_8888, true
        )
    }

    /**
     * 根据原图的透明信息，在`bitmap`上抠图。
     * */
    fun maskWithSource(bitmap: Bitmap?): Bitmap? {
        // Returns null when no original is loaded or no bitmap is given, leaving the input
        // untouched.
        val sourceBitmap = this.src ?: return null
        if (bitmap == null) {
            return null
        }
        return maskBitmap(bitmap = sourceBitmap, mask = bitmap)
    }

    /**
     * Draws `bitmap` onto `mask`, or onto a mutable copy of it, with DST_IN, so the result keeps
     * mask's colours with their alpha multiplied by bitmap's alpha.
     */
    private fun maskBitmap(bitmap: Bitmap, mask: Bitmap): Bitmap? {
        // A mutable mask is drawn on in place and returned, so the caller's bitmap itself is
        // changed.
        val newBitmap = if (mask.isMutable) {
            mask
        } else {
            mask.copy(
                mask.config ?: Bitmap.Config.ARGB_8888, true
            )
        }
        // 遮罩颜色和bitmap的颜色，按照alpha重叠
        val canvas = CanvasPool.obtainCanvas()
        newBitmap?.let { canvas.setBitmap(it) }
        sourcePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // The destination Rect stretches bitmap over the whole result, so the two inputs are
        // aligned even when their sizes differ.
        canvas.drawBitmap(
            bitmap, null, Rect(
                0, 0, newBitmap.width, newBitmap.height
            ), sourcePaint
        )
        // sourcePaint is also used by onDraw, so the xfermode is cleared before any frame draws
        // with it.
        sourcePaint.xfermode = null
        CanvasPool.recycleCanvas(canvas)
        // An immutable input has been replaced by its copy, so it is recycled and must not be used
        // by the caller afterwards.
        if (!mask.isMutable) {
            mask.recycle()
        }
        return newBitmap
    }

    /**
     * 生成修复后的图片副本
     * @param keepSize 是否保持原始尺寸
     * */
    fun createRestorationCopy(keepSize: Boolean): Bitmap? {
        val bitmap = restorationBitmap ?: return null
        // keepSize draws the restored image at its own size into a new ARGB_8888 bitmap.
        if (keepSize) {
            val newBitmap = Bitmap.createBitmap(
                bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
            )
            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(newBitmap);
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            CanvasPool.recycleCanvas(canvas)
            return newBitmap
        }

        // Without keepSize, images with both sides at most 1024 are copied as they are. For
        // example, 800x600 is copied, while for 3000x2000 the size comes from DensityUtils2.fit
        // with limit 1024 and the image is scaled with filtering.
        val maxPixel = 1024

        if (bitmap.width <= maxPixel && bitmap.height <= maxPixel) {
            return copyBitmap(bitmap)
        }

        val size = DensityUtils2.fit(
            bitmap.width, bitmap.height, maxPixel
        )

        return Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
    }

    /**
     * post runs the block after pending layout, so width is current when the line is centred.
     */
    fun scheduleCenterThumb() {
        post {
            updateBounds()
            detectorLine.setLinePosition(width / 2f)
            invalidate()
        }
    }

    /**
     * 加载待处理的原始图片，并尝试显示。
     * 返回是否加载成功
     * */
    suspend fun loadSource(source: ImageSource): Boolean {
        this.source = source
        // Decoding runs on the IO dispatcher; a null decode leaves src null and skips the
        // main-thread update.
        withContext(Dispatchers.IO) {
            this@PhotoRestorationView.src = source.decode(maxDecodeSize)
            if (src == null) {
                return@withContext
            }
            // 切换到主线程渲染
            withContext(Dispatchers.Main) {
                detectorLine.setLinePosition(width / 2f)
                updateBounds()
                invalidate()
            }
        }

        // src is read again after decoding, so a failed decode returns false.
        return src != null
    }

    /**
     * 使用修复后的图片，进行替换。如果mask==true，用原始图片轮廓，对`bitmap`上抠图
     * */
    @MainThread
    fun resetBitmap(bitmap: Bitmap?, mask: Boolean) {
        // With mask, the restored image is cut out by the original's alpha; with no original
        // loaded this yields null and clears the restored image.
        val item = if (mask) maskWithSource(bitmap) else bitmap
        this.restorationBitmap = item
        if (item != null) {
            // 渐变恢复效果
            val animator = ValueAnimator.ofFloat(width / 2f, 0.0f, width / 2f)
            animator.duration = 1000
            animator.addUpdateListener {
                val value = it.animatedValue
                detectorLine.setLinePosition(value as Float)
                invalidate()
            }
            animator.start()
        }
    }

    /**
     * Does nothing until both a source and a nonzero size exist; onSizeChanged, loadSource and
     * scheduleCenterThumb each retry it.
     */
    private fun updateBounds() {
        val sourceBitmap = src ?: return
        val width = width
        val height = height
        if (width == 0 || height == 0) {
            return
        }
        matrixUtils2.updateBounds(
            screenWidth = width,
            screenHeight = height,
            bitmapWidth = sourceBitmap.width,
            bitmapHeight = sourceBitmap.height
        )
    }


    /**
     * Example: with width 1080 and the image shown from -200 to 900, the range is 0..900; with no
     * overlap, or NaN edges, the whole width is used.
     */
    private fun getThumbLinePositionRange(): ClosedFloatingPointRange<Float> {
        val width = width.toFloat()
        if (width <= 0) {
            return 0f..0f
        }
        if (src == null) {
            return 0f..width
        }
        val rect = matrixUtils2.displayRect()
        if (rect.left.isNaN() || rect.right.isNaN()) {
            return 0f..width
        }
        val start = max(0f, rect.left)
        val end = min(width, rect.right)
        if (end <= start) {
            return 0f..width
        }
        return start..end
    }


    /**
     * 显示在中心的对比线
     * */
    private class DetectorLine(
        context: Context,
        supplier: () -> ClosedFloatingPointRange<Float>
    ) {

        /**
         * 绘制时的画笔线条宽度
         * */
        private val strokeWidth: Float by lazy {
            // Stroke width of the divider line, 2 dp.
            DensityUtils2.dp(2f).toFloat()
        }

        /**
         * 可以移动的范围
         */
        private val positionProvider = supplier

        /**
         * 滑块图标资源
         * */
        private val thumbDrawable: Drawable? by lazy {
            // The bounds are set once to a 36 dp square; later calls only move them and keep that
            // size.
            val icon = ContextCompat.getDrawable(context, R.drawable.icon_center_thumb)
            icon?.setBounds(0,0,DensityUtils2.dp(36f),DensityUtils2.dp(36f))
            icon
        }

        // 缩放线在屏幕上的位置
        private var position: Float = 0.0f
        /**
         * View width and height, set by setSize and used for the clamp fallback and the clip
         * rects.
         */
        private var sizeX: Int = 0
        private var sizeY: Int = 0

        // 上次触摸位置
        private val pointF: PointF = PointF()
        /**
         * Set on ACTION_DOWN; while false, MOVE and UP leave the line where it is.
         */
        private var touchThumb: Boolean = false

        /**
         * 左侧裁剪区域
         * */
        val leftRect: Rect = Rect()
        /**
         * 右侧裁剪区域
         * */
        val rightRect: Rect = Rect()

        /**
         * @description 返回当前缩放线在屏幕（View）上的位置
         */
        fun getPosition(): Float {
            return position
        }

        /**
         * 检查触摸点的横坐标是否落在滑块范围内
         * */
        fun hitTestThumb(x: Float, y: Float): Boolean {
            // With no drawable every touch counts as a hit, and the y coordinate is not checked.
            val drawable = thumbDrawable
            if (drawable != null) {
                if (x < drawable.bounds.left || x > drawable.bounds.right) {
                    return false
                }
            }
            return true
        }

        /**
         * The paint is the view's text paint, so the shadow is cleared after the line to keep it
         * off the labels drawn in later frames.
         */
        fun drawThumbLine(canvas: Canvas, paint: Paint) {
            applyLinePaint(paint)
            canvas.drawLine(position, 0f, position, canvas.height.toFloat(), paint)
            paint.clearShadowLayer()
            thumbDrawable?.draw(canvas)
        }

        /**
         * @param x 需要调到的位置
         */
        fun setLinePosition(x: Float) {
            // Example: range 100..900 turns x 50 into 100 and x 1000 into 900; an empty range
            // clamps to 0..sizeX instead.
            val range = positionProvider()
            val start = range.start
            val end = range.endInclusive
            position = if (start.isNaN() || end.isNaN() || end <= start) {
                x.coerceIn(0f, sizeX.toFloat())
            } else {
                x.coerceIn(start, end)
            }
            updateThumbPosition()

            // Both rects use the same rounded x, so the two clip regions meet without a gap or
            // overlap.
            leftRect.set(
                0, 0, position.roundToInt(), sizeY
            )
            rightRect.set(
                position.roundToInt(), 0, sizeX, sizeY
            )
        }

        /**
         * 根据图片的上下边界, 垂直放置滑块
         * */
        fun placeThumbVertically(top: Float, bottom: Float) {
            // Keeps the thumb at least one thumb height inside the given bounds, near the view's
            // vertical centre. For example, sizeY 2000, top 300, bottom 1500 and thumb 108 give a
            // target of 1000 and a top of 946; a span too short for that uses the midpoint.
            val thumb = thumbDrawable ?: return
            val minY = top + thumb.bounds.height()
            val maxY = bottom - thumb.bounds.height()
            val targetY = if (minY < maxY) {
                (sizeY / 2f).coerceIn(minY, maxY)
            } else {
                (top + bottom) / 2f
            }
            val left = thumb.bounds.left
            val realTop = (targetY - thumb.bounds.height() / 2f).roundToInt()
            thumb.setBounds(
                left,
                realTop,
                left + thumb.bounds.width(),
                realTop + thumb.bounds.height()
            )
        }

        /**
         * @description 由于尺寸变化需要重新适配当前的滑块位置
         */
        fun setSize(width: Int, height: Int) {
            // Size is stored before setLinePosition because its clamp fallback reads sizeX.
            sizeX = width
            sizeY = height
            setLinePosition(width / 2.0f)
            updateThumbPosition()
        }

        /**
         * @description 处理当前触摸事件
         */
        fun onTouch(event: MotionEvent): Boolean {
            // Each move adds the x distance since the previous event to the position, then stores
            // the new point; the y movement is ignored.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pointF.set(event.x, event.y)
                    touchThumb = hitTestThumb(pointF.x, pointF.y)
                }

                MotionEvent.ACTION_MOVE -> {
                    if (touchThumb) {
                        val dx = event.x - pointF.x
                        val x = position + dx
                        setLinePosition(x)
                        pointF.set(event.x, event.y)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (touchThumb) {
                        val dx = event.x - pointF.x
                        val x = position + dx
                        setLinePosition(x)
                        pointF.set(event.x, event.y)
                        return true
                    }
                }
            }
            // Other actions, such as cancel, do not move the line and return whether the thumb was
            // hit.
            return touchThumb
        }

        /**
         * Sets stroke, colour and a 2 dp shadow for the line; the shared paint is reset again by
         * Label.applyTextPaint before text.
         */
        private fun applyLinePaint(paint: Paint) {
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.setShadowLayer(DensityUtils2.dpToPxFloat(2), 0f, 0f, Color.parseColor("#12000000"))
            paint.color = Color.WHITE
        }

        /**
         * Centres the thumb horizontally on the line and keeps its current top, which
         * placeThumbVertically sets.
         */
        private fun updateThumbPosition() {
            val thumb = thumbDrawable ?: return
            val realLeft = (position - thumb.bounds.width() / 2f).roundToInt()
            val realTop = thumb.bounds.top
            thumb.setBounds(
                realLeft,
                realTop,
                realLeft + thumb.bounds.width(),
                realTop + thumb.bounds.height()
            )
        }
    }

    /**
     * 前后标签的绘制: 背景+文本
     * */
    private abstract class Label(context: Context, @StringRes labelRes: Int, paint: TextPaint?) {
        /**
         * 标签文本
         * */
        private val labelText: String = context.getString(labelRes)

        /**
         * 文本画笔
         * */
        protected val paint: TextPaint = paint ?: TextPaint()

        /**
         * 文本尺寸
         * */
        protected val textSize: Float by lazy {
            // Label text size, 10 dp, applied both when measuring and when drawing.
            DensityUtils2.dpToPxFloat(10f)
        }

        /**
         * 背景颜色信息
         * */
        @ColorInt
        protected val backgroundColor: Int = Color.parseColor("#4D000000")

        /**
         * 文本颜色信息
         * */
        @ColorInt
        protected val textColor: Int = Color.parseColor("#CCFFFFFF")

        /**
         * 文本测量
         * */
        protected val textBounds = Rect()

        /**
         * 背景x轴绘制位置
         * */
        protected val paddingX: Float = DensityUtils2.dpToPx(context, 17f).toFloat()

        /**
         * 背景y轴绘制位置
         * */
        protected val paddingY: Float = DensityUtils2.dpToPx(context, 15f).toFloat()

        /**
         * 文字框边距
         * */
        protected val textInsets: RectF by lazy {
            // Padding between the background edge and the text: 8 dp on the sides, 6 dp at top and
            // bottom.
            val insets = RectF()
            val verticalPadding = DensityUtils2.dp(6f).toFloat()
            val horizontalPadding = DensityUtils2.dp(8f).toFloat()
            insets.set(
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding
            )
            insets
        }

        private fun applyBackgroundPaint() {
            paint.style = Paint.Style.FILL
            paint.color = backgroundColor
        }

        /**
         * strokeWidth and style are reset because the same paint was last set up for the divider
         * line.
         */
        private fun applyTextPaint() {
            paint.strokeWidth = 0f
            paint.textSize = textSize
            paint.style = Paint.Style.FILL
            paint.color = textColor
        }

        /**
         * 标签绘制
         * */
        open fun draw(canvas: Canvas) {
            // The background is drawn first so the text lies on top; each step sets the shared
            // paint itself.
            applyBackgroundPaint()
            drawBackground(canvas)
            applyTextPaint()
            drawLabelText(canvas)
        }

        /**
         * @description 当前标签的高度
         * */
        val labelHeight: Int
            get() = (textInsets.top + textBounds.height() + textInsets.bottom).roundToInt()

        /**
         * Receives the anchor point and applies the label's own padding.
         */
        abstract fun setOrigin(x: Int, y: Int)

        /**
         * 绘制背景
         * */
        abstract fun drawBackground(canvas: Canvas)

        /**
         * 绘制文本
         * */
        abstract fun drawLabelText(canvas: Canvas)

        /**
         * 测量文本
         * */
        protected fun measureText() {
            // The text paint is applied first because the measured bounds depend on textSize;
            // labelHeight uses these bounds.
            applyTextPaint()
            paint.getTextBounds(text, 0, text.length, textBounds)
        }

        protected val text: String
            get() = labelText
    }

    /**
     * 前标签绘制
     * */
    private class BeforeLabel(context: Context, @StringRes labelRes: Int, paint: TextPaint?) :
        Label(context, labelRes, paint) {
        private var labelX = 0f
        private var labelY = -0f

        /**
         * The background spans the text bounds plus insets, with corner radius half its width.
         */
        override fun drawBackground(canvas: Canvas) {
            val width = textInsets.left + textBounds.width() + textInsets.right
            val height = textInsets.top + textBounds.height() + textInsets.bottom
            val corner = width / 2f
            canvas.drawRoundRect(
                labelX, labelY, labelX + width, labelY + height, corner, corner, paint
            )
        }

        /**
         * Subtracting textBounds.left and top moves the glyph box into the inset; e.g. bounds.top
         * -20 puts the baseline 20 px below the top inset.
         */
        override fun drawLabelText(canvas: Canvas) {
            canvas.drawText(
                text,
                labelX + textInsets.left - textBounds.left,
                labelY + textInsets.top - textBounds.top,
                paint
            )
        }

        /**
         * Offsets from the anchor by 17 dp right and 15 dp down, then measures the text again.
         */
        override fun setOrigin(x: Int, y: Int) {
            labelX = x + paddingX
            labelY = y + paddingY
            measureText()
        }
    }

    /**
     * 后标签绘制
     * */
    private class AfterLabel(context: Context, @StringRes labelRes: Int, paint: TextPaint?) :
        Label(context, labelRes, paint) {
        private var labelX = 0f
        private var labelY = -0f

        /**
         * Right-aligned: the background grows leftward from labelX, so the label ends at the
         * anchor.
         */
        override fun drawBackground(canvas: Canvas) {
            val width = textInsets.left + textBounds.width() + textInsets.right
            val height = textInsets.top + textBounds.height() + textInsets.bottom
            val corner = width / 2
            canvas.drawRoundRect(
                labelX - width, labelY, labelX, labelY + height, corner, corner, paint
            )
        }

        /**
         * Places the text so its right edge sits textInsets.right inside the background's right
         * edge.
         */
        override fun drawLabelText(canvas: Canvas) {
            canvas.drawText(
                text,
                labelX - textInsets.right - textBounds.width() - textBounds.left,
                labelY + textInsets.top - textBounds.top,
                paint
            )
        }

        /**
         * Offsets from the anchor by 17 dp left and 15 dp down, mirroring BeforeLabel.
         */
        override fun setOrigin(x: Int, y: Int) {
            labelX = x - paddingX
            labelY = y + paddingY
            measureText()
        }
    }
}
