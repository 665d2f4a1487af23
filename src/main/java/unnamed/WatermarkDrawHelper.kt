/*
 * Draws a watermark image, with a smaller close icon centred on its top-left corner, in the
 * bottom-right of a preview canvas or a bitmap, and turns a quick tap on it into an unlock
 * attempt. Preview drawing and hit testing share one cached Matrix. drawWatermark fills it for the
 * current canvas size, and hitTestWatermark later reads it, so taps only line up after a draw.
 * Saved images go through the image loader instead: attachWatermark feeds an already fetched
 * result through a pass-through fetcher, and the transformation calls applyWatermark with a fresh
 * bitmap and a local matrix. The enabled flag gates drawing and touch handling, and is reset by
 * invalidatePreview or by a successful unlock.
 */
package unnamed

import coil3.SingletonImageLoader
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.asDrawable
import coil3.request.ErrorResult
import coil3.request.Options
import coil3.request.bitmapConfig
import coil3.request.transformations
import coil3.size.Precision
import coil3.size.Size
import coil3.transform.Transformation
import coil3.ImageLoader
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.withMatrix
import com.ralbenex.commont.R
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.hypot

private const val WATERMARK_TAG = "WatermarkDrawHelper"

/** 水印对应的解锁项类型 */
private const val WATERMARK_TYPE = 19

/**
 * 水印绘制与触摸处理 Helper。
 *
 * 未解锁时在画面右下角绘制水印，点击水印走解锁流程；
 * 保存图片时通过图片加载管线附加水印（[attachWatermark]）；
 * 预览直接把水印 Drawable 画到 Canvas（[drawWatermark] / [applyWatermark]）。
 */
