/*
 * Keeps an ordered list of RotatedBox items and adds hit-testing and drawing on top of the list
 * operations it delegates to the backing list. Items are drawn from first to last, so later items
 * sit on top, and both hit searches walk from the end. Hit tests share one point buffer and one
 * matrix buffer, so the searches are not meant for concurrent use. Paints and icons are created
 * lazily, and drawItems hands this list to each item's draw call.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable

import com.ralbenex.photoeraser.R

class SelectableItemList(var enabled: Boolean = false, private val items: MutableList<RotatedBox>) :
    MutableList<RotatedBox> by items {

    /**
     * Starts with an empty ArrayList as the backing list.
     */
    constructor(enabled: Boolean) : this(enabled, ArrayList())

    companion object {
        private fun loadSelectedIcon(): Drawable? {
            return AssetResUtils.getDrawable(R.drawable.ic_text_selected)
        }

        private fun loadDeleteIcon(): Drawable? {
            return AssetResUtils.getDrawable(R.drawable.ic_pe_delete_text)
        }

        private fun createHighlightPaint(): Paint {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Alpha 100 of 255 gives a translucent red fill.
            paint.color = Color.argb(100, 255, 0, 0)
            paint.style = Paint.Style.FILL
            return paint
        }

        private fun createPointBuffer(): FloatArray {
            return FloatArray(2)
        }

        private fun createMatrix(): Matrix {
            return Matrix()
        }

        private fun createDashedPaint(): Paint {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // One dp in pixels; stroke is 2 dp, dashes and gaps 8 dp each, shadow blurs 4 dp
            // offset 1 dp right and 2 dp down.
            val dashWidth = SizeUtils.toPx(1f)
            paint.strokeWidth = 2 * dashWidth
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.setShadowLayer(4 * dashWidth, dashWidth, 2 * dashWidth, Color.BLACK)
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.pathEffect = DashPathEffect(floatArrayOf(8 * dashWidth, 8 * dashWidth), 0f)
            return paint
        }

        private fun loadUnselectedIcon(): Drawable? {
            return AssetResUtils.getDrawable(R.drawable.ic_text_unselected)
        }
    }

    /**
     * Drawables load on first access, not at construction.
     */
    internal val deleteIcon by lazy { loadDeleteIcon() }
    internal val selectedIcon by lazy { loadSelectedIcon() }
    internal val unselectedIcon by lazy { loadUnselectedIcon() }
    val highlightPaint: Paint by lazy { createHighlightPaint() }
    private val dashPaint by lazy { createDashedPaint() }
    /**
     * Sizes are converted from dp to pixels once, when the list is built.
     */
    val smallSize = SizeUtils.toPx(18f)
    val largeSize = SizeUtils.toPx(32f)
    val padding = SizeUtils.toPx(8f)
    val cornerRadius = SizeUtils.toPx(4f)
    private val transform = Matrix()
    /**
     * Scratch buffers reused by every hit test to avoid allocating per touch.
     */
    private val pointBuffer by lazy { createPointBuffer() }
    private val matrixBuffer by lazy { createMatrix() }
    /**
     * Int.MIN_VALUE makes the first drawItems call copy the matrix unless that call also passes
     * Int.MIN_VALUE.
     */
    var lastKey: Int = Int.MIN_VALUE
        private set

    /**
     * Replaces the current list of items with the given list.
     */
    fun replaceItems(list: List<RotatedBox>) {
        clear()
        addAll(list)
    }

    /**
     * Returns a list holding a copy of each item.
     */
    fun copyItems(): List<RotatedBox> {
        // Each item goes through copy(), so later changes to the returned items do not touch this
        // list's items.
        return items.map { it.copy() }
    }

    /**
     * Deselects all items in the list.
     */
    fun deselectAll() {
        items.forEach { it.selected = false }
    }

    // Searches from the topmost item down, trying hitTestRect on every item before hitTestRotated.
    fun findItemAt(x: Float, y: Float): RotatedBox? {
        if (isEmpty()) {
            return null
        }
        for (i in size - 1 downTo 0) {
            val item = items[i]
            // Refilled before every item so each test starts from the original touch point,
            // whatever the previous test left in the buffer.
            pointBuffer[0] = x
            pointBuffer[1] = y
            if (item.hitTestRect(matrixBuffer, pointBuffer)) {
                return item
            }
        }
        // Second pass runs only if no rect hit exists anywhere: if item 0 passes hitTestRect and
        // item 2 passes only hitTestRotated, item 0 is returned.
        for (i in size - 1 downTo 0) {
            val item = items[i]
            pointBuffer[0] = x
            pointBuffer[1] = y
            if (item.hitTestRotated(matrixBuffer, pointBuffer)) {
                return item
            }
        }
        return null
    }

    // Searches from the topmost item down.
    fun findCornerAt(x: Float, y: Float): RotatedBox? {
        if (isEmpty()) {
            return null
        }
        for (i in size - 1 downTo 0) {
            val item = items[i]
            pointBuffer[0] = x
            pointBuffer[1] = y
            // Picks the topmost item whose containsRotated test passes.
            if (item.containsRotated(matrixBuffer, pointBuffer)) {
                return item
            }
        }
        return null
    }

    fun drawItems(canvas: Canvas, matrix: Matrix, key: Int) {
        // The matrix is copied only when the key changes, so repeated draws with one key keep the
        // first matrix in transform.
        if (lastKey != key) {
            lastKey = key
            transform.set(matrix)
        }
        val size = size
        for (i in 0 until size) {
            // Drawing uses the matrix passed in, not transform.
            items[i].draw(canvas, matrix, dashPaint, this)
        }
    }
}
