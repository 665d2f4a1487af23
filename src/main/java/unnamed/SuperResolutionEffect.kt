/*
 * Runs a wrapped effect on a bitmap, then enlarges and sharpens only the changed area. render gets
 * the effect's output and a region mask, and composeRegions finds the mask's opaque bounds. It
 * paints both crops into one bitmap capped by maxSize, which goes through ImgProc.superResolve.
 * drawOverlay then stretches the result back over a copy of the source at those bounds. Companion
 * state lets one render run at a time across all instances.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import com.ralbenex.imagehelper.ImageHelperKit
import com.ralbenex.imgproc.ImgProc
import kotlin.math.roundToInt

/**
 * 超分辨率效果,先进行背景图像的超分辨率，将放大的图像蒙版与原图区合并，再输出结果
 */
internal class SuperResolutionEffect(val effect: EffectProcessor): EffectProcessor(effect.context) {

    /**
     * These fields are shared by every instance, so the single-run guard and the mask switch apply
     * to all of them.
     */
    companion object {
        @Volatile
        var running2 = false

        const val DEBUG = false

        // 为 true 时生成蒙版并传给超分辨率
        var keepOriginal = false
    }


    override fun setup() {

    }

    /**
     * Returns null when another render is already running, or when the wrapped effect or the
     * super-resolution step gives null.
     */
    override suspend fun render(
        bitmap: Bitmap,
        regionParams: PathSegmentList
    ): Bitmap? {

        // Test-and-set under the companion's lock, so two callers cannot both see running2 as
        // false and both go on.
        val alreadyRunning = synchronized(SuperResolutionEffect) {
            if (running2) true else { running2 = true; false }
        }
        if (alreadyRunning) {
            ErrorLogger.log("SuperResolutionEraseEffect is running")
            return null
        }

        // Only the caller that set the flag clears it in finally, because the early return above
        // sits outside this try.
        try {
            TimingLogger.startTiming("超分辨率开始", effect)
            // 执行操作
            val displayBitmap = effect.coroutineProcess(bitmap, regionParams)
            TimingLogger.logStep("获取要超分辨率的擦除结果", displayBitmap)
            if (displayBitmap == null) {
                return null
            }

            // 获取擦除区域蒙版
            val clearRegion = context.renderMask(bitmap, false, regionParams)

            // 计算裁切区
             val (range, sizedBitmap, maskBitmap) =
                 composeRegions(
                 bitmap, displayBitmap, clearRegion)

            TimingLogger.logStep("获取超分辨率输入", range, sizedBitmap)

            if (DEBUG) {
                ToastUtils.show("超分辨率输入Size:${sizedBitmap.width}x${sizedBitmap.height},maxSize:${maxSize}")
            }

            if (DEBUG) {
                ImageUtils.previewBitmap(sizedBitmap, "超分辨率输入").await()
            }

            val lastBitmap = ImgProc.superResolve(sizedBitmap, 2, maskBitmap)

            if (DEBUG) {
                ImageUtils.previewBitmap(lastBitmap, "超分辨率结果").await()
            }

            TimingLogger.logStep("超分辨率结果", lastBitmap)

            // 释放资源
            sizedBitmap.recycle()
            // composeRegions may hand back clearRegion itself as the mask when no crop or scale
            // was needed, so only a separate copy is recycled.
            if (maskBitmap !== clearRegion) {
                maskBitmap?.recycle()
            }

            // 混合超分辨率结果与原组
            if (lastBitmap == null) {
                return null
            }

            // range is in source-bitmap coordinates, so the enlarged output is scaled back down to
            // exactly the erased area.
            val bitmap = drawOverlay(bitmap, lastBitmap, range)

            TimingLogger.logStep("混合超分辨率结果", bitmap)

            if (DEBUG) {
                ToastUtils.show("超分辨率结果Size:${bitmap.width}x${bitmap.height},耗时：${TimingLogger.elapsedSinceStart()}")
            }

            return bitmap

        } finally {
            running2 = false
        }
    }

    /**
     * -1 marks "not yet computed"; once computed the value is 600 or 800.
     */
    private var cachedMaxSize: Int = -1
    private val maxSize: Int get() {
        if (cachedMaxSize == -1) {
            val totalMemory = MemoryInfo.totalMemory()
            // A null reading falls to 600. For example, 8000 gives 800 and 7000 gives 600.
            val maxSize = if (totalMemory != null && totalMemory > 7000) {
                800
            } else {
                600
            }
            cachedMaxSize = maxSize
            return maxSize
        } else {
            return cachedMaxSize
        }
    }

    override fun toString(): String {
        return "超分辨率效果（$effect）"
    }

    // 将 originalWidth x originalHeight 坐标系下的矩形按宽度比例映射到 bitmap 的坐标系
    fun scaleRect(
        bitmap: Bitmap,
        originalWidth: Int,
        originalHeight: Int,
        rect: Rect,
    ): Rect {
        // Only the width ratio is used, for both axes. Example: a 2000-wide bitmap and
        // originalWidth 1000 give factor 2, so (10,20,110,220) becomes (20,40,220,440), with right
        // and bottom clamped to the bitmap.
        if (bitmap.width == originalWidth && bitmap.height == originalHeight) {
            return rect
        }

        // 计算缩放比例
        val scaleFactor = bitmap.width.toFloat() / originalWidth

        // 使用缩放比例调整矩形坐标和尺寸
        val scaledLeft = (rect.left * scaleFactor).roundToInt().coerceAtLeast(0)
        val scaledTop = (rect.top * scaleFactor).roundToInt().coerceAtLeast(0)
        val scaledRight = (rect.right * scaleFactor).roundToInt().coerceAtMost(bitmap.width)
        val scaledBottom = (rect.bottom * scaleFactor).roundToInt().coerceAtMost(bitmap.height)

        return Rect(scaledLeft, scaledTop, scaledRight, scaledBottom)
    }

