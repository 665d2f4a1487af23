/*
 * Hair overlay on the editor canvas: it keeps an undyed source layer, a dyed working layer and a
 * PointerImageView (canvasState) that holds what is drawn, plus three selection handles. While
 * inactive, touches go to canvasState; while active, they go to the handles. updateSettings caches
 * colour parameters and applySettings stains on Dispatchers.Default into a copy made on first use.
 * updateHair swaps the source and reapplies the cached settings. When enabled is false, drawing,
 * hit tests, taps and bitmap export return early.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

import com.ralbenex.database.bean.HairBean
import com.google.android.renderscript.Toolkit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HairLayerView(
    var hair: HairBean,
    sourceImage: BitmapLayer,
    private val canvasState: PointerImageView = PointerImageView(sourceImage)
) : ImageTransform2(canvasState.width, canvasState.height), EditorHooks {

    /**
     * 拥有者
     */
    override var viewHost: ImageCacheModel.Owner? = null
        /**
         * Only attach (and bindOwner through it) changes the owner.
         */
        private set

    /**
     * 是否处于选中状态
     */
    var active : Boolean = false

    /**
     * 被点击的控件
     */
    var selectedHandle: Handle? = null

    /**
     * 实际内容
     */
    private var sourceImage: BitmapLayer = sourceImage

    /**
     * 染色后的图像
     */
    private var workingImage: BitmapLayer = sourceImage

    /**
     * 头发参数，缓存上一个参数
     */
    private var settings: ColorInput = ColorInput(0f, 0f, 0f, 0f, 0, false)

    /**
     * 是否可用
     */
    var enabled: Boolean = true
        set(value) {
            field = value
            // Fires on every assignment, even when the value is unchanged.
            onChanged?.invoke()
        }

    /**
     * 设置改变
     */
    var onChanged: (() -> Unit)? = null

    /**
     * 控件们
     */
    private val handles = mutableListOf<Handle>()

    init {
        // All three handles get the same 16-unit scaled size.
        val center = SizeUtils.scale(16f)
        handles.add(CornerHandle(center, center))
        handles.add(HairMirrorItem(center, center))
        handles.add(HairDeleteIcon(center, center))
    }

    /**
     * 默认颜色
     */
    private var color: Int = Color.WHITE
    private var strokeWidth: Float = SizeUtils.scale(1f)

    /**
     * 虚线
     */
    private val dashEffect : DashPathEffect by lazy {
        // Dash and gap are both 4 scaled units long.
        var lenInSize = SizeUtils.scale(4f)
        val intervals = floatArrayOf(lenInSize, lenInSize)
        DashPathEffect(intervals, 0f)
    }

    /**
     * 画笔
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // drawSelection overwrites colour, width and style before each use, so these values matter
        // only until then.
        strokeWidth = 2f
    }

    /**
     * 画四边形
     */
    private fun drawQuad(canvas:Canvas, paint: Paint) {
        // Edges join corner points 0→1→3→2→0 (each an x,y pair), so points 1 and 2 are never
        // joined.
        canvas.drawLine(corners[0], corners[1], corners[2], corners[3], paint)
        canvas.drawLine(corners[2], corners[3], corners[6], corners[7], paint)
        canvas.drawLine(corners[4], corners[5], corners[6], corners[7], paint)
        canvas.drawLine(corners[4], corners[5], corners[0], corners[1], paint)
    }

    fun drawIfEnabled(canvas: Canvas) {
        if (!enabled) return

        // The content is drawn with the transform matrix, then the selection frame on top.
        canvasState.draw(canvas, matrix)
        drawSelection(canvas, matrix, paint)
    }

    /**
     * 绘制选中后的样子
     */
    fun drawSelection(canvas: Canvas, matrix:Matrix, paint: Paint) {
        if (!active) return

        paint.color = color
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE

        // Runs before drawQuad and drawItems, which read corners.
        ensureUpdated()

        drawCircle(canvas, matrix, paint)
        drawQuad(canvas, paint)
        drawItems(canvas) // 绘制控件
    }

    /**
     * 画虚线圆
     */
    fun drawCircle(canvas: Canvas, matrix: Matrix, paint: Paint) {
        val sp = canvas.save()
        // The circle is drawn in layer space under the matrix, so it turns and scales with the
        // hair, while the quad uses corners directly.
        canvas.concat(matrix)
        try {
            paint.pathEffect = dashEffect
            // The inset comes from the canvas width, not the layer's, e.g. 10.8 on a 1080-px
            // canvas, applied before the matrix.
            val offset = canvas.width * 0.01f

            canvas.drawArc(
                offset,
                offset,
                width.toFloat() - offset,
                height.toFloat() - offset,
                0f,
                360f,
                true,
                paint
            )
            paint.pathEffect = null
        } finally {
            canvas.restoreToCount(sp)
        }
    }

    /**
     * 画控件
     */
    fun drawItems(canvas: Canvas) {
        for (item in handles) {
            item.drawHandle(canvas, this)
        }
    }

    private fun notifyChanged() {
        onChanged?.invoke()
    }

    fun setRect(rect: RectF) {
        // Overwrites the caller's rect with the layer bounds at the origin.
        rect.set(0f, 0f, canvasState.width.toFloat(), canvasState.height.toFloat())
    }

    fun points(): Pair<PointF, PointF> {
        return canvasState.getHandlePoints()
    }

    fun modifyBitmap(): Bitmap? {
        return if (!enabled) null else canvasState.bitmap
    }

    /**
     * 准备填充的地方
     */
    fun prepareBitmap(): Bitmap {
        // While the two layers are the same object, the source is copied once; later calls reuse
        // that copy, so the source is never stained.
        if (sourceImage != workingImage) {
            return workingImage.getBitmap()
        }
        workingImage = sourceImage.copy() as BitmapLayer
        return workingImage.getBitmap()
    }

    /**
     * 有没有参数
     */
    fun hasParams(): Boolean {
        // Colour 0 means no dye; applySettings then shows the undyed source.
        return settings.color != 0
    }

    /**
     * 命中
     */
    fun hitTest(x: Float, y: Float): Boolean {
        if (!enabled) return false

        // Inactive: only canvasState's handle hit test counts.
        if (!active) {
            return canvasState.hitTestHandle(x, y)
        }

        // 取消选中
        val handle = selectedHandle
        // Drops the selected handle once the pointer leaves it; this method never selects a new
        // one.
        if (handle != null) {
            if (!handle.stillHit(x, y, this)) {
                selectedHandle = null
            }
        }

        return selectedHandle != null
    }

    /**
     * 命中
     */
    fun selectAt(x: Float, y: Float) : Boolean {
        if (!enabled) return false

        if (!active) {
            return canvasState.hitTestTransformed(x, y, matrix)
        }

        // The first hit in list order wins: corner, mirror, then delete.
        selectedHandle = null
        for (handle in handles) {
            if (!handle.hitTest(x, y, this)) continue
            selectedHandle = handle
            break
        }

        return selectedHandle != null
    }

    /**
     * 只选中 CornerHandle 类型的控件
     */
    fun selectHandleAt(x: Float, y: Float) {
        // Selection is cleared even when the method then returns because the hair is disabled or
        // inactive.
        selectedHandle = null
        if (!enabled || !active) {
            return
        }

        for (handle in handles) {
            if (handle is CornerHandle) {
                if (handle.hitTest(x, y, this)) {
                    selectedHandle = handle
                    break
                }
            }
        }
    }

    fun attach(owner: ImageCacheModel.Owner?) {
        this.viewHost = owner
    }

    fun bindOwner(owner: ImageCacheModel.Owner) {
        attach(owner)
    }

    fun setFlipped(flipped: Boolean) {
        canvasState.mirrored = flipped
    }

    fun setMatrixValues(values: FloatArray) {
        canvasState.setMatrixValues(values)
    }

    /**
     * 没有点中控件时切换选中状态
     */
    fun toggleActive(x:Float, y:Float) {
        // Taps on a handle leave the active state as it is.
        if (hitAnyHandle(x, y)) {
            return
        }

        active = !active
    }

    /**
     * 点击是否命中
     */
    fun hitAnyHandle(x:Float, y:Float): Boolean {
        if (!enabled || !active) return false

        for (handle in handles) {
            if (handle.containsPoint(x, y, this)) return true
        }
        return false
    }

    /**
     * 更新和设置
     */
    suspend fun updateSettings(token: ColorInput) {
        // Equal parameters return without restaining.
        if (settings == token) {
            return
        }

        // settings keeps its own instance, and token's values are copied into it.
        token.copyTo(settings)
        applySettings(token)
    }

    /**
     * 应用颜色
     */
    suspend fun applySettings(token: ColorInput) {
        // Colour 0 skips the stain and restores the undyed source.
        if (token.color == 0) {
            canvasState.updateFrom(sourceImage)
            return
        }

        // Dyeing runs on Dispatchers.Default. canvasState, which draw reads, is refreshed from
        // workingImage after the block, back on the caller's thread.
        withContext(Dispatchers.Default) {
            // The source bitmap is only read; prepareBitmap() gives the target that receives the
            // stain.
            var sourceBitmap = sourceImage.getBitmap()
            Toolkit.stain(
                sourceBitmap,
                prepareBitmap(),
                null,
                token.value1,
                token.value3,
                token.value2,
                token.color
            )
        }
        canvasState.updateFrom(workingImage)
    }

    /** The delete handle was tapped: the hair is hidden and the owner hears that it was removed. */
    fun delete() {
        enabled = false
        active = false
        selectedHandle = null
        onReset()
    }

    /** Whether a one-finger drag from (x, y) moves the hair: it starts on the hair. */
    fun acceptsGestureAt(x: Float, y: Float): Boolean = canvasState.hitTestTransformed(x, y, matrix)

    /**
     * 水平翻转
     */
    fun flipHorizontal() {
        canvasState.mirrored = !canvasState.mirrored
        // Listeners get the new mirror state.
        onToggle(canvasState.mirrored)
    }

    fun performTap(x: Float, y: Float) : Boolean {
        if (!enabled) return false

        // 未激活状态的时候
        if (!active) {
            // An inactive tap on the hair reports the current matrix values and consumes the tap.
            return if (canvasState.hitTestPoint(x, y)) {
                onMatrixChanged(canvasState.getMatrixValues())
                true
            } else false
        }

        val handle = selectedHandle
        return if (handle != null) {
            // While active, only the selected handle decides whether the tap is consumed.
            handle.onTap(x, y, this)
        } else
            false
    }

    /**
     * 是否付费
     */
    fun isPaid(): Boolean {
        if (!enabled) return false

        // 之前有操作，也要重新提交
        return hair.pay != 0 || settings.enabled
    }

    /**
     * 写回当前的变换
     */
    fun applyTransform(data: HairOperateData) {
        if (!enabled) return

        // 从 canvasState 回写当前状态到 data
        canvasState.writeTo(data)

        // Works on a copy so the live matrix is untouched; with the pre-operations, a point is
        // mirrored first, then shifted by origin, then mapped by matrix. With a 200-px wide
        // bitmap, cx is 100, so x = 0 maps to 200 before the shift.
        val finalMatrix = Matrix(matrix)
        finalMatrix.preTranslate(canvasState.origin.x, canvasState.origin.y)
        if (canvasState.mirrored) {
            val cx = canvasState.bitmap.width / 2f
            val cy = canvasState.bitmap.height / 2f
            finalMatrix.preScale(-1f, 1f, cx, cy)
        }
        data.hairMatrix = finalMatrix
    }

    /**
     * 加载头发
     */
    suspend fun updateHair(token: HairBean, layer: BitmapLayer) {
        // The same id returns early, even when the layer passed in differs.
        if (token.id == hair.id) {
            return
        }

        hair = token

        // Identity comparison: a different bitmap resets workingImage to the new layer, so the
        // next prepareBitmap copies it; the same bitmap keeps the existing working copy.
        if (layer.getBitmap() !== sourceImage.getBitmap()) {
            workingImage = layer
        }

        sourceImage = layer
        canvasState.updateFrom(layer)
        // The transform is resized only when the new layer's size differs.
        if (canvasState.width != width || canvasState.height != height) {
            setSize(canvasState.width, canvasState.height)
        }

        // The cached colour is restained onto the new hair; colour 0 just shows the source.
        applySettings(settings)
        notifyChanged()
    }
}
