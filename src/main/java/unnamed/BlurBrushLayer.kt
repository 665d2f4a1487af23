/*
 * Lets the user paint a region in which a blurred copy of the source image shows through (mode 0),
 * or erase painted regions back out of the mask (mode 1). loadSafetyBitmapAsync fills result with
 * the blurred source, or with a plain copy when the radius is 0. drawContent previews the stroke
 * in progress for the current mode, and renderMask writes that stroke into the mask bitmap. Every
 * step shares one paint: its mask filter, stroke width, xfermode and style are changed for a
 * single draw and then set back. bindState wires the slider callbacks, which change the mode, the
 * radius, the brush width and the feather.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect

import androidx.annotation.IntRange
import androidx.lifecycle.LifecycleOwner

import com.ralbenex.commont.liveeventbus.MessageBus
import com.google.android.renderscript.Toolkit

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlin.math.roundToInt

/**
 * 局部模糊图层
 *
 * 在画笔路径区域内显示模糊后的图像。
 * 模式 0 以模糊路径为遮罩绘制模糊结果；模式 1 从蒙版中擦除路径。
 *
 * [drawOverlay] 绘制落点水滴。
 */


class BlurBrushLayer(view: OrgDrawProxyView, lifeOwner: LifecycleOwner) :
    AbstractMaskView(view, lifeOwner) {


    /**
     * The slider callbacks are extension functions on BlurBrushLayer, so they can read and write
     * the layer's private state.
     */
    companion object {

        /** 懒加载的 BlurMaskFilter 实例（radius=40，NORMAL） */
        private fun createBlurMaskFilter() =
            BlurMaskFilter(40f, BlurMaskFilter.Blur.NORMAL)

        /** 懒加载的 BlurFilterCache 实例 */
        private fun createBrushHelper() = BlurFilterCache()

        /**
         * 强度滑条回调：模式 0 时按新值更新模糊半径，否则更新擦除画笔宽度。
         */
        private fun BlurBrushLayer.handleStrokeStart(sliderState: SliderState3, slider: SliderScope) {
            // Index 0 is blur mode, where a strength change rebuilds the blur. The loading
            // indicator shown here is hidden through notifyDone, because applyBlurRadius invokes
            // the callback whether or not the radius changed.
            if (sliderState.selectedIndex == 0) {
                MessageBus.INSTANCE.showLoad(null, false)
                updateBlurRadius(slider.getValue()) { notifyDone(it) }
            } else {
                // In erase mode the strength sets the feather width. For example, value 50 and
                // stroke width 40 give 40 × 50 / 100 × 0.4 = 8.
                brushHelper.updateWidth(computeStrokeWidth(sliderState.currentValue, paint.strokeWidth))
            }
        }

        /**
         * 当滑块状态2（毛笔大小）发生变化时，更新画笔宽度。
         */
        private fun BlurBrushLayer.onScaleChanged(slider: SliderScope, f: Float, z: Boolean) {
            // Invalidating here redraws the centred dot at the new brush width while the slider
            // moves.
            setBrushWidth(f)
            view.invalidate()
        }

        /**
         * This runs for both outcomes of applyBlurRadius, so the indicator shown in
         * handleStrokeStart is always dismissed.
         */
        private fun notifyDone(z: Boolean) {
            MessageBus.INSTANCE.hideLoad()
        }

        /**
         * 模式切换时，更新当前模式；擦除模式下更新画笔宽度。
         */
        private fun BlurBrushLayer.onModeChanged(sliderState: SliderState3, y: Int) {
            // drawContent and renderMask both read mode, so a switch changes the preview and the
            // commit together.
            mode = y
            if (y == 1) {
                brushHelper.updateWidth(
                    computeStrokeWidth(sliderState.currentValue, paint.strokeWidth)
                )
            }
        }


        /**
         * 尺寸滑条回调：显示落点水滴；擦除模式下更新画笔参数。
         */
        private fun BlurBrushLayer.onStrokeStart(sliderState: SliderState3, slider: SliderScope) {
            // drawOverlay paints the centred dot while this flag is true; onStrokeEnd clears it.
            isDotVisible = true
            if (sliderState.selectedIndex == 1) {
                brushHelper.updateWidth(
                    computeStrokeWidth(
                        sliderState.currentValue,
                        paint.strokeWidth
                    )
                )
                BlurTracker.track(
                    sliderState.currentValue,
                    paint.strokeWidth,
                    brushHelper.featherWidth(),
                    brushHelper.maskFilter()
                )
            }
            view.invalidate()
        }

        /** 尺寸滑条回调：隐藏落点水滴。 */
        private fun BlurBrushLayer.onStrokeEnd(slider: SliderScope) {
            // Clears the dot flag and redraws, so the centred dot from onStrokeStart disappears.
            isDotVisible = false
            view.invalidate()
        }

        /** 获取笔触画笔。 */
        private fun getStrokePaint(layer: BlurBrushLayer): Paint = layer.paint

        /** 获取当前的笔触路径。 */
        private fun getStrokePath(layer: BlurBrushLayer) = layer.path

    }

    /** 当前遮罩模式：0 = 模糊，1 = 擦除。 */
    private var mode = 0

    /** 缓冲 Bitmap，销毁时回收。 */
    private var cachedBitmap: Bitmap? = null

    /** 模糊半径 */
    @IntRange(from = 0, to = 25)
    private var blurRadius = 0

    /** 绑定的滑条状态。 */
    private var maskState: SliderState3? = null

    /** 懒加载模糊遮罩滤镜，仅初始化一次。 */
    private val blurMaskFilterLazy = lazy { createBlurMaskFilter() }
    /**
     * The 40-pixel NORMAL blur gives the feathered edge of blur-mode strokes in drawPathOn and
     * applyBlurToMask.
     */
    private val blurMaskFilter: BlurMaskFilter by blurMaskFilterLazy

    /** 擦除画笔的羽化宽度与遮罩滤镜 */
    private val brushHelperLazy = lazy { createBrushHelper() }
    private val brushHelper: BlurFilterCache by brushHelperLazy

    /**
     * 将蒙版层绘制到 [target] 的位图上并返回结果。
     */
    override fun getResult(target: ImageWrapper, mask: ImageWrapper?): ImageWrapper? {
        // The result is null unless the mask argument is non-null, the layer has a mask bitmap and
        // the target is not empty. The mask argument is only checked for null.
        mask?: return  null
        val currentMask  = maskBitmap?: return null
        if (target.isEmpty()) return null

        val rect = Rect()
        val canvas = Canvas()
        target.getBounds(rect)

        val targetLayer : BitmapLayer
        // A BitmapLayer is drawn into in place, which mutates target's bitmap. Any other wrapper is
        // first rasterised into a new ARGB_8888 bitmap.
        if (target is BitmapLayer) {
            targetLayer = target
            canvas.setBitmap(targetLayer.bitmap)
        } else {
            val bitmap = Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            target.draw(canvas, paint)
            targetLayer = BitmapLayer(bitmap)
        }
        // With a null source rect, the whole mask is scaled into the target's bounds.
        currentMask.drawInRect(canvas, null, rect, paint)
        return targetLayer
    }


    /**
     * 以模糊后的路径为遮罩取出 [result] 的内容，再绘制到当前位图上。
     */
    fun applyBlurToMask() {
        // result is set by loadSafetyBitmapAsync. Until that has run, nothing is committed.
        val blurred = result?: return
        val bitmap = getOrCreateBitmap()?: return
        var bitmap1 = cachedBitmap
        if (bitmap1 == null) {
            // 生成可修改的副本
            bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }
        // 先在副本上绘制模糊路径
        val canvas = CanvasUtils2.obtainCanvas()
        bitmap1?.let { canvas.setBitmap(it) }

        // CLEAR ignores the colour and empties the scratch bitmap, so only this stroke ends up in
        // it.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)

        val matrix = transformMatrix
        val save = canvas.save()
        // transformMatrix maps path coordinates into bitmap coordinates.
        canvas.concat(matrix)
        try {
            // The mask filter must be cleared straight after drawPath, or later draws with the
            // shared paint would be blurred too.
            paint.maskFilter = blurMaskFilter
            canvas.drawPath(path, paint)
            paint.maskFilter = null
        } finally {
            canvas.restoreToCount(save)
        }

        // SRC_IN keeps blurred pixels only where the soft path has alpha, so the blur fades out
        // across the feathered edge.
        paint.xfermode = srcInMode
        blurred.draw(canvas, paint)
        paint.xfermode = null
        CanvasUtils2.recycleCanvas(canvas)

        val canvas1 = CanvasUtils2.obtainCanvas()
        // The scratch bitmap, which holds blurred pixels only inside the stroke, is then drawn
        // over the mask bitmap. This adds the new region to the earlier ones.
        canvas1.setBitmap(bitmap)

        bitmap1?.let {
            with(BitmapUtils) { it.drawAtOrigin(canvas1, paint) }
        }

        CanvasUtils2.recycleCanvas(canvas1)
        // The mask now has content, so the bound slider state is enabled.
        maskState?.enabled = true

    }


    fun drawEraseMask(){

        // If there is no mask bitmap yet, there is nothing to erase.
        val maskLayer = this.maskBitmap?: return
        val bitmap = maskLayer.bitmap?:return

        val canvas = CanvasUtils2.obtainCanvas()

        canvas.setBitmap(bitmap)

        // DST_OUT removes mask alpha wherever the stroke is drawn. The result is committed
        // straight into the mask bitmap.
        paint.xfermode = dstOutMode

        val matrix = transformMatrix
        val save = canvas.save()
        canvas.concat(matrix)
        try {
            val paint = this.paint

            val strokeWidth = paint.strokeWidth
            // The core width shrinks by the feather width on each side; for example, width 40 and
            // feather 5 give 30. The width and filter are restored afterwards because paint is
            // shared by every draw.
            paint.strokeWidth = strokeWidth - brushHelper.featherWidth() * 2

            paint.maskFilter = brushHelper.maskFilter()
            canvas.drawPath(
                getStrokePath(this@BlurBrushLayer),
                getStrokePaint(this@BlurBrushLayer)
            )
            paint.maskFilter = null
            paint.strokeWidth = strokeWidth
        } finally {
            canvas.restoreToCount(save)
        }
        paint.xfermode = null
        CanvasUtils2.recycleCanvas(canvas)
    }


    /**
     * 绘制底层（缓存层、模糊）。
     */
    fun drawUnderlay(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {

        // The base image and the committed mask are drawn first. The blurred preview of the live
        // stroke goes on top.
        wrapper?.draw(canvas, matrix)
        this.maskBitmap?.draw(canvas, matrix,  paint)

        val blurred = result ?: return
        val maskLayer = maskBitmap

        // Returns only when there is neither a mask nor a path. With a mask and an empty path, the
        // layer below draws nothing visible.
        if (maskLayer == null && path.isEmpty) {
            return
        }

        canvas.save()
        canvas.concat(matrix)

        // 在独立图层中绘制路径，再以 srcInMode 叠加模糊结果
        val layer = canvas.saveLayer(
            clipBounds.left.toFloat(),
            clipBounds.top.toFloat(),
            clipBounds.right.toFloat(),
            clipBounds.bottom.toFloat(),
            paint
        )
        canvas.clipRect(clipBounds)
        canvas.save()
        canvas.concat(transformMatrix)
        // The overridden drawPathOn adds blurMaskFilter and clips to the renderer's display rect.
        drawPathOn(canvas, path, paint)
        canvas.restore()
        paint.xfermode = srcInMode
        blurred.draw(canvas, paint)
        paint.xfermode = null
        canvas.restoreToCount(layer)
        canvas.restore()
    }

    /**
     * 绘制面层（基础图像、遮罩、擦除区域）。
     */
    fun drawMasked(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {

        // The erase preview needs both a mask and a path. Otherwise the mask is drawn unchanged.
        var shouldErase: Boolean =false
        if (this.maskBitmap != null && !path.isEmpty) {
           shouldErase = true
        }

        wrapper?.draw(canvas, matrix, paint)

        if (!shouldErase) {
            this.maskBitmap?.draw(canvas, matrix, paint)
            return
        }

        canvas.save()
        canvas.concat(matrix)

        // The mask is copied into its own layer, so DST_OUT cuts only the mask and leaves the base
        // image below it intact.
        val layer = canvas.saveLayer(
            clipBounds.left.toFloat(),
            clipBounds.top.toFloat(),
            clipBounds.right.toFloat(),
            clipBounds.bottom.toFloat(),
            paint
        )
        canvas.clipRect(clipBounds)

        this.maskBitmap?.draw(canvas, paint)

        canvas.concat(transformMatrix)
        paint.xfermode = dstOutMode

        val paint = this.paint
        val strokeWidth = paint.strokeWidth
        // The same narrower core and feather filter as in drawEraseMask are used, so the preview
        // matches what renderMask commits.
        paint.strokeWidth = strokeWidth - brushHelper.featherWidth() * 2
        paint.maskFilter = brushHelper.maskFilter()
        val j = view.renderer.displayRect()
        val save = if (!j.isEmpty) {
            val save = canvas.save()
            canvas.clipRect(j)
            save
        } else {
            // Int.MIN_VALUE marks that no clip save was made because the display rect is empty.
            Int.MIN_VALUE
        }
        // Calling super skips this class's override, so the feather filter is not replaced by
        // blurMaskFilter.
        super.drawPathOn(canvas, path, paint)
        if (save != Int.MIN_VALUE) {
            canvas.restoreToCount(save)
        }
        paint.maskFilter = null
        paint.strokeWidth = strokeWidth
        paint.xfermode = null
        canvas.restoreToCount(layer)
        canvas.restore()
    }


    /**
     * 按当前模式处理蒙版：模糊模式合成模糊区域，擦除模式擦除蒙版。
     */
    override suspend fun renderMask() {
        // The stroke is committed by the current mode: erase in mode 1, otherwise blur.
        if (mode != 0) {
            //当前模式为擦除时，直接处理蒙版；
            drawEraseMask()
        }else {
            //当前的模式为绘制时，合成模糊区域
            applyBlurToMask()
        }
    }


    /**
     * 计算画笔实际绘制宽度（基准宽度 × (100 - 当前值) / 100 × 0.4）。
     */
    fun computeStrokeWidth(currentValue: Float, defaultSize: Float): Float {
        // The width shrinks linearly as the value grows. For example, value 0 with size 40 gives
        // 16, and value 100 gives 0.
        return defaultSize * (100f - currentValue) / 100f * 0.4f
    }


    /** True while the history holds a stroke that can be undone, i.e. some region is blurred or erased. */
    fun hasEdits(): Boolean = painter.getEnabledState().value == true

    /**
     * 绑定到指定的 [SliderState3] 数据，启动画笔状态。
     */
    internal fun bindState(sliderState: SliderState3) {
        // maskState is set first, so later calls to onMaskChanged and applyBlurToMask can update
        // its enabled flag.
        maskState = sliderState
        // 初始化画笔状态：从共享状态恢复尺寸、强度、模式
        setBrushWidth(sliderState.defaultSize)
        setBlurRadiusFromProgress(sliderState.currentValue)
        mode = sliderState.selectedIndex
        resetTransform()

        // 注册滑条回调
        sliderState.strengthSlider.addDragEndListener { handleStrokeStart(sliderState, it) }
        sliderState.sizeSlider.addResetListener { onStrokeStart(sliderState, it) }
        sliderState.sizeSlider.addDragEndListener { onStrokeEnd(it) }
        sliderState.sizeSlider.addOnValueChangedListener { sl, value, fromUser -> onScaleChanged(sl, value, fromUser) }
        // The state's value-change callback selects the mode, so onModeChanged receives 0 or 1.
        sliderState.onValueChanged = { onModeChanged(sliderState, it) }

        view.invalidate()
    }

    /**
     * 将进度值取整并限制在模糊半径 [0,25] 内。
     */
    fun setBlurRadiusFromProgress(value: Float) {
        // For example, 12.6 gives 13, 30 is capped to 25 and -3 becomes 0.
        blurRadius = value.roundToInt().coerceIn(0, 25)
    }


    /**
     * 更新模糊半径。
     */
    fun updateBlurRadius(progress: Float, callback: (Boolean) -> Unit) {
        val radius = progress.roundToInt().coerceIn(0, 25)
        applyBlurRadius(radius, callback)
    }

    /**
     * 应用模糊半径；若与当前相同则跳过，否则更新半径并重新处理。
     */
    fun applyBlurRadius(@IntRange(from = 0, to = 25) radius: Int, callback: (Boolean) -> Unit) {
        // If the radius is unchanged, the callback gets false at once and no rebuild starts.
        if (radius == blurRadius) {
            // 半径未变化，无需重建
            callback.invoke(false)
            return
        }

        blurRadius = radius
        // The callback receives true only from createApplyProxy's completion block.
        createApplyProxy(true) {
            callback.invoke(true)
        }
    }


    //需要重写 drawPathOn 方法就是内部的路径 默认通过使用 blurMaskFilter 进行绘制。
    override fun drawPathOn(canvas: Canvas, path: Path, paint: Paint) {
        // The display rect limits the feathered blur, whose filter spreads 40 pixels past the
        // path, to the rendered image area.
        val j = view.renderer.displayRect()

        val save = if (!j.isEmpty) {
            val save = canvas.save()
            canvas.clipRect(j)
            save
        } else {
            Int.MIN_VALUE
        }

        // The filter is set only for this draw and then cleared, because every draw shares paint.
        paint.maskFilter = blurMaskFilter
        super.drawPathOn(canvas, path, paint)
        paint.maskFilter = null

        if (save != Int.MIN_VALUE) {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Runs block with the canvas clipped to the display rect when that rect is non-empty, then
     * restores the canvas.
     */
    private inline fun withClip(canvas: Canvas, block: (Canvas) -> Unit) {
        val j = view.renderer.displayRect()

        val save = if (!j.isEmpty) {
            val save = canvas.save()
            canvas.clipRect(j)
            save
        } else {
            Int.MIN_VALUE
        }

        block(canvas)

        if (save != Int.MIN_VALUE) {
            canvas.restoreToCount(save)
        }
    }


    private inline fun withMaskPaint(paint: Paint, block: () -> Unit) {

        val strokeWidth = paint.strokeWidth
        // The core is narrowed by the feather on both sides. For example, width 40 and feather 8
        // give 24; the width is restored after block.
        paint.strokeWidth = strokeWidth - brushHelper.featherWidth() * 2

        paint.maskFilter = brushHelper.maskFilter()
        block()
        paint.maskFilter = null

        paint.strokeWidth = strokeWidth
    }


    /**
     * 重写遮罩变化的回调，将 maskState 的可用状态同步为是否存在遮罩。
     */
    override fun onMaskChanged(newMask: BitmapLayer?) {
        super.onMaskChanged(newMask)
        // Enabled means a mask exists, and a null mask disables it.
        maskState?.enabled = newMask != null
    }

    /**
     * 判断触点 (x, y) 是否命中视图。
     */
    override fun hitTest(x: Float, y: Float): Boolean {
        // Hit testing is delegated to HitTester with the host view.
        return HitTester.hitTest(view, x, y)
    }

    /**
     * The base GPUImageFilter passes the image through unchanged.
     */
    override fun createFilter(): GPUImageFilter = GPUImageFilter()


    override suspend fun loadSafetyBitmapAsync() {
        val bitmap = sourceBitmap?: return

        // Radius 0 keeps an unblurred, mutable copy. Radii from 1 to 25 go to Toolkit.blur.
        val w = blurRadius
        if(w == 0){
            val config = bitmap.config
            // Bitmap.config can be null, so ARGB_8888 is used as the fallback.
            val bitmap1 = bitmap.copy(config ?: Bitmap.Config.ARGB_8888, true)
            result = ImageWrapper.fromBitmap(bitmap1)
        } else {
            val blur = Toolkit.blur(bitmap, w)
            result = ImageWrapper.Companion.fromBitmap(blur)
        }
        // Redraws so the preview uses the new result.
        view.invalidate()
    }


    /**
     * 按当前模式绘制底层或面层，再绘制落点水滴（[drawOverlay]）。
     */
    override fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        // Mode 0 previews the blurred stroke. Any other mode previews erasing.
        if (mode == 0) {
            drawUnderlay(canvas, matrix, wrapper)
        }else {
            drawMasked(canvas, matrix, wrapper)
        }
        drawOverlay(canvas)
    }


    /**
     * 绘制落点水滴（仅 [isDotVisible] 为 true 时绘制）。
     *
     * 水滴直径等于画笔宽度。
     */
    override fun drawOverlay(canvas: Canvas) {
        if (!isDotVisible) return
        // Fill is used only for the dot. The style goes back to STROKE because paths are drawn
        // with the same paint.
        paint.style = Paint.Style.FILL
        // The dot is centred in the view with a diameter equal to the stroke width. For example,
        // width 40 gives radius 20.
        canvas.drawCircle(
            view.width / 2f,
            view.height / 2f,
            paint.strokeWidth / 2f,
            paint
        )
        paint.style = Paint.Style.STROKE
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cached bitmap is recycled after the superclass teardown.
        cachedBitmap?.recycle()
    }
}
