/*
 * Keeps an ordered, thread-safe list of stickers in which list order is draw order, so the last
 * element is drawn on top and every hit test walks from the end to find the topmost sticker first.
 * The selection lives in selectedSticker, with previousSticker holding a cleared selection that a
 * later missed tap can bring back. New stickers are built through createSticker, get their three
 * control handles from createControls, and become selected as they are appended. The lazily
 * created touchHandler is shared by every control, and the listener setters write into it, so
 * control clicks reach whichever listeners are currently set.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ralbenex.commont.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Extends CopyOnWriteArrayList, so each index is also a z-order position; the id parameter is only
 * read through customIcon, which is the default drawable for new stickers.
 */
open class StickerContainer(val context: Context, @DrawableRes id: Int = R.drawable.img_breasts_operation) : CopyOnWriteArrayList<ControlledDrawable>() {
    open var selectedSticker: ControlledDrawable? = null
    var rotationMode = 0
    var selectionMode = 0
    var locked = false
    var editable = false
    var scaleFactor: Float? = null
    var bounds: RectF? = null
    /**
     * Set when selectTouchedOrPrevious clears a selection on a miss, so that the next miss can
     * restore it.
     */
    var previousSticker: ControlledDrawable? = null
    var controlsVisible = true
    /**
     * Default width and height for addSticker and addStickerWithMatrix when no size is passed.
     */
    var minWidth = 200
    var minHeight = 200
    /**
     * When false, drawStickers draws nothing and hitsAnySticker reports no hit.
     */
    var drawingEnabled = true

    /**
     * Built once on first use; createControls hands this same instance to every control, and the
     * setters below change its listeners.
     */
    val touchHandler by lazy {
        StickerController(this)
    }

    // 缩放
    val scaleIcon by lazy {
        getDrawableById(R.drawable.ic_scale)
    }

    // 删除
    val deleteIcon by lazy {
        getDrawableById(R.drawable.ic_delete)
    }

    // 克隆
    val cloneIcon by lazy {
        getDrawableById(R.drawable.ic_clone)
    }

    /**
     * Loads the constructor's drawable id on first access, which is when a sticker is added
     * without an explicit drawable.
     */
    val customIcon by lazy {
        getDrawableById(id)
    }

    /**
     * 选中的
     */
    open fun getSelectedStickerOrNull(): ControlledDrawable? {
        if (selectedSticker == null) {
            return null
        }
        return selectedSticker
    }

    /**
     * 是否已经选中
     */
    fun selectAt(x: Float, y: Float): Boolean {
        // Goes from the last index down, so where stickers overlap the topmost one wins; stickers
        // whose handles are hidden are skipped.
        for (i in size - 1 downTo 0) {
            val sticker = get(i)
            if (sticker.handlesVisible && sticker.onTouchDownAt(x, y)) {
                selectedSticker = sticker
                return true
            }
        }
        selectedSticker = null
        return false
    }

    /**
     * 是否已经选中
     */
    fun isSelectedAt(x: Float, y: Float, onlyEnabled: Boolean): Boolean {
        // Returns at the first, topmost hit, so this is true only if that sticker is the selected
        // one, even when a lower hit sticker is selected.
        for (i in size - 1 downTo 0) {
            val sticker = get(i)
            if ((!onlyEnabled || sticker.enabled) && sticker.onTouchDownAt(x, y)) {
                return selectedSticker == sticker
            }
        }
        return false
    }

    /**
     * 画贴纸
     */
    fun drawStickers(canvas: Canvas, paint: Paint) {
        if (drawingEnabled) {
            // The CopyOnWriteArrayList iterator walks a snapshot, so stickers added or removed
            // while drawing do not break the loop.
            val iterator = iterator()
            while (iterator.hasNext()) {
                iterator.next().draw(canvas, paint)
            }
        }
    }

