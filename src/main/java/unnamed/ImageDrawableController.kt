/*
 * Holds one drawable, either a bitmap or a solid color, and keeps its bounds matched to a
 * rectangle worked out from the container size, an optional target size and the requested bounds.
 * The three state flows feed a combined flow that centers the content size inside the bounds with
 * a Matrix, reports the result to onBoundsChanged and passes it through animateRectFlow.
 * startCollecting rounds each emitted Rect to an IntRect, applies it to the drawable and calls
 * onInvalidate. Bounds only reach the drawable while startCollecting's job is running.
 * cancelCollect stops it.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.roundToIntRect
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.database.bean.BackgroundBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class ImageDrawableController(
    containerSize: IntSize = IntSize.Zero,
    bounds: Rect = Rect.Zero,
    targetSize: IntSize = IntSize.Zero,
    private val onBoundsChanged: (Rect) -> Unit = ::ignoreBounds,
    private val onInvalidate: () -> Unit,
) {

    // --- 核心状态定义 ---
    // 内部维护一个 drawable，作为实际绘制内容
    private var drawable: Drawable? = null
    /**
     * Null when not collecting. Tells startCollecting whether a collection is already running.
     */
    private var collectJob: kotlinx.coroutines.Job? = null

    // 当前组件的容器尺寸，用来计算图片如何适配（fit）到显示范围内
    private val sizeFlow = MutableStateFlow(containerSize)

    // 图片的目标显示范围（绘制边界）
    private val boundsFlow = MutableStateFlow(bounds)

    // 目标尺寸；与容器尺寸都非空时代替容器尺寸参与适配计算
    private val targetSizeFlow = MutableStateFlow(targetSize)

    // --- 缓存的变换参数 ---
    // 用于对 matrix 进行计算转换
    private val srcRect = RectF()
    /**
     * srcRect, dstRect and matrix are reused by the combined flow on every emission instead of
     * being allocated each time.
     */
    private val dstRect = RectF()
    private val matrix = Matrix()

    // --- boundsFlow 懒加载 ---
    private val boundsFlowLazy = lazy { createCombinedFlow(this) }

    // --- 图片加载相关 ---
    private val imageCacheLazy = lazy { createImageCache() }

    /**
     * Decoding runs on the IO dispatcher, capped at ImageSizeConfig.maxSize. If decoding returns
     * null, the method returns false and the current drawable stays as it is.
     */
    suspend fun loadImage(
        source: ImageSource,
    ): Boolean {
        val bitmap = withContext(Dispatchers.IO) {
            source.decode(ImageSizeConfig.maxSize)
        } ?: return false
        applyBitmap(bitmap)
        return true
    }

    /**
     * Returns true only when the size actually changed. The drawable picks up the new size only
     * through the combined flow.
     */
    fun updateTargetSize(size: IntSize): Boolean {
        val old = targetSizeFlow.value
        targetSizeFlow.value = size
        return old != size
    }


    // 缓存裁剪后的边界 Rect（用于绘图）
    private var drawBounds = IntRect.Zero

    /** 更新容器尺寸 */
    fun setContainerSize(size: IntSize) {
        sizeFlow.value = size
    }

    /** 取消对边界 Flow 的收集 */
    fun cancelCollect() {
        collectJob?.cancel()
        collectJob = null
    }

    /**
     * 开始订阅 boundsFlow 并更新 drawable bounds。
     * 会自动使用内部 combinedFlow（组合 sizeFlow 与 boundsFlow）。
     */
    fun startCollecting(scope: CoroutineScope) {
        // A second call while the job is active is ignored, so only one collector applies bounds.
        if (collectJob?.isActive == true) return
        collectJob = scope.launch {
            // 我们 collect 内部 boundsFlow（已经是组合后的 Rect）
            getBoundsFlow().map { it.roundToIntRect() }.distinctUntilChanged().collect { newRect ->
                applyDrawBounds(newRect)

            }
        }
    }

    /**
     * 将新的裁剪矩形应用到 Drawable 并触发重绘。
     *
     * @param newRect 新的整数矩形（左上角和右下角坐标）。
     */
    private fun applyDrawBounds(newRect: IntRect) {
        // 同步到缓存
        drawBounds = newRect
        // drawBounds is cached so that setDrawable can place a drawable swapped in later without
        // waiting for another emission.
        drawable?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
        notifyChanged()
    }

    /**
     * 绘制当前 drawable
     */
    fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }


    /**
     * Returns null when the drawable is a ColorDrawable or there is no drawable.
     */
    fun getBitmap(): Bitmap? {
        val d = drawable ?: return null
        return if (d is ScaledBitmapDrawable) d.bitmap else null
    }

    fun getColor3(): Color? {
        val d = drawable ?: return null
        return if (d is ColorDrawable) Color(d.color) else null
    }

    /**
     * Every call returns the same lazily built flow.
     */
    fun getBoundsFlow(): Flow<Rect> {
        return boundsFlowLazy.value
    }

    fun getImageCache(): CachedBitmapLoader {
        return imageCacheLazy.value
    }

    fun getTargetSize(): IntSize {
        return targetSizeFlow.value
    }

    fun notifyChanged() {
        onInvalidate()
    }

    /**
     * A size counts as empty when either dimension is zero or negative.
     */
    private fun isEmpty(v: IntSize): Boolean = v.width <= 0 || v.height <= 0

    /**
     * A null bitmap becomes a failure through requireNotNull. CancellationException is rethrown so
     * cancellation is not reported as a network failure. Any other failure shows a toast, returns
     * false and leaves the drawable unchanged.
     */
    suspend fun loadBackground(background: BackgroundBean): Boolean {

        // --- 通过缓存加载背景图 ---
        val r = kotlin.runCatching {
            // A background that yields no bitmap counts as a failed load.
            requireNotNull(getImageCache().loadBitmapWithCache(background))
        }
        (r.exceptionOrNull() as? CancellationException)?.let { throw it }

        if (r.isSuccess) {
            applyBitmap(r.getOrThrow())
        }

        if (r.exceptionOrNull() != null) {
            ToastUtils.showToast(com.ralbenex.commont.R.string.network_fail_retry)
        }
        return r.isSuccess
    }

    /**
     * Reusing an existing ScaledBitmapDrawable keeps its current bounds. A new drawable gets
     * drawBounds through setDrawable.
     */
    fun applyBitmap(bitmap: Bitmap) {
        when (val old = drawable) {
            // 当前已有 ScaledBitmapDrawable：直接复用
            is ScaledBitmapDrawable -> {
                old.bitmap = bitmap
                notifyChanged()
            }
            // 否则替换为新的 ScaledBitmapDrawable
            else -> setDrawable(ScaledBitmapDrawable(bitmap))
        }
    }


    fun applyColor(newColor: Color) {
        // --- Color.Unspecified 表示清除 drawable ---
        if (newColor == Color.Unspecified) {
            setDrawable(null)
            return
        }

        when (val old = drawable) {
            // 复用已有 ColorDrawable（若相同则无需 notifyChanged）
            is ColorDrawable -> {
                // Colors are compared as ARGB ints, so two Colors that convert to the same int
                // cause no redraw.
                if (old.color == newColor.toArgb()) return // 无变化，跳过无意义重绘
                old.color = newColor.toArgb()
                notifyChanged()
            }
            // 其他情况替换为新的 ColorDrawable
            else -> {
                setDrawable(ColorDrawable(newColor.toArgb()))
            }
        }
    }

    private fun setDrawable(drawable: Drawable?) {
        // Drawable equality here is reference equality, so passing the same instance does nothing.
        // Clearing to null still invalidates once.
        if (this.drawable == drawable) return

        this.drawable = drawable

        // --- 立即同步 bounds（确保 drawable 在容器坐标下定位） ---
        drawable?.setBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)

        notifyChanged()
    }

    fun updateBounds(bounds: Rect) {
        boundsFlow.value = bounds
    }


    private companion object {

        /**
         * Default onBoundsChanged callback; it ignores the rect.
         */
        private fun ignoreBounds(bounds: Rect) {}

        /**
         * Created on the first getImageCache call and uses the application context.
         */
        private fun createImageCache(): CachedBitmapLoader {
            return CachedBitmapLoader(AppUtils.getApplication())
        }

        /**
         * 创建组合 Flow。
         *
         * 先组合 `sizeFlow` 和 `targetSizeFlow` 得到内容尺寸，
         * 再按 `boundsFlow` 居中适配得到最终 Rect，并回调 onBoundsChanged。
         *
         * @return 返回组合后的 Flow<Rect>。
         */
        private fun ImageDrawableController.createCombinedFlow(ay: ImageDrawableController): Flow<Rect> {

            // --- 将内容尺寸居中适配到 bounds 内 ---
            val combinedCoreFlow = ay.sizeFlow.combine(ay.targetSizeFlow) { size, target ->
                if ((ay.isEmpty(size) || ay.isEmpty(target))) size else target
            }.combine(ay.boundsFlow) { size, bounds ->
                if (ay.isEmpty(size) || bounds.isEmpty) return@combine Rect.Zero

                // Worked example: content 200x100 and bounds (0,0,400,400). CENTER scaling uses
                // min(400/200, 400/100) = 2, giving 400x200, which is centered vertically to
                // (0,100,400,300). If the container is 1080x1920 and the target is 0x0, the
                // container size is used. A non-empty target replaces the container only when the
                // container is also non-empty.
                ay.srcRect.set(0f, 0f, size.width.toFloat(), size.height.toFloat())
                ay.dstRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom)

                ay.matrix.setRectToRect(ay.srcRect, ay.dstRect, Matrix.ScaleToFit.CENTER)
                // mapRect writes the fitted rectangle back into srcRect, which is then converted
                // to the Compose Rect.
                ay.matrix.mapRect(ay.srcRect)

                ay.srcRect.toComposeRect()
            }

            // onBoundsChanged receives the fitted rect before animateRectFlow runs, not the values
            // that animateRectFlow emits.
            return combinedCoreFlow.onEach { ay.onBoundsChanged(it) }.animateRectFlow()
        }
    }

}