class WatermarkDrawHelper(
    private val context: Context,
) {

    /** 是否需要绘制水印。init 时同步判断，只有未 VIP 才为 true */
    @PublishedApi
    internal var enabled = !VipManager.getInstance().isVip()

    val isWatermarkEnabled: Boolean
        get() = enabled

    /** 是否已通过点击水印走过解锁流程；为 true 时 [invalidatePreview] 会重新检查解锁状态 */
    @PublishedApi
    internal var previewShown = false

    /** 按下时的坐标与时间，用于判断抬起时是否为一次点击 */
    @PublishedApi
    internal var downX = 0f

    @PublishedApi
    internal var downY = 0f

    @PublishedApi
    internal var downTime = 0L

    /**
     * Loaded once, with bounds set to the intrinsic size at the origin, so the watermark's own
     * space runs from (0,0) to its intrinsic width and height; computeWatermarkMatrix maps that
     * space into the canvas.
     */
    private val watermarkDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.mipmap.icon_retouch_watermark)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    private val closeWatermark: Drawable? by lazy {
        val icon = ContextCompat.getDrawable(context, R.mipmap.icon_close_watermark) ?: return@lazy null
        // Without the watermark, the icon keeps whatever bounds the drawable came with.
        val watermark = watermarkDrawable ?: return@lazy icon
        // Integer math: an 80-pixel-high watermark gives 80*14/40 = 28, so the icon spans -14 to
        // 14 around the watermark's top-left corner, which is (0,0).
        val iconSize = watermark.bounds.height() * 14 / 40
        val cx = watermark.bounds.left
        val cy = watermark.bounds.top
        icon.setBounds(
            cx - iconSize / 2, cy - iconSize / 2,
            cx + iconSize / 2, cy + iconSize / 2,
        )
        icon
    }

    // 缓存，复用对象避免每次绘制新对象
    private val matrix = Matrix()
    /**
     * Used only when applyWatermark stretches a source bitmap; the filter flag smooths that
     * scaling.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Lazy, so one transformation is built per helper and shared by attachWatermark and create().
     */
    private val transformer by lazy { WatermarkTransformer(this) }

    /** The transformation that draws the watermark onto a loaded image (for free users' results). */
    fun create(): Transformation = transformer
    private val sourceFactory by lazy { WatermarkSource.WatermarkSourceFactory() }

    /**
     * cachedW/cachedH 记录上次计算所用的画布尺寸，不变则直接复用 matrix
     */
    private var cachedW = 0
    /**
     * Both start at 0 while matrix starts as identity, so hit tests before the first preview draw
     * use the unscaled watermark bounds.
     */
    private var cachedH = 0

    /**
     * 根据 VIP 与解锁状态刷新是否绘制水印。
     */
    fun invalidatePreview() {
        // A VIP user never gets the watermark. A non-VIP user who has not tapped it always does.
        // After a tap, show stays false unless the no-argument check returns true, and then the
        // check called with false decides.
        val vip = VipManager.getInstance().isVip()
        var show = false
        if (!vip) {
            if (previewShown) {
                if (!UnlockHelper.checkUnlockByTypeNoActivity(WATERMARK_TYPE)) {
                    Logs.i(WATERMARK_TAG, "invalidatePreview false")
                } else {
                    Logger3.info(WATERMARK_TAG, "invalidatePreview true")
                    show = UnlockHelper.checkUnlockByTypeNoActivity(WATERMARK_TYPE, false)
                }
            } else {
                show = true
            }
        }
        enabled = show
        Logger3.info(WATERMARK_TAG, "invalidatePreview", show)
    }

    /**
     * 判断点击坐标是否落在水印区域（含 close 图标），无水印时直接返回 true。
     */
    @PublishedApi
    internal fun hitTestWatermark(viewMatrix: Matrix, tx: Float, ty: Float): Boolean {
        // With the watermark off, every tap counts as a hit.
        if (!enabled) return true
        // Inverting the view matrix turns the touch point from view coordinates into canvas
        // coordinates, the space the watermark matrix maps into. Each drawable's bounds are then
        // mapped forward and tested, the close icon first.
        val invMatrix = Matrix().also { viewMatrix.invert(it) }
        val pt = floatArrayOf(tx, ty)
        invMatrix.mapPoints(pt)
        val cx = pt[0]
        val cy = pt[1]
        val temp = RectF()
        // Uses the transform computeWatermarkMatrix produced for the last preview draw.
        var tmpMatrix = matrix
        return hitTestDrawable(closeWatermark, cx, cy, temp, tmpMatrix) ||
               hitTestDrawable(watermarkDrawable, cx, cy, temp, tmpMatrix)
    }

    /**
     * 处理预览上的触摸：按下时记录位置与时间，抬起时若为短时、短距离的点击且命中水印，则走解锁流程。
     *
     * @param viewMatrix 当前预览的视图矩阵
     * @param invalidate 解锁后刷新视图
     */
    inline fun handleTouch(event: MotionEvent, viewMatrix: Matrix, noinline invalidate: () -> Unit) {
        // The fields written here are @PublishedApi internal because a public inline function may
        // only touch public or @PublishedApi members.
        if (!enabled) return
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                val now = System.currentTimeMillis()
                // Example: a press at (100,100) and a release at (112,116) give hypot(12,16) = 20,
                // which is not below 20, so it is not a tap.
                val distance = hypot(x - downX, y - downY)
                // 点击判定：时长小于 200ms 且移动距离小于 20px
                if (now - downTime < 200L && distance < 20f && hitTestWatermark(viewMatrix, x, y)) {
                    // Other actions such as move or cancel are ignored, and the down fields keep
                    // the last press.
                    runIfUnlocked(invalidate)
                }
            }
        }
    }

    /**
     * 已解锁或解锁成功后，在主线程关闭水印并调用 [invalidate] 刷新。
     */
    @OptIn(DelicateCoroutinesApi::class)
    @PublishedApi
    internal fun runIfUnlocked(invalidate: () -> Unit) {
        // Unconfined with UNDISPATCHED runs the body at once on the caller's thread up to its
        // first suspension. Because of the short-circuit ||, the suspend check runs only when the
        // first check returns true.
        GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            val counted = !UnlockHelper.checkUnlockByTypeNoActivity(WATERMARK_TYPE)
                || !UnlockHelper.checkUnlockSuspend(WATERMARK_TYPE, null)
            if (counted) {
                // The switch to Main makes the flag changes and invalidate run on the UI thread.
                withContext(Dispatchers.Main) {
                    enabled = false
                    previewShown = true
                    invalidate()
                }
            }
        }
    }

    /**
     * 判断点击坐标是否命中单个 Drawable 的 hit area。
     * [temp] 为调用方提供的临时 RectF，[matrix] 为水印的变换矩阵。
     */
    private fun hitTestDrawable(
        drawable: Drawable?,
        cx: Float,
        cy: Float,
        temp: RectF,
        matrix: Matrix
    ): Boolean {
        val d = drawable ?: return false
        temp.set(d.bounds)
        // mapRect gives the axis-aligned box of the mapped bounds in canvas space.
        matrix.mapRect(temp)
        return temp.contains(cx, cy)
    }

    /**
     * 计算把水印映射到右下角显示区域的矩阵。
     * 缓存：画布尺寸不变时直接复用 matrix 对象，避免每帧创建新 Matrix 产生 GC
     */
    private fun computeWatermarkMatrix(
        canvasW: Int,
        canvasH: Int,
        intrinsicW: Int,
        intrinsicH: Int
    ): Matrix {
        // The cache key is only the canvas size; the intrinsic size comes from the single cached
        // drawable.
        if (cachedW == canvasW && cachedH == canvasH) return matrix
        val rect = computeWatermarkRect(canvasW, canvasH, intrinsicW, intrinsicH)
        cachedW = canvasW
        cachedH = canvasH
        // FILL maps the intrinsic rectangle exactly onto the target rectangle, scaling x and y
        // independently.
        matrix.setRectToRect(
            RectF(0f, 0f, intrinsicW.toFloat(), intrinsicH.toFloat()),
            rect,
            Matrix.ScaleToFit.FILL
        )
        return matrix
    }

    /**
     * 计算右下角水印显示区域（基于画布尺寸，宽为画布宽的 1/4）
     */
    private fun computeWatermarkRect(
        canvasW: Int, canvasH: Int,
        intrinsicW: Int, intrinsicH: Int
    ): RectF {
        val shortEdge = minOf(canvasW, canvasH)
        // The margin is 6dp, but at most a tenth of the shorter side.
        val margin = SizeUtils.dp2px(6f).coerceAtMost(shortEdge / 10)
        val maxW = minOf(canvasW / 4, canvasW - margin * 2)
        val maxH = minOf(canvasH / 4, canvasH - margin * 2)
        // 宽度为画布 1/4，高度按原始宽高比等比缩放
        val targetW = canvasW / 4
        // Integer math: a 1080-wide canvas with a 200x80 drawable gives targetW 270 and targetH
        // 270*80/200 = 108. intrinsicW must be nonzero.
        val targetH = targetW * intrinsicH / intrinsicW
        // 再限制在最大尺寸内
        val size = SizeUtils.fitSize(targetW, targetH, maxW, maxH)
        // Anchors the fitted size to the bottom-right, leaving margin to the right and below.
        val left = canvasW - size.width - margin
        val top = canvasH - size.height - margin
        return RectF(left.toFloat(), top.toFloat(), (left + size.width).toFloat(), (top + size.height).toFloat())
    }

    /**
     * 未启用时不画；否则先画水印，再画关闭图标
     */
    fun drawWatermark(
        canvas: Canvas,
        canvasW: Int,
        canvasH: Int,
    ) {
        if (!enabled) return
        // Both drawables are drawn under the same matrix, so the close icon stays on the
        // watermark's corner at any scale.
        drawWithTransform(canvas, canvasW, canvasH) { c, d ->
            d.draw(c)
            closeWatermark?.draw(c)
        }
    }

    /**
     * 以缓存的 watermarkDrawable 为模板，配合 computeWatermarkMatrix 和 Canvas 应用变换。
     * 供 [drawWatermark] 使用。
     *
     * @param drawFn 在变换后的 Canvas 上执行的绘制回调，默认 Drawable.draw(canvas)
     */
    private fun drawWithTransform(
        canvas: Canvas,
        canvasW: Int, canvasH: Int,
        drawFn: (Canvas, Drawable) -> Unit = { c, d -> d.draw(c) }
    ) {
        val watermark = watermarkDrawable ?: return
        // Skips only when both sizes are non-positive.
        if (canvasW <= 0 && canvasH <= 0) return
        // The bounds size equals the intrinsic size set when the drawable was loaded.
        val tmpMatrix = computeWatermarkMatrix(canvasW, canvasH, watermark.bounds.width(), watermark.bounds.height())
        canvas.withMatrix(tmpMatrix) {
            drawFn(this, watermark)
        }
    }

    /**
     * 应用水印到 bitmap，返回带水印的 bitmap（不含关闭图标）。
     *
     * @param srcBitmap 用于采样的原始内容（画到 result 上）
     * @param result 输出 bitmap，若尺寸与 srcBitmap 不一致，srcBitmap 会被缩放填充；不可写时在其可写副本上绘制并返回副本
     */
    fun applyWatermark(srcBitmap: Bitmap, result: Bitmap = srcBitmap): Bitmap {
        if (watermarkDrawable == null) {
            error("watermarkDrawable is null")
        }
        // An immutable bitmap cannot back a Canvas, so a mutable ARGB_8888 copy is drawn on and
        // returned; callers must use the return value.
        val output = if (result.isMutable) {
            result
        } else {
            result.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(output)
        // 先画原图
        if (srcBitmap !== result) {
            canvas.drawBitmap(srcBitmap, null, RectUtils.INSTANCE.bitmapBounds(result), paint)
        }
        // 再画水印（使用局部矩阵，不改动预览共用的 matrix 缓存）
        val watermark = watermarkDrawable
        if (watermark != null && (result.width > 0 || result.height > 0)) {
            val localMatrix = Matrix()
            localMatrix.setRectToRect(
                RectF(0f, 0f, watermark.bounds.width().toFloat(), watermark.bounds.height().toFloat()),
                computeWatermarkRect(result.width, result.height, watermark.bounds.width(), watermark.bounds.height()),
                Matrix.ScaleToFit.FILL
            )
            canvas.withMatrix(localMatrix) {
                watermark.draw(this)
            }
        }
        return output
    }

    /**
     * 以图片加载管线附加水印：数据源直接返回 [fetchResult]，由 [transformer] 画上水印，返回 Drawable。
     */
    suspend fun attachWatermark(fetchResult: FetchResult): Drawable {
        // Fails with an error instead of returning an image without the watermark; enabled is not
        // checked here.
        if (watermarkDrawable == null) {
            error("watermarkDrawable is null")
        }
        val loader = SingletonImageLoader.get(context)
        // The fetcher factory is registered for FetchResult data, so the given result is handed
        // straight back as if freshly fetched and then decoded. EXACT precision and ARGB_8888 are
        // requested for that decode before the transformation runs.
        val request = ImageRequest.Builder(context)
            .precision(Precision.EXACT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .fetcherFactory(sourceFactory, FetchResult::class)
            .transformations(transformer)
            .data(fetchResult)
            .build()
        var result = loader.execute(request)
        // Any non-success result ends in IllegalStateException. When the result is an ErrorResult,
        // its throwable becomes the cause.
        if (result !is SuccessResult) {
            throw IllegalStateException("attachWatermark failed", (result as? ErrorResult)?.throwable)
        }
        return result.image.asDrawable(context.resources)
    }

    // ========== Transformer / Source：构造水印管线 ==========

    /** 水印变换器：新建同尺寸 ARGB_8888 位图，画入原图与水印 */
    private class WatermarkTransformer(
        private val helper: WatermarkDrawHelper,
    ) : Transformation() {
        override val cacheKey = "WatermarkTransformer"

        override suspend fun transform(input: Bitmap, size: Size): Bitmap {
            // A newly created bitmap is mutable, so applyWatermark draws the input 1:1 onto it and
            // returns it without copying, leaving the input untouched.
            val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
            return helper.applyWatermark(input, output)
        }
    }

    /** 数据源：直接返回传入的 [FetchResult] */
    private class WatermarkSource(
        private val fetchResult: FetchResult,
    ) : Fetcher {
        /**
         * Performs no I/O and returns the result it was built with.
         */
        override suspend fun fetch(): FetchResult = fetchResult

        class WatermarkSourceFactory : Fetcher.Factory<FetchResult> {
            override fun create(
                data: FetchResult,
                options: Options,
                imageLoader: ImageLoader,
            ): Fetcher = WatermarkSource(data)
        }
    }
}