    /**
     * 处理事件
     */
    fun handleTouch(event: MotionEvent): Boolean {
        // On a down event the topmost sticker that accepts it becomes selected and is raised to
        // the top; every later event in the gesture goes only to the selected sticker.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            for (i in size - 1 downTo 0) {
                val sticker = get(i)
                if (sticker.onTouchEvent(event)) {
                    selectedSticker = sticker
                    // Already-topmost stickers are not moved; with three stickers, a hit at index
                    // 1 is removed and appended, ending at index 2.
                    if (i != size - 1) {
                        removeAt(i)
                        add(sticker)
                    }
                    return true
                }
            }
            // A down event that no sticker accepts clears the selection, so the following move and
            // up events return false.
            selectedSticker = null
        }
        return selectedSticker?.onTouchEvent(event) ?: false
    }

    /**
     * 选中节点包含点
     */
    fun selectedContains(x: Float, y: Float): Boolean {
        return selectedSticker?.dragWithHandle(x, y) ?: false
    }

    /**
     * 加载Drawable
     */
    fun getDrawableById(@DrawableRes id: Int): Drawable? {
        return ContextCompat.getDrawable(context, id)
    }

    /**
     * 添加贴纸
     */
    open fun addSticker(
        x: Float = 0f,
        y: Float = 0f,
        width: Int = minWidth,
        height: Int = minHeight,
        drawable: Drawable? = customIcon
    ): ControlledDrawable {
        val sticker = createSticker(width, height, drawable, Matrix())
        // Moves the sticker so that (x, y) is its centre: with width 200 and x = 500, its left
        // edge goes to 400.
        sticker.translateBy(x - width / 2f, y - height / 2f)
        sticker.handles = createControls(sticker)
        selectedSticker = sticker
        add(sticker)
        return sticker
    }

    /**
     * Places the sticker with the given matrix instead of centring it; configure runs before the
     * sticker is selected and added.
     */
    open fun addStickerWithMatrix(
        matrix: Matrix,
        width: Int = minWidth,
        height: Int = minHeight,
        drawable: Drawable? = customIcon,
        configure: ((ControlledDrawable) -> Unit)? = null
    ): ControlledDrawable {
        val sticker = createSticker(width, height, drawable, matrix)
        sticker.handles = createControls(sticker)
        configure?.invoke(sticker)
        selectedSticker = sticker
        add(sticker)
        return sticker
    }

    /**
     * 复制监听
     */
    fun setOnCloneListener(listener: CloneListener?) {
        touchHandler.cloneListener = listener
    }

    /**
     * 置顶
     */
    open fun bringToFront(index: Int) {
        // The last index is excluded because it is already on top, and out-of-range indexes are
        // ignored; with four stickers, index 1 moves to index 3.
        if (index in 0 until size - 1) {
            add(removeAt(index))
        }
    }

    /**
     * 删除监听
     */
    fun setOnDeleteListener(listener: DeleteListener?) {
        touchHandler.deleteListener = listener
    }

    fun selectedContainsAt(x: Float, y: Float): Boolean {
        // The comparison with true makes a null selection read as false.
        return selectedSticker != null && selectedSticker?.containsPoint(x, y) == true
    }

    /**
     * 选中的
     */
    open fun selectSticker(sticker: ControlledDrawable?) {
        selectedSticker = sticker
    }

    /**
     * 选择触摸
     */
    fun selectTouched(x: Float, y: Float): Boolean {
        return selectTouchedOrPrevious(x, y, false)
    }

    /**
     * 选中的之前
     */
    fun selectTouchedOrPrevious(x: Float, y: Float, onlyEnabled: Boolean): Boolean {
        for (i in size - 1 downTo 0) {
            val sticker = get(i)
            // Disabled stickers are skipped only when onlyEnabled is true.
            if (!(onlyEnabled && !sticker.enabled) && sticker.onTouchDownAt(x, y)) {
                selectedSticker = sticker
                return true
            }
        }
        // A miss toggles the selection: with A selected, one empty tap stores A and clears the
        // selection, and a second empty tap selects A again.
        if (selectedSticker != null) {
            previousSticker = selectedSticker
            selectedSticker = null
        } else {
            selectedSticker = previousSticker
            previousSticker = null
        }
        return false
    }

    fun hasFlaggedSticker(): Boolean {
        // Any exception thrown while scanning is swallowed and the method reports false.
        try {
            val index = iterator()
            while (index.hasNext()) {
                if (index.next().selected) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    fun hitsAnySticker(x: Float, y: Float): Boolean {
        if (!drawingEnabled) {
            return false
        }
        for (i in size - 1 downTo 0) {
            // Tests each sticker's handles from the top down and stops at the first hit.
            if (get(i).selectHandleAt(x, y)) {
                return true
            }
        }
        return false
    }

    fun isTouchingAt(x: Float, y: Float): Boolean {
        return isSelectedAt(x, y, false)
    }

    /**
     * 构造节点标签
     */
    open fun createControls(sticker: ControlledDrawable): Array<TransformableShape> {
        // Each control is a 20 dp square scaled by 1.4; the types chosen here decide the listener
        // in handleControlClick: scale, delete icon to delete, clone icon to clone.
        val scale = SizeUtils.dp(20F)
        val scaleControl = ScaleControl(scale, scale, touchHandler, sticker)
        scaleControl.setDrawable(scaleIcon)
        scaleControl.setScale(1.4F)

        val strokeLayer = StrokeSegmentLayer(scale, scale, touchHandler, sticker)
        strokeLayer.setDrawable(deleteIcon)
        strokeLayer.setScale(1.4F)

        val offsetNode = BaseOffsetNode(scale, scale, touchHandler, sticker)
        offsetNode.setDrawable(cloneIcon)
        offsetNode.setScale(1.4F)
        return arrayOf(scaleControl, strokeLayer, offsetNode)
    }

    /**
     * Lets one object serve as all three listeners through setAllListeners.
     */
    interface ControlListener : CloneListener, DeleteListener, ScaleListener

    interface TouchMoveListener {
        /**
         * 触摸移动监听器
         */
        fun onTouchMove(sticker: ControlledDrawable, dx: Float, dy: Float): Boolean
    }

    fun setOnTouchMoveListener(listener: TouchMoveListener?) {
        touchHandler.touchMoveListener = listener
    }

    interface ScaleListener {
        fun onScale(handler: StickerController): Boolean
    }

    fun setOnScaleListener(listener: ScaleListener?) {
        touchHandler.scaleListener = listener
    }

    interface DeleteListener {
        fun onDelete(handler: StickerController): Boolean
    }

    interface CloneListener {
        fun onClone(handler: StickerController): Boolean
    }

    fun setAllListeners(listener: ControlListener?) {
        touchHandler.deleteListener = listener
        touchHandler.scaleListener = listener
        touchHandler.cloneListener = listener
    }

    /**
     * Override point for the sticker type; both add methods create their stickers here.
     */
    open fun createSticker(
        width: Int,
        height: Int,
        drawable: Drawable?,
        matrix: Matrix
    ): ControlledDrawable {
        return ControlledDrawable(width, height, drawable, matrix)
    }

    /**
     * 按下
     */
    fun pressAt(x: Float, y: Float, allPoints: Boolean = true): Boolean {
        return pressAtPoint(x, y, false, allPoints)
    }

    fun pressAtPoint(
        x: Float,
        y: Float,
        onlyEnabled: Boolean,
        allPoints: Boolean = true
    ): Boolean {
        for (i in size - 1 downTo 0) {
            val sticker = get(i)
            if (!(onlyEnabled && !sticker.enabled) && sticker.onTouchDownAt(x, y)) {
                selectedSticker = sticker
                // With allPoints true, the hit sticker is also raised to the top through
                // bringToFront.
                if (allPoints) {
                    bringToFront(i)
                }
                return true
            }
        }
        selectedSticker = null
        return false
    }

    fun hitsSelected(x: Float, y: Float): Boolean {
        return selectedSticker?.moveWithHandle(x, y) ?: false
    }

    /**
     * Dispatches clicks on control handles to the listeners that the container's setters store
     * here.
     */
    class StickerController(val container: StickerContainer) {
        var cloneListener: CloneListener? = null
        var deleteListener: DeleteListener? = null
        var scaleListener: ScaleListener? = null
        var touchMoveListener: TouchMoveListener? = null
        var controlClickInterceptor: ((TransformableShape) -> Boolean)? = null
        var controlActionListener: ((TransformableShape) -> Unit)? = null
        val matrix = Matrix()
        val pointValues = FloatArray(2)
        val point = PointF()
        val extras = HashMap<String, Any>()

        fun notifyControlAction(control: TransformableShape) {
            controlActionListener?.invoke(control)
        }

        /**
         * 点击控制节点时分发到对应的监听
         */
        fun handleControlClick(control: TransformableShape): Boolean {
            // An interceptor that returns true takes the click before any type-based dispatch.
            if (controlClickInterceptor?.invoke(control) == true) {
                return true
            }
            // A control of none of the three types, or one whose listener is unset, yields false;
            // listeners receive the container's touchHandler.
            return when (control) {
                is BaseOffsetNode -> cloneListener?.onClone(container.touchHandler) ?: false
                is StrokeSegmentLayer -> deleteListener?.onDelete(container.touchHandler) ?: false
                is ScaleControl -> scaleListener?.onScale(container.touchHandler) ?: false
                else -> false
            }
        }
    }
}
