/*
 * Draws a palette of square colour cells and lets the user pick one by touch. Row 0 is a grey
 * ramp, and every other row takes its hue from the column, with brightness rising through the
 * upper half and saturation falling through the lower half. onMeasure keeps the column-to-row
 * aspect ratio, and onSizeChanged derives the cell size, the centred grid bounds and a rounded
 * clip outline. Touches pass through selectAtPoint into updateCell, which refills selectGrid and
 * reports its colour to onColorChangeListener. Colours set from outside are held in selectedColor
 * until the next onDraw, which finds the matching cell while it paints the grid.
 */
package com.ralbenex.commont.widget.colorpicker.widget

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
import com.ralbenex.commont.R
import java.util.Observable
import unnamed.ChangeEvent
import unnamed.ColorListener
import unnamed.onTrackingStarted
import unnamed.onTrackingStopped
import unnamed.ColorListener2
import unnamed.RgbaColor

class ColorGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr), ColorListener {

    /**
     * 水平方向颜色数量 默认12
     */
    private var columnCount = 12

    /**
     * 垂直方向颜色数量 默认12
     */
    private var rowCount = 12


    /**
     * 矩阵方格矩形宽高
     */
    private var cellSize = 0f

    /**
     * 矩阵圆角
     */
    private var cornerRadius = 0f

    /**
     * 选中点描边宽度
     */
    private var selectStrokeWidth = 0f

    /**
     * These flags are true only when XML supplied a positive value; otherwise onSizeChanged
     * recomputes radius and stroke from cellSize on every resize.
     */
    private var hasCustomRadius = false
    private var hasStrokeWidth = false

    /**
     * Scratch HSV buffer, overwritten by every computeCellColor call so that no array is allocated
     * per cell.
     */
    private val hsvColor: FloatArray by lazy(LazyThreadSafetyMode.NONE) { floatArrayOf(0f, 0f, 0f) }

    /**
     * The selected cell: its bounds, colour and the outline path that onDraw strokes.
     */
    private val selectGrid by lazy(LazyThreadSafetyMode.NONE) { Grid() }

    /**
     * Scratch cell that onDraw overwrites for each cell; its path is not used per cell but holds
     * the rounded clip of the whole grid built in onSizeChanged.
     */
    private val drawGrid by lazy(LazyThreadSafetyMode.NONE) { Grid() }

    /**
     * 展示的矩阵矩形范围,可居中
     */
    private val gridRangeRectF by lazy(LazyThreadSafetyMode.NONE) { RectF() }

    /**
     * 用于创建选中方格 Path 的4个圆角半径
     */
    private val selectStokeRadii by lazy(LazyThreadSafetyMode.NONE) { FloatArray(8) }

    /**
     * 矩阵选中点描边颜色
     */
    private var selectStrokeColor = Color.WHITE

    /**
     * A RectF that also carries a cell position, colour and path; -1 for row and column means no
     * cell yet.
     */
    class Grid(
        var row: Int = -1,
        var column: Int = -1,
        var color: Int = Color.BLACK,
        val path: Path = Path()
    ) : RectF() {
        /**
         * Returns false when the position is unchanged, which makes updateCell return early
         * without recomputing anything.
         */
        fun setPosition(row: Int, column: Int): Boolean {
            if (this.row == row && this.column == column) return false
            this.row = row
            this.column = column
            return true
        }
    }

