/*
 * Draws a picker grid of colour cells with rounded outer corners, measures itself to fit the
 * grid's column-to-row ratio, and turns a single-pointer press or drag into a colour choice
 * reported through onColorChanged. Touch maps a position to a cell and hands that cell's colour to
 * the callback, caching the hit. When the owner passes the new colour back through updateParams,
 * refreshSelection reuses that cache or scans all cells, and draw outlines the chosen cell. Dirty
 * flags and two reused Path objects keep path rebuilding to when layout, grid dimensions, corners
 * or selection change.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Invalidation is done by hand in updateParams, since shouldAutoInvalidate is false, so parameters
 * should be changed through updateParams rather than by assigning the public vars.
 */
class ColorGridNode(
    var color: Color,
    var rows: Int,
    var columns: Int,
    var cornerRadius: Dp,
    var strokeWidth: Dp,
    var borderColor: Color,
    var onColorChanged: (Color) -> Unit
):  Modifier.Node(),
    DrawModifierNode,
    PointerInputModifierNode,
    LayoutModifierNode
{

    // True only between an unconsumed single-pointer press and its release or cancel; gates Move
    // and Release handling.
    private var pressed = false
    // selectedRow holds the horizontal (x) cell index and selectedColumn the vertical (y) index,
    // matching how cellColor, draw and updateSelectionPath use them; -1 in either means nothing is
    // outlined.
    private var selectedRow = -1
    private var selectedColumn = -1
    // Grid area in node pixels, centred within the drawn size; cell positions and touch mapping
    // are measured from its top-left.
    private var bounds = Rect.Zero
    private var cellSize: Size = Size.Zero
    // Id of the pointer that started the current press, so Move and Release from other pointers
    // are ignored.
    private var pointerId = PointerId(-1)
    // Last cell picked by touch, reused by refreshSelection only while bounds, cell size and
    // colour all still match.
    private var cachedResult: CachedTouchResult? = null
    // Scratch hue, saturation and value array reused by cellColor so each cell colour avoids a new
    // array.
    private val hsvBuffer = floatArrayOf(0f, 0f, 0f)
    // Set when the selection outline must be rebuilt; cleared by updateSelectionPath.
    private var selectionDirty = true
    private val selectionPath = Path()
    // Set when cell layout and the clip path must be recomputed from the current size; cleared by
    // applySize.
    private var gridDirty = true
    private val gridPath = Path()
    private var selectionStroke = Stroke()

    // The row field receives the x index and col the y index, mirroring selectedRow and
    // selectedColumn.
    data class CachedTouchResult(
        val bounds: Rect,
        val gridSize: Size,
        val row: Int,
        val col: Int,
        val color: Color
    )

    // Does not change the outline itself: it only reports the new colour, and the selection
    // follows once updateParams receives that colour back.
    private fun selectCellAt(position: Offset) {
        val x = position.x
        val y = position.y
        val cs = cellSize
        // Before the first layout the cell size is zero, so touches are ignored instead of
        // dividing by zero.
        if (cs.width <= 0f || cs.height <= 0f) return
        // Clamping keeps touches in the centring margins or dragged outside the node on the
        // nearest edge cell, e.g. x = -40 gives column 0.
        val col = ((x - bounds.left) / cs.width).toInt().coerceIn(0, columns - 1)
        val row = ((y - bounds.top) / cs.height).toInt().coerceIn(0, rows - 1)
        // Dragging within the already outlined cell does nothing, avoiding repeated callbacks.
        if (col == selectedRow && row == selectedColumn) return
        val newColor = cellColor(col, row)
        // Picking the cell whose colour is already current fires no callback and stores no cache
        // entry.
        if (newColor != color) {
            cachedResult = CachedTouchResult(bounds, cs, col, row, newColor)
            onColorChanged(newColor)
        }
    }

    // Clears the selection first, so an unspecified colour or a colour matching no cell leaves
    // nothing outlined.
    fun refreshSelection() {
        selectedRow = -1
        selectedColumn = -1
        if (color == Color.Unspecified) return
        // The cache hit avoids the scan and also keeps the touched cell when another cell has a
        // near-identical colour.
        cachedResult?.let { cr ->
            if (cr.bounds == bounds &&
                cr.gridSize == cellSize && cr.color == color
            ) {
                selectedRow = cr.row; selectedColumn = cr.col
                return
            }
        }
        // Scans column by column, top to bottom, and takes the first cell within colorsClose
        // tolerance.
        for (col in 0 until columns) {
            for (row in 0 until rows) {
                if (colorsClose(cellColor(col, row), color)) {
                    selectedRow = col; selectedColumn = row
                    return
                }
            }
        }
    }

    // Index 0 on the second axis is a grayscale ramp; the rest sweep hue,
    // raising brightness up to the middle and then lowering saturation.
    fun cellColor(rowIndex: Int, colIndex: Int): Color {
        // The top row runs from value 1 in the first column to 0 in the last, e.g. with 5 columns
        // the values are 1, 0.75, 0.5, 0.25, 0.
        if (colIndex == 0) {
            hsvBuffer[0] = 0f
            hsvBuffer[1] = 0f
            hsvBuffer[2] =
                (1f - (rowIndex.toFloat() / (columns - 1)))
        } else {
            // Hue starts at 180 degrees in the first column and wraps, e.g. 6 columns give hues
            // 180, 240, 300, 0, 60, 120.
            hsvBuffer[0] = (((rowIndex.toFloat() / columns.toFloat()) * 360f) + 180f) % 360f
            // With 10 rows, s = 5: row 3 has full saturation and value 0.6, and row 7 has value 1
            // and saturation 1 - 2/5 = 0.6.
            val s = rows / 2
            if (colIndex <= s) {
                hsvBuffer[1] = 1f
                hsvBuffer[2] = (colIndex.toFloat() / s)
            } else {
                hsvBuffer[1] = (1f - ((colIndex - s).toFloat() / (rows - s)))
                hsvBuffer[2] = 1f
            }
        }
        return Color.hsv(hsvBuffer[0], hsvBuffer[1], hsvBuffer[2])
    }

    // Compares red, green and blue only, each within 0.01, so alpha differences are ignored.
    fun colorsClose(a: Color, b: Color) = abs(a.red - b.red) < 0.01f &&
            abs(a.green - b.green) < 0.01f &&
            abs(a.blue - b.blue) < 0.01f

    // Decides what to redo from which values differ from the current ones, then stores every
    // value, including the callback.
    fun updateParams(
        color: Color,
        rows: Int,
        columns: Int,
        cornerRadius: Dp,
        strokeWidth: Dp,
        borderColor: Color,
        onColorChanged: (Color) -> Unit
    ) {
        val sizeChanged = (this.columns != columns || this.rows != rows)
        val cornerChanged = (this.cornerRadius != cornerRadius)
        // A grid dimension change counts as a colour change because the same colour may now sit in
        // a different cell.
        val colorChanged = sizeChanged || this.color != color
        val anyParamChanged = (colorChanged ||
                this.cornerRadius != cornerRadius ||
                this.strokeWidth != strokeWidth ||
                this.borderColor != borderColor)

        this.color = color
        this.columns = columns
        this.rows = rows
        this.cornerRadius = cornerRadius
        this.strokeWidth = strokeWidth
        this.borderColor = borderColor
        this.onColorChanged = onColorChanged

        // Marked dirty on every call, so the next draw always rebuilds the selection outline and
        // its stroke.
        markSelectionDirty()
        if (colorChanged) refreshSelection()

        // The clip path depends on bounds and corner radius, so only a dimension or corner change
        // needs it rebuilt.
        if (sizeChanged) {
            markGridDirty()
        }
        else if (cornerChanged) {
            markGridDirty()
        }

        // A dimension change needs a new measure because the node's aspect ratio changes; other
        // changes need only a redraw.
        if (sizeChanged) {
            if(isAttached) {
                invalidateMeasurement()
            }
        }
        else if (anyParamChanged) {
            invalidateDraw()
        }
    }

    fun markSelectionDirty() { selectionDirty = true }

    fun markGridDirty() { gridDirty = true }

    // Finds the outlined cell for the initial colour by scanning, since bounds and cell size are
    // still zero before layout.
    override fun onAttach() {
        super.onAttach()
        refreshSelection()
    }
    // Ends the drag so later Move events are ignored until a new press.
    override fun onCancelPointerInput() {
        pressed = false
    }
    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        // Handles only the Main pass, and each change inside the loop is processed according to
        // the event's single type.
        if (pass == PointerEventPass.Main) {
            for (change in pointerEvent.changes) {
                when (pointerEvent.type) {
                    PointerEventType.Press -> {
                        // Multi-pointer presses are skipped entirely; a press already consumed
                        // elsewhere clears pressed.
                        if (pointerEvent.changes.size == 1) {
                            if (!change.isConsumed) {
                                pointerId = change.id
                                selectCellAt(change.position)
                                change.consume()
                                pressed = true
                            } else {pressed = false}
                        }
                    }
                    PointerEventType.Move -> {
                        // Only the tracked pointer moves the selection, and only while pressed.
                        if (pressed && change.id == pointerId) {
                            if (!change.isConsumed) {
                                selectCellAt(change.position)
                                change.consume()
                            }
                        }
                    }
                    // The release position selects one last time if unconsumed, and the drag ends
                    // whether or not it was consumed.
                    PointerEventType.Release -> {
                        if (pressed && change.id == pointerId) {
                            if (!change.isConsumed) {
                                selectCellAt(change.position)
                                change.consume()
                            }
                            pressed = false
                        }
                    }
                }
            }
        }
    }

    // Clips the cells to a rounded rectangle around the whole grid, so only the four outer corners
    // are rounded.
    fun updateGridPath(density: Density) {
        gridPath.reset()
        val r = with(density) { cornerRadius.toPx() }
        gridPath.addRoundRect(RoundRect(bounds, CornerRadius(r)))
    }

    // Runs only after the grid is marked dirty, so a plain redraw reuses the existing layout and
    // clip path.
    fun applySize(density: Density, sizePx: Size) {
        if(!gridDirty) return else gridDirty = false
        computeCellLayout(sizePx.width, sizePx.height)
        updateGridPath(density)
    }

    // Cells draw over the content, then the selection outline draws over the cells.
    override fun ContentDrawScope.draw() {
        drawContent()
        // An empty grid draws only the content.
        if (columns <= 0 || rows <= 0) return
        applySize(this, size)
        // Each cell is filled as a square rectangle, and the clip rounds the outer corners.
        clipPath(gridPath) {
            for (col in 0 until columns) {
                for (row in 0 until rows) {
                    drawRect(
                        color = cellColor(col, row),
                        topLeft = Offset(
                            bounds.left + col * cellSize.width,
                            bounds.top + row * cellSize.height
                        ),
                        size = cellSize
                    )
                }
            }
        }
        // Built after applySize, so the outline uses the current bounds and cell size.
        updateSelectionPath(this)
        if (selectedRow >= 0 && selectedColumn >= 0 && selectionStroke.width > 0f) {
            drawPath(selectionPath, borderColor,
                style = selectionStroke)
        }
    }

    // Compose does not redraw or remeasure this node automatically when it is updated;
    // updateParams decides instead.
    override val shouldAutoInvalidate: Boolean = false

    // A new measured size means bounds, cell size and both paths are stale.
    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
        markGridDirty()
        markSelectionDirty()
    }

    // Fits a rectangle with the grid's aspect ratio inside the given size and centres it, e.g. 300
    // by 200 with 6 columns and 3 rows gives a 300 by 150 grid, 50 px cells and bounds from (0,
    // 25) to (300, 175).
    fun computeCellLayout(wPx: Float, hPx: Float) {
        val aspectRatio = columns.toFloat() / rows.toFloat()
        val maxWidth = wPx
        val maxHeight = hPx
        val rW = maxWidth / aspectRatio
        // Fills the full width when the matching height fits, otherwise fills the full height.
        val cS = if (rW <= maxHeight) {
            val width = maxWidth
            val height = width / aspectRatio
            Size(width, height)
        } else {
            val height = maxHeight
            val width = height * aspectRatio
            Size(width, height)
        }

        // Cells are square, taking the smaller side so the grid never overflows the fitted
        // rectangle.
        val sel = minOf(cS.width / columns, cS.height / rows)
        cellSize = Size(sel, sel)
        val offsetX = (maxWidth - cS.width) / 2f
        val offsetY = (maxHeight - cS.height) / 2f
        bounds = Rect(
            offsetX, offsetY,
            offsetX + cS.width, offsetY + cS.height
        )
    }

    // Corners are rounded only on cells that sit at a grid corner, so the outline follows the
    // clipped outer shape.
    fun updateSelectionPath(density: Density) {
        if (!selectionDirty) return else selectionDirty = false
        selectionPath.reset()
        with(density) {
            val radiusPx = cornerRadius.toPx()
            selectionStroke = Stroke(strokeWidth.toPx())
            val cellLeft = bounds.left + selectedRow * cellSize.width
            val cellTop = bounds.top + selectedColumn * cellSize.height
            val r = CornerRadius(radiusPx)
            // With 6 columns and 3 rows, only cell (5, 2) gets the bottom-right radius and only
            // (0, 0) the top-left.
            val tl = if (selectedRow == 0 && selectedColumn == 0) r else CornerRadius.Zero
            val tr = if (selectedRow == columns - 1 && selectedColumn == 0) r else CornerRadius.Zero
            val br = if (selectedRow == columns - 1 && selectedColumn == rows - 1) r
            else CornerRadius.Zero
            val bl = if (selectedRow == 0 && selectedColumn == rows - 1) r else CornerRadius.Zero

            val selectedCellRRect =
                RoundRect(
                    rect = Rect(
                        cellLeft,
                        cellTop,
                        cellLeft + cellSize.width,
                        cellTop + cellSize.height
                    ),
                    topLeft = tl,
                    bottomLeft = bl,
                    bottomRight = br,
                    topRight = tr
                )

            selectionPath.addRoundRect(selectedCellRRect)
        }
    }

    // A fixed width or height drives the other side through the aspect ratio, and otherwise each
    // cell aims for 30 dp; the child is then sized to a whole number of square cells.
    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // Without any cells the child is measured and placed unchanged.
        if (columns <= 0 || rows <= 0) {
            val p = measurable.measure(constraints)
            return layout(p.width, p.height) { placeTopLeft(p) }
        }
        val aspectRatio = columns.toFloat() / rows.toFloat()
        // Each fixed-size branch returns either a plain Int height or width when the
        // aspect-derived side fits, or a Pair holding both sides when it must be capped at the
        // maximum.
        val (desiredW, desiredH) = when {
            constraints.hasFixedWidth -> {
                val w = constraints.maxWidth
                val h = (w / aspectRatio).let { targetH ->
                    if (targetH <= constraints.maxHeight) targetH.toInt()
                    else {
                        val hc = constraints.maxHeight
                        (hc * aspectRatio).toInt() to hc
                    }
                }
                // Fixed width 305 with 6 columns and 3 rows gives a height of 152.5, truncated to
                // 152, when the maximum height allows it.
                if (h is Pair<*, *>) h.first as Int to constraints.constrainHeight(h.second as Int)
                else constraints.constrainWidth(w) to constraints.constrainHeight(h as Int)
            }

            constraints.hasFixedHeight -> {
                val h = constraints.maxHeight
                val w = (h * aspectRatio).let { targetW ->
                    if (targetW <= constraints.maxWidth) targetW.toInt()
                    else {
                        val wc = constraints.maxWidth
                        (wc / aspectRatio).toInt() to wc
                    }
                }
                if (w is Pair<*, *>) {
                    constraints.constrainWidth(w.second as Int) to w.first as Int
                } else {
                    constraints.constrainWidth(w as Int) to constraints.constrainHeight(h)
                }
            }

            else -> {
                // Neither side is fixed, so each cell aims for 30 dp, clamped to the constraints.
                val fallback = 30.dp.toPx()
                val w = (columns * fallback).toInt()
                val h = (rows * fallback).toInt()
                constraints.constrainWidth(w) to constraints.constrainHeight(h)
            }
        }
        // Integer division rounds cells down to whole pixels, e.g. 305 by 152 with 6 columns and 3
        // rows gives 50 px cells and a 300 by 150 child.
        val cellSize = minOf(desiredW / columns, desiredH / rows)
        val adjW = cellSize * columns
        val adjH = cellSize * rows
        // The child is measured at exactly the grid size, which may be smaller than the node.
        val child = measurable.measure(Constraints.fixed(adjW, adjH))
        val finalW = constraints.constrainWidth(child.width)
        val finalH = constraints.constrainHeight(child.height)
        // The node still takes its constrained size, e.g. a fixed width of 305 around a 300 px
        // child centres it at x = 2.
        return layout(finalW, finalH) { placeCentered(finalW, child, finalH) }
    }

    // Integer halving puts any odd leftover pixel on the right or bottom.
    private fun Placeable.PlacementScope.placeCentered(w: Int, child: Placeable, h: Int) {
        child.place((w - child.width) / 2, (h - child.height) / 2)
    }

    private fun Placeable.PlacementScope.placeTopLeft(child: Placeable) {
        child.place(0, 0)
    }
}
