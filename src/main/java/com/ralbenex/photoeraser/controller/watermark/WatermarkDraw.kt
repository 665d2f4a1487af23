package com.ralbenex.photoeraser.controller.watermark

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import unnamed.WatermarkDrawCallback
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * One watermark on the canvas: a text in a [width] x [height] box placed by [matrix] (translation,
 * scale, rotation, mirroring; view coordinates). The box follows the text's size, keeping its
 * centre. Its icons sit on the box's corners; it asks [callback] to redraw, to add a copy and to
 * remove it.
 */
class WatermarkDraw(
    private val callback: WatermarkDrawCallback,
    width: Float,
    height: Float,
) {
    var width: Float = width
        private set
    var height: Float = height
        private set

    private var text = ""
    private val config = WatermarkTextConfig()
    private val fillPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = DEFAULT_TEXT_SIZE }
    private val borderPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DEFAULT_TEXT_SIZE
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        color = Color.TRANSPARENT
    }
    private var alignment = Layout.Alignment.ALIGN_CENTER
    private var lineSpacing = 0f
    private var fillLayout: StaticLayout? = null
    private var borderLayout: StaticLayout? = null

    val matrix = Matrix()
    private val values = FloatArray(9)
    private val point = FloatArray(2)

    /** The box's rotation in degrees. */
    fun rotation(): Float {
        matrix.getValues(values)
        return Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
    }

    fun getScale(): Float {
        matrix.getValues(values)
        return hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
    }

    /** Corner [position] (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) in view coordinates. */
    fun computeIconPosition(position: Int, out: PointF) {
        point[0] = if (position == 1 || position == 3) width else 0f
        point[1] = if (position >= 2) height else 0f
        matrix.mapPoints(point)
        out.set(point[0], point[1])
    }

    fun refresh() {
        callback.invalidate()
    }

    /** The style last applied, and the font ids. */
    fun textConfig(): WatermarkTextConfig = config

    fun getText(): String = text

    fun updateText(text: String) {
        this.text = text
        relayout()
    }

    fun setTypeface(typeface: Typeface?) {
        fillPaint.typeface = typeface
        borderPaint.typeface = typeface
        relayout()
    }

    fun setTextColor(color: Int) {
        fillPaint.color = color
        refresh()
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        refresh()
    }

    fun setBorderWidth(value: Int) {
        borderPaint.strokeWidth = value.toFloat()
        relayout()
    }

    /** A size of 0 or less keeps the default size. */
    fun setTextSize(size: Float) {
        val px = if (size > 0f) size else DEFAULT_TEXT_SIZE
        fillPaint.textSize = px
        borderPaint.textSize = px
        relayout()
    }

    /** In ems, as Paint's letter spacing. */
    fun setLetterSpacing(value: Float) {
        fillPaint.letterSpacing = value
        borderPaint.letterSpacing = value
        relayout()
    }

    /** Extra pixels between lines. */
    fun setLineSpacing(value: Float) {
        lineSpacing = value
        relayout()
    }

    fun setAlignment(alignment: Layout.Alignment) {
        this.alignment = alignment
        relayout()
    }

    /** Draws the text through [matrix] (then [extra], e.g. view to bitmap) on [canvas]. */
    @JvmOverloads
    fun draw(canvas: Canvas, extra: Matrix? = null) {
        val fill = fillLayout ?: return
        val save = canvas.save()
        if (extra != null) canvas.concat(extra)
        canvas.concat(matrix)
        val inset = borderPaint.strokeWidth / 2f
        canvas.translate(inset, inset)
        if (borderPaint.strokeWidth > 0f && borderPaint.alpha > 0) borderLayout?.draw(canvas)
        fill.draw(canvas)
        canvas.restoreToCount(save)
    }

    /** True when the view point ([x], [y]) falls in the box. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return false
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        return point[0] in 0f..width && point[1] in 0f..height
    }

    private fun buildLayout(paint: TextPaint, textWidth: Int): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth.coerceAtLeast(1))
            .setAlignment(alignment)
            .setLineSpacing(lineSpacing, 1f)
            .setIncludePad(false)
            .build()

    /** Lays the text out again and resizes the box about its centre. */
    private fun relayout() {
        if (text.isEmpty()) {
            fillLayout = null
            borderLayout = null
            refresh()
            return
        }
        val textWidth = text.split('\n').maxOf { kotlin.math.ceil(StaticLayout.getDesiredWidth(it, fillPaint)).toInt() }
        val fill = buildLayout(fillPaint, textWidth)
        fillLayout = fill
        borderLayout = buildLayout(borderPaint, textWidth)
        val newWidth = textWidth + borderPaint.strokeWidth
        val newHeight = fill.height + borderPaint.strokeWidth
        // Keep the box centre where it was.
        matrix.preTranslate((width - newWidth) / 2f, (height - newHeight) / 2f)
        width = newWidth
        height = newHeight
        refresh()
    }

    /** Flips the box about its centre: left-right, or top-bottom when [vertical]. */
    @JvmOverloads
    fun mirror(vertical: Boolean = false) {
        point[0] = width / 2f
        point[1] = height / 2f
        matrix.mapPoints(point)
        if (vertical) matrix.postScale(1f, -1f, point[0], point[1]) else matrix.postScale(-1f, 1f, point[0], point[1])
        refresh()
    }

    fun delete() {
        callback.delete(this)
    }

    /** Hands the view a copy placed a little down and right of this one. */
    fun duplicate() {
        val copy = WatermarkDraw(callback, width, height)
        copy.copyStyleFrom(this)
        copy.matrix.set(matrix)
        copy.matrix.postTranslate(DUPLICATE_OFFSET, DUPLICATE_OFFSET)
        callback.onWatermarkDraw(copy)
    }

    private fun copyStyleFrom(other: WatermarkDraw) {
        config.copyFrom(other.config)
        fillPaint.set(other.fillPaint)
        borderPaint.set(other.borderPaint)
        alignment = other.alignment
        lineSpacing = other.lineSpacing
        text = other.text
        fillLayout = other.fillLayout
        borderLayout = other.borderLayout
    }

    private companion object {
        const val DUPLICATE_OFFSET = 40f
        const val DEFAULT_TEXT_SIZE = 64f
    }
}