    /**
     * One paint serves both the cell fills and the selection stroke, so onDraw sets its style
     * before each use.
     */
    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also {
            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
        }
    }

    /**
     * Receives this view, the newly selected colour and true whenever updateCell moves selectGrid
     * with isChange set.
     */
    var onColorChangeListener: ColorListener2? = null

    /**
     * 初始化属性
     */
    init {
        // 初始化属性
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ColorGridView)

            // 获取XML中定义的属性
            columnCount = typedArray.getInt(R.styleable.ColorGridView_cg_column, columnCount)
            rowCount = typedArray.getInt(R.styleable.ColorGridView_cg_raw, rowCount)
            cornerRadius =
                typedArray.getDimension(R.styleable.ColorGridView_customizeRadius, cornerRadius)

            selectStrokeWidth = typedArray.getDimension(
                R.styleable.ColorGridView_cg_selectStokeWidth,
                selectStrokeWidth
            )
            selectStrokeColor = typedArray.getColor(
                R.styleable.ColorGridView_cg_selectStokeColor,
                selectStrokeColor
            )

            // A zero dimension, whether unset or given, means the value is derived from the cell
            // size later.
            hasCustomRadius = cornerRadius > 0
            hasStrokeWidth = selectStrokeWidth > 0
            typedArray.recycle()
        }
    }

    /**
     * Truncation plus clamping maps any point, even one outside the grid during a drag, to an edge
     * cell; e.g. left 10, cellSize 20 and x 55 give (45 / 20).toInt() = column 2.
     */
    private fun selectAtPoint(x: Float, y: Float) {
        val column = ((x - gridRangeRectF.left) / cellSize).toInt()
        val row = ((y - gridRangeRectF.top) / cellSize).toInt()
        val newColumn = column.coerceIn(0, columnCount - 1)
        val newRow = row.coerceIn(0, rowCount - 1)
        if (updateCell(newColumn, newRow)) invalidate()
    }

    /**
     * A cleared event hides the outline and drops any pending colour; any other event from another
     * source is passed to setColor.
     */
    override fun onColorChanged(event: ChangeEvent, rgba: RgbaColor) {
        // 忽略自身发出的变化
        if (event.source !== this) {
            if (!event.isCleared) {
                setColor(rgba.rgbColor)
                return
            }
            if (selectionVisible) {
                selectionVisible = false
                selectedColor = Color.TRANSPARENT
                invalidate()
            }
        }
    }

    /**
     * With 12 columns and 12 rows: row 0 runs from V 1 (white) at column 0 down to V 0 (black) at
     * column 11. Column 0 gets hue 180 and column 6 gets (180 + 180) % 360 = 0. midRow is 6, so
     * row 3 gives V 0.5, row 6 gives the pure hue and row 9 gives S 0.5. Because S ends at 1 -
     * 5/6, the bottom row keeps some saturation.
     */
    private fun computeCellColor(column: Int, row: Int): Int {
        if (row == 0) {
            // 🔳 上边：灰度渐变（白 → 黑）
            hsvColor[0] = 0f
            hsvColor[1] = 0f
            hsvColor[2] = 1f - (column.toFloat() / (columnCount - 1))
        } else {
            // 🎨 中间彩色区域（每列一个色相）
            var hue = column.toFloat() / columnCount * 360f
            hue = (hue + 180f) % 360f
            hsvColor[0] = hue

            val midRow = rowCount / 2
            if (row <= midRow) {
                // 上半：明度渐变（黑 → 纯色）
                hsvColor[1] = 1f
                hsvColor[2] = row.toFloat() / midRow
            } else {
                // 下半：饱和度渐变（纯色 → 白）
                hsvColor[1] = 1f - (row.toFloat() - midRow) / (rowCount - midRow)
                hsvColor[2] = 1f
            }
        }

        return Color.HSVToColor(hsvColor)
    }

    /**
     * Fills the grid's bounds and colour for the cell; it returns false and changes nothing when
     * the grid already sits on that cell.
     */
    private fun updateCell(column: Int, row: Int, grid: Grid = selectGrid, isChange: Boolean = true): Boolean {
        if (!grid.setPosition(column, row)) return false

        val cellSize = cellSize
        val left: Float = gridRangeRectF.left + column * cellSize
        val top: Float = gridRangeRectF.top + row * cellSize
        grid.set(left, top, left + cellSize, top + cellSize)
        grid.color = computeCellColor(column, row)
        if (grid === selectGrid) {
            // [左上，右上，右下，左下]
            grid.path.reset()

            // The radii hold x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only a corner cell's outline is rounded, following the clipped grid corner.
            for (i in 0 until selectStokeRadii.size) {
                selectStokeRadii[i] = 0f
            }

            if (column == 0 && row == 0) {
                selectStokeRadii[0] = cornerRadius
                selectStokeRadii[1] = cornerRadius
            }

            if (column == columnCount -1 && row == 0) {
                selectStokeRadii[2] = cornerRadius
                selectStokeRadii[3] = cornerRadius
            }

            if (column == columnCount -1 && row == rowCount - 1) {
                selectStokeRadii[4] = cornerRadius
                selectStokeRadii[5] = cornerRadius
            }

            if (column == 0 && row == rowCount - 1) {
                selectStokeRadii[6] = cornerRadius
                selectStokeRadii[7] = cornerRadius
            }

            grid.path.addRoundRect(grid, selectStokeRadii, Path.Direction.CCW)
            // Callers pass isChange false when the selection follows a colour set from outside, so
            // that colour is not echoed back to the listener.
            if (isChange) onColorChangeListener?.onColorChanged(this, grid.color, true)
        }

        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.style = Paint.Style.FILL
        canvas.save()
        // Cells are filled inside the rounded grid outline, so the outer corners of the corner
        // cells are cut off.
        canvas.clipPath(drawGrid.path)
        for (column in 0 until columnCount) {
            for (row in 0 until rowCount) {
                updateCell(column, row, isChange = true, grid = drawGrid)
                // The first cell whose colour equals the pending colour becomes the selection,
                // with no listener call. Clearing selectedColor stops any later cell with the same
                // colour from matching.
                if (selectedColor == drawGrid.color) {
                    selectionVisible = true
                    updateCell(column, row, isChange = false, grid = selectGrid)
                    selectedColor = Color.TRANSPARENT
                }

                paint.color = drawGrid.color

                canvas.drawRect(drawGrid, paint)
            }
        }
        canvas.restore()

        // Still non-transparent means no cell had exactly this colour, so the outline is hidden.
        if (selectedColor != Color.TRANSPARENT) {
            selectionVisible = false
            selectedColor = Color.TRANSPARENT
        }

        // The stroke is drawn after restore, so the clip does not cut it.
        if (selectionVisible) {
            paint.color = selectStrokeColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = selectStrokeWidth
            canvas.drawPath(selectGrid.path, paint)
        }
    }

    /**
     * For example, a 12 × 12 grid with width EXACTLY 300 and height AT_MOST 500 measures 300 ×
     * 300; with both modes loose at 400 × 300, the target height of 400 is too tall, so it
     * measures 300 × 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (columnCount > 0 && rowCount > 0) {
            val ratio = columnCount.toFloat() / rowCount
            var parentWidth = MeasureSpec.getSize(widthMeasureSpec)
            var parentHeight = MeasureSpec.getSize(heightMeasureSpec)

            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)

            val fixedWidth = widthMode == MeasureSpec.EXACTLY
            val fixedHeight = heightMode == MeasureSpec.EXACTLY

            when {
                // 都 exactly：不变
                fixedWidth && fixedHeight -> {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }

                // 宽固定：高度用比例，但不能超过父高度
                fixedWidth -> {
                    val targetHeight = (parentWidth / ratio).toInt()
                    val finalHeight = when (heightMode) {
                        MeasureSpec.AT_MOST -> targetHeight.coerceAtMost(parentHeight)
                        MeasureSpec.UNSPECIFIED -> targetHeight
                        else -> parentHeight
                    }
                    setMeasuredDimension(parentWidth, finalHeight)
                }

                // 高固定：宽度用比例，但不能超过父宽度
                fixedHeight -> {
                    val targetWidth = (parentHeight * ratio).toInt()
                    val finalWidth = when (widthMode) {
                        MeasureSpec.AT_MOST -> targetWidth.coerceAtMost(parentWidth)
                        MeasureSpec.UNSPECIFIED -> targetWidth
                        else -> parentWidth
                    }
                    setMeasuredDimension(finalWidth, parentHeight)
                }

                // 都不确定：按比例调整，但不能超过父大小
                else -> {
                    val targetHeight = parentWidth / ratio
                    if (targetHeight <= parentHeight) {
                        setMeasuredDimension(parentWidth, targetHeight.toInt())
                    } else {
                        val targetWidth = (parentHeight * ratio).toInt()
                        setMeasuredDimension(targetWidth, parentHeight)
                    }
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val contentWidth = w - paddingStart - paddingEnd
        val contentHeight = h - paddingTop - paddingBottom

        // The extra eighth of a cell is split between both sides when centred, one sixteenth per
        // side, which equals half the default stroke width; e.g. 400 px / 12.125 ≈ 32.99 px per
        // cell.
        cellSize =
            (contentWidth / (columnCount.toFloat() + 0.125f)).coerceAtMost(contentHeight / (rowCount + 0.125f))

        if (!hasStrokeWidth) selectStrokeWidth = cellSize / 8
        if (!hasCustomRadius) cornerRadius = cellSize / 8

        val gridWidth = columnCount * cellSize
        val gridHeight = rowCount * cellSize

        val left = paddingStart + (contentWidth - gridWidth) / 2f
        val top = paddingTop + (contentHeight - gridHeight) / 2f
        // This is RectF.set(left, top, right, bottom) written through Kotlin's indexed-set
        // operator.
        gridRangeRectF[left, top, left + gridWidth] = top + gridHeight


        drawGrid.path.reset()
        drawGrid.path.addRoundRect(gridRangeRectF, cornerRadius, cornerRadius, Path.Direction.CCW)

        // Starts the selection on the last column of row 0 and reports its colour to the listener
        // if it moved there; the cell rect and outline are rebuilt for the new cell size.
        val moved = selectGrid.setPosition(columnCount - 1, 0)
        // The position is reset to -1 so that updateCell rebuilds the bounds and outline at the
        // new size even when the cell is unchanged; the listener is notified only if the position
        // really moved.
        selectGrid.setPosition(-1, -1)
        updateCell(columnCount - 1, 0, isChange = moved)
    }

    /**
     * A colour waiting to be located by the next onDraw; TRANSPARENT means no colour is pending.
     */
    @ColorInt
    private var selectedColor = Color.TRANSPARENT
    /**
     * Controls whether onDraw strokes the selection outline; it is cleared by a cleared event or
     * by a colour that matches no cell.
     */
    private var selectionVisible = true
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false for a press outside the grid means the view gets no further
                // events of that gesture; moves after an accepted press are clamped.
                if (!gridRangeRectF.contains(x, y)) return false
                selectionVisible = true
                selectAtPoint(x, y)
                onColorChangeListener?.onTrackingStarted()
            }

            MotionEvent.ACTION_MOVE -> {
                selectAtPoint(x, y)
            }

            MotionEvent.ACTION_UP -> {
                performClick()
                selectAtPoint(x, y)
                onColorChangeListener?.onTrackingStopped()
            }

            MotionEvent.ACTION_CANCEL -> {
                onColorChangeListener?.onTrackingStopped()
            }
        }

        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Does nothing when the outline is already showing on a cell of the same colour; otherwise the
     * colour is located during the next draw.
     */
    fun setColor(color: Int) {
        if (!selectionVisible || selectGrid.color != color) {
            selectedColor = color
            invalidate()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun update(o: Observable?, arg: Any?) {
        super.update(o, arg)
    }
}
