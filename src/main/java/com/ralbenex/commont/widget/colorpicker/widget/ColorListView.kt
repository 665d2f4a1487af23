/*
 * Draws one page of a color list as two rows of round swatches and turns taps on them into
 * listener calls. onSizeChanged derives the column count, the spacing and the shared cell, circle
 * and triangle shapes from the view height; until it has run, onDraw draws nothing and indexAt
 * finds no cell. colors, layoutPosition and the column count together map a cell index to a list
 * position through getColor. Cells past the list end show one plus placeholder, a held tap marks a
 * cell so that a second tap reports its removal, and swatches equal to the selected color get a
 * white ring.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import unnamed.ColorListListener

@SuppressLint("ClickableViewAccessibility")
class ColorListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The number of rows of color cells.
     */
    private val rows = 2

    /**
     * The full list of colors; this view shows one page of it.
     */
    var colors: List<Int>? = null

    /**
     * The page index of this view; its first cell shows [colors] at layoutPosition * columns * rows.
     */
    var layoutPosition: Int = 0

    /**
     * A color list listener instance for receiving color cell click events.
     */
    var onColorListListener: ColorListListener? = null

    /**
     * The placeholder color for the empty area of the color cell.
     */
    private val placeholderColor = Color.parseColor("#DADADC")

    /**
     * Shared by every draw helper; helpers that switch it to STROKE set it back to FILL, since
     * swatch fills expect FILL.
     */
    private val colorPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }
    /**
     * circleRect, circlePath and trianglePath are in cell-local coordinates with the origin at the
     * cell's top-left and are rebuilt in onSizeChanged; onDraw translates the canvas to each cell
     * before using them.
     */
    private val circleRect = RectF()
    private val circlePath: Path by lazy(LazyThreadSafetyMode.NONE) { Path() }
    private val contentRect = RectF()
    /**
     * Sized once in onSizeChanged and then moved by computeCellRect, so each call overwrites the
     * previous result.
     */
    private val cellRect = RectF()
    private val trianglePath: Path by lazy { Path() }


    /**
     * The color currently selected.
     */
    @ColorInt
    private var selectColor: Int? = null

    /**
     * The number of columns of the color cell.
     */
    private var columns = 0

    /**
     * The number of color cells displayed on the page.
     */
    val fullNum: Int
        get() = columns * rows

    /**
     * The last position of this page in [colors]
     */
    fun getMaxPosition(): Int = layoutPosition * columns * rows + columns * rows - 1


    fun getSelectColor(): Int? = selectColor

    /**
     * Any call clears the long-press state, even when the color is unchanged. A change between two
     * colors that are both off this page is stored without a redraw, since no cell here would
     * change.
     */
    fun setSelectColor(value: Int?) {
        longPressIndex = -1
        if (value == selectColor) {
            return
        }
        // Clearing always redraws, without checking whether the old color was on this page.
        if (value == null && selectColor != null) {
            selectColor = null
            invalidate()
            return
        }
        if (value != null) {
            // Checked against the old color before it is overwritten, so a redraw happens when the
            // ring must leave this page or appear on it.
            val wasShown = selectColor?.let { containsColor(it) } == true
            selectColor = value
            if (wasShown || containsColor(value)) {
                invalidate()
            }
        }
    }


    /**
     * 根据点坐标查找当前展示的色块索引
     */
    private fun indexAt(pointX: Float, pointY: Float): Int {
        // Returns the first cell whose rect holds the point, as a row-major page index; with 6
        // columns, column 2 of row 1 gives 8. Points in the spacing gaps or below the rows give
        // -1.
        for (vIdx in 0 until rows) {
            for (hIdx in 0 until columns) {
                val cellRect = computeCellRect(hIdx, vIdx)
                if (cellRect.contains(pointX, pointY)) {
                    return hIdx + vIdx * columns
                }
            }
        }
        return -1
    }

    /**
     * 判断当前页是否包含指定的颜色
     */
    private fun containsColor(@ColorInt selectColor: Int): Boolean {
        // Stops at the first cell past the end of colors, because getColor returns null for every
        // later cell too.
        for (index in 0 until fullNum) {
            @ColorInt val color = getColor(index) ?: break
            if (color == selectColor) {
                return true
            }
        }
        return false
    }

    /**
     * 展示占位色块
     */
    private fun drawPlaceholder(canvas: Canvas, @ColorInt color: Int = placeholderColor) {
        // A TRANSPARENT fill is skipped so only the plus shows; each arm reaches 0.3 of the circle
        // width from the centre, with a stroke one fifth of the radius.
        colorPaint.color = color
        if (color != Color.TRANSPARENT) {
            canvas.drawPath(circlePath, colorPaint)
        }
        colorPaint.style = Paint.Style.STROKE
        colorPaint.color = Color.BLACK
        colorPaint.strokeWidth = circleRect.width() / 2f * 0.2f
        canvas.drawLine(
            circleRect.centerX(),
            circleRect.centerY() - 0.3f * circleRect.width(),
            circleRect.centerX(),
            circleRect.centerY() + 0.3f * circleRect.height(),
            colorPaint
        )
        canvas.drawLine(
            circleRect.centerX() - 0.3f * circleRect.width(),
            circleRect.centerY(),
            circleRect.centerX() + 0.3f * circleRect.width(),
            circleRect.centerY(),
            colorPaint
        )
        colorPaint.style = Paint.Style.FILL
    }

    /**
     * 绘制色块
     * @return false：color为null，不做绘制
     */
    private fun drawColorCell(
        canvas: Canvas,
        @ColorInt color: Int?,
        deriveSelectColor: Boolean = true
    ): Boolean {
        if (color == null) { // Show as a placeholder
            return false
        }

        // Translucent colors get a black backing with a white lower-right triangle, both clipped
        // to the circle, so their alpha shows; restoreToCount in onDraw undoes the clip, not this
        // method.
        if (android.graphics.Color.alpha(color) != 0xff) {
            canvas.clipPath(circlePath)
            canvas.drawColor(Color.BLACK)
            colorPaint.color = Color.WHITE
            canvas.drawPath(trianglePath, colorPaint)
        }

        colorPaint.color = color
        canvas.drawPath(circlePath, colorPaint)

        // The selection ring is a white stroke at 0.8 of the circle radius, 0.2 of the radius
        // wide; a radius of 20 gives a ring of radius 16, 4 wide.
        if (deriveSelectColor && color == selectColor) {
            colorPaint.style = Paint.Style.STROKE
            colorPaint.color = Color.WHITE
            colorPaint.strokeWidth = circleRect.width() / 2f * 0.2f
            canvas.drawCircle(
                circleRect.centerX(),
                circleRect.centerY(),
                0.8f * (circleRect.width() / 2f),
                colorPaint
            )
            colorPaint.style = Paint.Style.FILL
        }
        return true
    }

    /**
     * Cell index under the last ACTION_DOWN, or -1 when it missed every cell.
     */
    private var downIndex = -1
    private var longPressIndex = -1 // 长按选中的色块索引，-1 表示无
    /**
     * Wall-clock time of the last accepted ACTION_DOWN; ACTION_UP compares against it to tell a
     * hold from a tap.
     */
    private var lastDownTime = 0L

    private fun drawRotatedCell(canvas: Canvas, @ColorInt color: Int?): Boolean {
        if (color == null) { // Show as a placeholder
            return false
        }
        // Turning the placeholder plus by 45 degrees draws it as an x over the placeholder fill,
        // which hides the cell's own color while it is marked.
        canvas.rotate(45f, circleRect.centerX(), circleRect.centerY())
        drawPlaceholder(canvas)
        return true
    }

    /**
     * Get the color value of the position
     * @param position Need to translate to a valid color position before calling
     */
    @ColorInt
    private fun getColor(position: Int): Int? {
        if (colors == null) {
            return null
        }
        // Page 1 with 6 columns and 2 rows starts at 12, so position 3 reads colors[15].
        val offset = layoutPosition * columns * rows + position
        if (offset >= colors!!.size) {
            return null
        }
        return colors!![offset]
    }

    /**
     * 获取色块在View中的[RectF]对象，
     * 注：该处的[cellRect]是同一个对象，调用前需要保证[cellRect]已在[onSizeChanged]中初始化完成
     */
    private fun computeCellRect(x: Int, y: Int): RectF {
        // A 320 × 100 view without padding gives 50 px cells, 6 columns and a spacing of 20 / 6 ≈
        // 3.33, so column 1 starts at 1.67 + 3.33 + 50 = 55.
        val left = spacing / 2f + spacing * x + x * cellRect.width()
        val top = y * cellRect.height()
        return cellRect.apply {
            offsetTo(left, top)
        }
    }

    /**
     * Horizontal gap between cells; half of it also lies before the first column and after the
     * last.
     */
    private var spacing = 0.0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (columns <= 0 || rows <= 0) {
            return
        }
        // Cells are drawn in row-major order up to the first index with no color; that cell gets
        // the placeholder and break@outer ends drawing, so at most one placeholder follows the
        // list end. continue@inner still passes through finally, so the canvas is restored for
        // every cell.
        outer@ for (vIdx in 0 until rows) {
            inner@ for (hIdx in 0 until columns) {
                val cellRect = computeCellRect(hIdx, vIdx)
                val saveCount = canvas.save()
                canvas.translate(cellRect.left, cellRect.top)
                try {
                    val color = getColor(hIdx + vIdx * columns)
                    // The marked cell is drawn as the x even when its color is gone, with the
                    // plain placeholder as fallback, and drawing goes on past it.
                    if (hIdx + vIdx * columns == longPressIndex) {
                        if (!drawRotatedCell(canvas, color)) {
                            drawPlaceholder(canvas)
                        }
                        continue@inner
                    }
                    if (drawColorCell(canvas, color)) { // Show color
                        continue@inner
                    }

                    drawPlaceholder(canvas)

                } finally {
                    canvas.restoreToCount(saveCount)
                }
                break@outer
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        contentRect.set(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            w.toFloat() - paddingEnd,
            h.toFloat() - paddingBottom
        )
        // Cells are square, with a side of half the content height because rows is 2.
        val colorCellSize = contentRect.height() / rows
        columns = (contentRect.width() / colorCellSize).toInt()
        // columns is the floor of width over cell size; this drops it by one if float rounding
        // leaves the product above the width. A width narrower than one cell gives 0 columns, and
        // onDraw then draws nothing.
        if (contentRect.width() < colorCellSize * columns) {
            columns -= 1
        }
        spacing = (contentRect.width() - colorCellSize * columns) / columns

        val halfWidth = colorCellSize / 2.0f
        // cellRect becomes a square at the origin and circleRect is inset by a tenth of the cell
        // on each side; a 50 px cell gives a circle from 5 to 45.
        cellRect.top = halfWidth - halfWidth
        cellRect.left = cellRect.top
        cellRect.bottom = halfWidth + halfWidth
        cellRect.right = cellRect.bottom

        val paddingRadio = 0.8f
        circleRect.top = halfWidth - halfWidth * paddingRadio
        circleRect.left = circleRect.top
        circleRect.bottom = halfWidth + halfWidth * paddingRadio
        circleRect.right = circleRect.bottom

        circlePath.reset()
        circlePath.addCircle(
            halfWidth, halfWidth,
            circleRect.width() / 2.0f,
            Path.Direction.CCW
        )
        // Lower-right half of circleRect, drawn white as part of the translucency backing.
        trianglePath.reset()
        trianglePath.moveTo(circleRect.right, circleRect.top)
        trianglePath.lineTo(circleRect.right, circleRect.bottom)
        trianglePath.lineTo(circleRect.left, circleRect.bottom)
        trianglePath.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on a miss means this view gets no further events of that
                // gesture.
                downIndex = indexAt(event.x, event.y)
                if (downIndex < 0) {
                    return false
                }
                lastDownTime = System.currentTimeMillis()
            }

            MotionEvent.ACTION_UP -> {
                val upIndex = indexAt(event.x, event.y)
                // A release on another cell, or outside all cells, is consumed but does nothing.
                if (upIndex != downIndex || downIndex < 0) {
                    return true
                }

                val downColor = getColor(downIndex)

                // A second tap on the marked cell reports removal with its absolute list index,
                // the page start plus the cell index, whatever the hold time.
                if (downIndex == longPressIndex && downColor != null) {
                    onColorListListener?.onColorRemoved(
                        this,
                        layoutPosition * columns * rows + longPressIndex,
                        downColor
                    )
                    longPressIndex = -1
                    return true
                }

                longPressIndex = -1

                val longPressTimeout = 200L
                val downEventTime = System.currentTimeMillis()
                // A hold over 200 ms on a colored cell marks it instead of selecting it; DOWN at
                // 1000 ms and UP at 1250 ms marks it. Empty cells are never marked.
                if (downEventTime - lastDownTime > longPressTimeout && downColor != null) {
                    longPressIndex = downIndex
                    invalidate()
                    return true
                }

                // The empty cell shown as the plus asks for a new color, a tap on the selected
                // color clears the selection, and any other color is offered for selection;
                // selectColor itself is not changed here.
                if (downColor == null) {
                    onColorListListener?.onColorAdded(this)
                } else if (downColor == selectColor) {
                    onColorListListener?.onColorCleared()
                } else {
                    onColorListListener?.onColorSelected(downColor)
                }
            }
        }
        return true
    }

}
