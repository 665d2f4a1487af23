/*
 * Draws a rounded dark tile that previews one crop mode: a centred caption near the bottom and,
 * above it, either a rectangle in the chosen aspect ratio or, for free cropping, four corner
 * brackets around a square. onSizeChanged sets sizeRect to the padded content area. onDraw fills
 * the background, then picks drawAspectRatio or drawLabel by aspectRatio. Both of those measure
 * the caption into textBound before calling computeCropRect, which reads that bound to leave room
 * for the caption. setSelected changes the colour of the stroke and text paints, and onDraw keeps
 * that colour across its temporary background fill.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import com.telsatec.video.R

/**
 * 用于显示裁切区域的view
 */
class CropFrameView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(
        context, attributeSet, defStyleAttr
    ) {
    /**
     * 裁切比例
     */
    data class AspectRatio(
        @IntRange(0) val width: Int,
        @IntRange(0) val height: Int
    ) {
        /**
         * Width over height as a float, e.g. 16:9 gives about 1.78. For the 0:0 free mode this
         * value is not used, because onDraw takes the label branch instead.
         */
        val ratio = width / height.toFloat()

        /**
         * 是否未指定裁切比例
         */
        fun isUnspecified(): Boolean {
            // Only the exact pair 0:0 counts as free cropping.
            return width == 0 && height == 0
        }

        /**
         * Caption text for a fixed ratio, e.g. AspectRatio(16, 9) gives "16:9".
         */
        fun formatAsString(): String {
            return "${width}:${height}"
        }
    }

    /**
     * 当前裁切比例，默认为空，代表自由裁切
     */
    var aspectRatio = AspectRatio(0, 0)

    /**
     * Caption for the free mode, read once when the view is constructed.
     */
    private val label: String = context.getString(R.string.label_video_crop_free)
    /**
     * Shared output of computeCropRect, overwritten on every call so that drawing allocates no new
     * rectangle.
     */
    private val cropRect = RectF()
    /**
     * 边框曲线画笔
     */
    private val paint: Paint by lazy { createStrokePaint(context) }

    /**
     * 提示文字画笔
     */
    private val textPaint: TextPaint by lazy { createTextPaint(context) }

    /**
     * 背景圆角半径
     */
    private val radius: Float by lazy { createCornerRadius(context) }
    /**
     * Padded content area, empty until onSizeChanged has run.
     */
    private val sizeRect: RectF by lazy(::createSizeRect)
    /**
     * Holds the bounds of the last caption measured, which computeCropRect relies on.
     */
    private val textBound: Rect by lazy(::createTextBound)

    /**
     * 背景色
     */
    @ColorInt
    private val backgroundColor: Int = Color.parseColor("#FF191919")

    /**
     * 绘制裁切模式选择区域
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke paint is borrowed for the fill, so its colour, which setSelected may have
        // changed, is saved and restored afterwards.
        val lastColor = paint.color
        //绘制背景及圆角
        paint.color = backgroundColor
        paint.style = Paint.Style.FILL
        // The corner radius here also sets the caption's distance from the bottom edge in the draw
        // helpers.
        canvas.drawRoundRect(sizeRect, radius, radius, paint)
        paint.color = lastColor
        paint.style = Paint.Style.STROKE
        //绘制文字提示
        if (aspectRatio.isUnspecified()) {
            drawLabel(canvas, textPaint, paint)
        } else {
            drawAspectRatio(canvas, aspectRatio, textPaint, paint)
        }
    }

    /**
     * Draws the ratio caption and, above it, an outlined rectangle in that ratio.
     */
    private fun drawAspectRatio(
        canvas: Canvas,
        cropRatio: AspectRatio,
        labelPaint: TextPaint,
        linePaint: Paint,
    ) {
        //绘制文字标签
        val text: String = cropRatio.formatAsString()
        labelPaint.getTextBounds(text, 0, text.length, textBound)
        val startX: Float =
            sizeRect.centerX() - textBound.width() / 2 - textBound.left
        // Places the glyphs' visual bottom 1.75 radii above the tile bottom, since textBound.top
        // is negative relative to the baseline. With bottom 100, radius 8 and bounds top -10,
        // bottom 2: baseline = 100 - 14 - 12 + 10 = 84, so the glyphs span 74 to 86.
        val startY: Float = sizeRect.bottom - radius / 4 * 7 - textBound.height() - textBound.top
        canvas.drawText(text, startX, startY, labelPaint)
        // Must run after getTextBounds, because the caption height is taken from textBound.
        val cropRect = computeCropRect(cropRatio.ratio)
        canvas.drawRect(cropRect, linePaint)
    }

    private fun drawLabel(
        canvas: Canvas,
        labelPaint: TextPaint,
        linePaint: Paint
    ) {
        //绘制文字标签
        val text: String = label
        labelPaint.getTextBounds(text, 0, text.length, textBound)
        val startX: Float =
            sizeRect.centerX() - textBound.width() / 2 - textBound.left
        val startY: Float = sizeRect.bottom - radius / 4 * 7 - textBound.height() - textBound.top
        canvas.drawText(label, startX, startY, labelPaint)
        //辅助线
        val temCropRect = computeCropRect(1f)
        // Each bracket arm is 30% of the square's side.
        val tem = temCropRect.width() * 3 / 10
        // Eight segments, two per corner, form L-shaped brackets running clockwise from the
        // top-left.
        canvas.drawLine(temCropRect.left, temCropRect.top + tem, temCropRect.left, temCropRect.top, linePaint)
        canvas.drawLine(temCropRect.left, temCropRect.top, temCropRect.left + tem, temCropRect.top, linePaint)
        canvas.drawLine(temCropRect.right - tem, temCropRect.top, temCropRect.right, temCropRect.top, linePaint)
        canvas.drawLine(temCropRect.right, temCropRect.top, temCropRect.right, temCropRect.top + tem, linePaint)
        canvas.drawLine(temCropRect.right, temCropRect.bottom - tem, temCropRect.right, temCropRect.bottom, linePaint)
        canvas.drawLine(temCropRect.right, temCropRect.bottom, temCropRect.right - tem, temCropRect.bottom, linePaint)
        canvas.drawLine(temCropRect.left + tem, temCropRect.bottom, temCropRect.left, temCropRect.bottom, linePaint)
        canvas.drawLine(temCropRect.left, temCropRect.bottom, temCropRect.left, temCropRect.bottom - tem, linePaint)
    }

    /**
     * 根据当前设置的长宽比计算裁切后的区域
     */
    private fun computeCropRect(ratio: Float): RectF {
        val left = sizeRect.left
        val top = sizeRect.top
        val right = sizeRect.right
        // Drops the caption strip so the shape centres in the space above the text.
        val bottom = sizeRect.bottom - radius / 4 * 7 - textBound.height()
        // The shape may use at most 3/7 of each dimension of that space.
        val availableWidth = (right - left) * 3 / 7f
        val availableHeight = (bottom - top) * 3 / 7f
        val cx = (left + right) / 2
        val cy = (top + bottom) / 2
        var newWidth: Float
        var newHeight: Float
        val temHeight = availableWidth / ratio
        // Fit by width first, then fall back to height. For a 140x70 area at 16:9, the available
        // size is 60x30; 60 / 1.78 = 33.75 exceeds 30, so the result is 53.3x30.
        if (temHeight <= availableHeight) {
            newWidth = availableWidth
            newHeight = temHeight
        } else {
            newWidth = ratio * availableHeight
            newHeight = availableHeight
        }
        val finalTop = cy - newHeight / 2
        val finalBottom = cy + newHeight / 2
        val finalLeft = cx - newWidth / 2
        val finalRight = cx + newWidth / 2
        // Returns the shared instance, so callers must not hold it across calls.
        return cropRect.also { it.set(finalLeft, finalTop, finalRight, finalBottom) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = ViewSizeHelper
            .measure(this, 1f, widthMeasureSpec, heightMeasureSpec)
        // When the helper returns null, the size measured by the superclass stands.
        if (null != size) {
            setMeasuredDimension(size.width, size.height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insets by padding, so all drawing stays inside the padded area.
        sizeRect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (w - paddingRight).toFloat(),
            (h - paddingBottom).toFloat()
        )
    }

    override fun setSelected(selected: Boolean) {
        // Compares against the previous state before super updates it, so paints are only
        // recoloured on a real change.
        if (selected != isSelected) {
            val color: Int = if (selected) {
                ContextCompat.getColor(context, com.ralbenex.commont.R.color.select_color)
            } else {
                Color.WHITE
            }
            paint.color = color
            textPaint.color = color
        }
        super.setSelected(selected)
    }

    companion object {
        private fun createStrokePaint(context: Context): Paint {
            return Paint().apply {
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                style = Paint.Style.STROKE
                color = Color.WHITE
                strokeWidth = DensityUtils.dpToPx(context, 2f).toFloat()
                isAntiAlias = true
            }
        }

        private fun createTextPaint(context: Context): TextPaint {
            return TextPaint().apply {
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                color = Color.parseColor("#DEFFFFFF")
                textSize = DensityUtils.spToPx(context, 10f).toFloat()
                isAntiAlias = true
            }
        }

        private fun createCornerRadius(context: Context): Float {
            return DensityUtils.dpToPx(context, 4f).toFloat()
        }

        private fun createSizeRect(): RectF {
            return RectF()
        }

        private fun createTextBound(): Rect {
            return Rect()
        }
    }
}