    // 获取背景区域，并根据maxSize对背景区域进行缩放
    fun composeRegions(
        srcBitmap: Bitmap,
        displayBitmap: Bitmap,
        clearBitmap: Bitmap
    ): Triple<Rect, Bitmap, Bitmap?> {


        // 找到被擦除的有效区域
        val eraseRegion = detectOpaqueArea(clearBitmap)
        // If nothing opaque is found, the whole mask is used; for example, a 1000x800 mask gives
        // (0,0,1000,800).
        if (eraseRegion.isEmpty) { // 有效区域需要同时满足宽和高都大于0
            ErrorLogger.log("getSuperResolutionRange error")
            eraseRegion.set(0, 0, clearBitmap.width, clearBitmap.height)
        }

        val maxSize = this.maxSize

        // 按 maxSize 进行约束，计算背景区域
        val size = DensityUtils2.SizeUtils.fitSize(eraseRegion.width(), eraseRegion.height(), maxSize, maxSize)
        // The crop bitmap takes the size fitSize computes from the region and a maxSize-by-maxSize
        // bound. Both crops below are stretched to fill it.
        val sizedBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)

        // 合并区域
        val clearSrcRect = scaleRect(
            srcBitmap,
            clearBitmap.width,
            clearBitmap.height, eraseRegion
        )
        // The same mask-space region is mapped separately into the source and into the effect
        // output, since either may differ in size from the mask.
        val clearRect = scaleRect(displayBitmap, clearBitmap.width, clearBitmap.height, eraseRegion)
        val destRect = Rect(0, 0, sizedBitmap.width, sizedBitmap.height)

        // 获取canvas
        val canvas = CanvasPool.obtainCanvas()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.setBitmap(sizedBitmap)
        // The source is drawn first and the effect output over it, so transparent pixels in the
        // output show the original beneath.
        canvas.drawBitmap(srcBitmap, clearSrcRect, destRect, paint)
        canvas.drawBitmap(displayBitmap, clearRect, destRect, paint)

        // 归还canvas
        CanvasPool.recycleCanvas(canvas)

        // 获取蒙版
        val keepOrigin = SuperResolutionEffect.keepOriginal
        // Without keepOriginal no mask is made, and the super-resolution call receives null.
        var maskedBitmap = if (keepOrigin) {
            // The mask is cropped to eraseRegion and scaled to sizedBitmap's size so it lines up with its content.
            val croppedMask = if (clearBitmap.width != eraseRegion.width() || clearBitmap.height != eraseRegion.height()) {
                Bitmap.createBitmap(
                    clearBitmap,
                    eraseRegion.left,
                    eraseRegion.top,
                    eraseRegion.width(),
                    eraseRegion.height()
                )
            } else {
                clearBitmap
            }
            if (croppedMask.width != size.width || croppedMask.height != size.height) {
                Bitmap.createScaledBitmap(croppedMask, size.width, size.height, true).also {
                    // The intermediate crop is recycled once it is scaled, but the caller's
                    // clearBitmap never is.
                    if (croppedMask !== clearBitmap) croppedMask.recycle()
                }
            } else {
                croppedMask
            }
        } else {
            null
        }

        return Triple(clearSrcRect, sizedBitmap, maskedBitmap)
    }

    fun detectOpaqueArea(clearBitmap: Bitmap): Rect {

        val resultRect = Rect()

        // Fills resultRect in place and reports success. The two detect methods differ only in the
        // final argument.
        val result = ImageHelperKit.INSTANCE.detectNonTransparentBounds(clearBitmap, resultRect, 0)
        if (result) {
            return resultRect
        }

        ErrorLogger.log("detectNonTransparentAreas error")
        // The rect is left empty, which composeRegions reports.
        return resultRect
    }

    fun detectOpaqueAreaLegacy(clearBitmap: Bitmap) : Rect {
        val resultRect = Rect()
        val result = ImageHelperKit.INSTANCE.detectNonTransparentBounds(clearBitmap, resultRect, 1)
        if (result) {
            return resultRect
        }

        ErrorLogger.log("detectNonTransparentAreas error")
        // The rect is left empty, which composeRegions reports.
        return resultRect
    }

    /**
     * Draws on a mutable copy, so srcBitmap is left untouched. clearBitmap is recycled here, so
     * callers must not use it afterwards.
     */
    fun drawOverlay(srcBitmap: Bitmap, clearBitmap: Bitmap, range: Rect): Bitmap {

        // 复制原图
        val background = srcBitmap.copy(srcBitmap.config ?: Bitmap.Config.ARGB_8888, true)

        val canvas = CanvasPool.obtainCanvas()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // 绘制超分辨率结果
        canvas.setBitmap(background)
        canvas.drawBitmap(clearBitmap, null, range, paint)
        // 归还canvas

        CanvasPool.recycleCanvas(canvas)

        clearBitmap.recycle()

        return background
    }
}
