/*
 * Shows a color swatch: a black area with a white lower-right triangle, painted over with the
 * current color so any transparency shows against both halves. The color lives in a lazily created
 * ChangeEvent that other views can watch through getColorObservable. Each update method first
 * records the caller as the event's source, then writes the new value, and redraws only when the
 * event reports a change. onSizeChanged builds the triangle and, when radius is above zero, a
 * rounded clip path from the padded bounds, so both paths are empty until the view is first laid
 * out.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.ralbenex.commont.R
import unnamed.ChangeEvent
import unnamed.ColorObservableOwner

/**
 * 颜色预览View
 */
class PreviewColorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ColorObservableOwner {

    /**
     * Fixed fill drawn first, under the color; translucent colors reveal it on the upper-left
     * half.
     */
    @ColorInt
    val  backgroundColor = Color.BLACK

    @ColorInt
    val  triangleColor = Color.WHITE

    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.FILL
        }
    }

    /**
     * Starts as opaque black; every setter below writes to this object, and RGBColor and RGBAColor
     * read back from it.
     */
    private val observable: ChangeEvent by lazy { ChangeEvent(Color.BLACK) }

    override fun getColorObservable() = observable

    /**
     * 更新指定通道的颜色值，通道3为透明度（0 - 100）
     */
    fun updateAlpha(source: Any?, value: Int, channel: Int) {
        // Stored before the value changes, so listeners can tell who made the change and skip
        // their own updates.
        observable.source = source
        // Channels 0 to 2 pass the value straight through; a channel number outside 0 to 3 only
        // updates the source.
        when (channel) {
            0 -> observable.red = value
            1 -> observable.green = value
            2 -> observable.blue = value
            3 -> {
                // Converts a percent to 0-255 with integer math: 50 gives 50 * 255 / 100 = 127,
                // and 100 gives 255.
                val alpha = value * 255 / 100
                observable.alpha = alpha
            }
        }

        if (observable.getRgbaColor.hasChange) {
            invalidate()
        }
    }

    /**
     * 设置选中的颜色值
     */
    fun setPickedColor(source: Any?, @ColorInt color: Int) {
        observable.source = source
        observable.setColor(color)
        if (observable.getRgbaColor.hasChange) {
            invalidate()
        }
    }

    @get:ColorInt
    val RGBColor get() = observable.getRgbaColor.rgbColor

    @get:ColorInt
    val RGBAColor get() = observable.getRgbaColor.rgbaColor

    fun setPickedAlphaColor(source: Any?, @ColorInt color: Int) {
        observable.source = source
        observable.setRgbaColor(color)
        if (observable.getRgbaColor.hasChange) {
            invalidate()
        }
    }

    /**
     * 裁剪背景的圆角矩形
     */
    private val clipPath: Path by lazy { Path() }

    private val trianglePath : Path by lazy {
        Path()
    }

    /**
     * 圆角的半径
     */
    var radius = 0F
        set(value) {
            field = value
            if (width > 0 && height > 0) {
                // Replays the current size so onSizeChanged rebuilds clipPath with the new radius;
                // before layout the width is 0 and the path waits for the first real size change.
                onSizeChanged(width, height, width, height)
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (radius > 0F) {
            canvas.save()
            canvas.clipPath(clipPath)
        }

        // 绘制透明背景
        canvas.drawColor(backgroundColor)
        // The triangle is drawn inside the same clip, so with a radius its corner is rounded too.
        paint.color = triangleColor
        canvas.drawPath(trianglePath, paint)

        // 绘制实际颜色
        canvas.drawColor(observable.getRgbaColor.rgbaColor)

        if (radius > 0F) {
            canvas.restore()
        }
    }

    init {
        // 获取自定义属性
        attrs?.run {
            val tyArray = context.obtainStyledAttributes(this, R.styleable.PreviewColorView)
            // The radius is read once here. Setting radius later rebuilds clipPath once the view
            // has a size.
            radius = tyArray.getDimension(R.styleable.PreviewColorView_customizeRadius, radius)
            tyArray.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 计算绘制区域
        val rectF = RectF(paddingStart.toFloat(), paddingTop.toFloat(),
            w.toFloat() - paddingEnd, h.toFloat() - paddingBottom)

        // With radius 0, clipPath is left as it is, and onDraw skips clipping.
        if (radius > 0F) {
            // 计算裁剪路径
            with(clipPath) {
                reset()
                addRoundRect(rectF, radius, radius, Path.Direction.CCW)
            }
        }

        // Right-angled triangle through the top-right, bottom-right and bottom-left of the padded
        // area, covering its lower-right half.
        with(trianglePath){
            reset()
            moveTo(rectF.right, rectF.top)
            lineTo(rectF.right, rectF.bottom)
            lineTo(rectF.left, rectF.bottom)
            close()
        }
    }
}
