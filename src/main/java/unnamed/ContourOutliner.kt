/*
 * Traces the outline of a bitmap's opaque region with OpenCV and draws it as a stroked path,
 * tinted by a solid color or a bitmap shader. detectAsync checks the bitmap, stores its size in
 * state and runs detectContours on a background dispatcher. Detection fills state.path and then
 * calls updatePath, which shrinks the path about its center into path and matrix. drawWithImage,
 * drawBitmap and drawOutline paint from path and matrix, with OutlineState pushing color, shader,
 * blur and stroke width into the shared paint and resetting it afterwards. The detecting flag
 * lives in the companion object, so one detection runs at a time across all instances.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader

import androidx.annotation.ColorInt

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.imgproc.Imgproc

/**
 * 轮廓处理器
 *
 * ## 构建轮廓
 * 调用[detectAsync]来使用`OpenCV`对 [Bitmap] 进行边缘检测，
 * [draw] 用于绘制轮廓
 *
 * ## 数据携带
 * 数据通过 [state] 携带，其中包括 `ImageShader(Bitmap)` 和其他
 * 信息，详见 [OutlineState]
 */
open class ContourOutliner {

    /**
     * 边缘检测前对 alpha 通道进行 [Imgproc.medianBlur] 处理时使用的参数，
     * 仅在大于等于 `1` 的奇数时生效
     */
    var channelIndex: Int = 0

    /**
     * 是否隐藏 [Bitmap]
     *
     * - `true`: 隐藏 [Bitmap]
     * - `false`: 不隐藏[Bitmap]
     *
     * PS: 默认是 `true`
     */
    var bitmapHidden: Boolean = true

    /**
     * 是否填充模式: 通过 [fillMode] 状态切换绘制模式：
     * - `true`: 填充模式
     * - `false`: 描边模式
     *
     * PS: 默认是 `true`
     */
    var fillMode: Boolean = true

    /** 绘制时使用的透明度, 见 [OutlineState.alpha] */
    var alpha: Int
        get() = state.alpha
        set(value) {
            state.alpha = value
        }

    /** @see OutlineState.getColor */
    val color: Int get() = state.getColor()

    /** 是否已完成边缘检测 */
    val isDetected: Boolean get() = state.detected

    /** @see OutlineState.isEmpty5 */
    val isEmpty4: Boolean get() = state.isEmpty5()

    /**
     * 经 [matrix] 变换后用于绘制的轮廓 [Path]
     */
    @JvmSynthetic
    internal val path = Path().apply {
        // Even-odd filling makes nested contours, such as a hole inside a shape, cancel out when
        // the path is filled or erased.
        fillType = Path.FillType.EVEN_ODD
    }

    /**
     * 以中心缩放 [path] 的矩阵，由 [updatePath] 更新，
     * 绘制 [Bitmap] 时也使用此矩阵
     */
    @JvmSynthetic
    internal var matrix = Matrix()

    /**
     * 用于在描边模式时，向 `Layer` 添加一个擦除层
     *
     * @see PorterDuff.Mode.DST_OUT
     */
    val clearMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /**
     * 边缘检测后，将会通过此列表封装检测结果
     *
     * 每次检测前会清空，以备重用
     *
     * @see resetContours
     */
    @JvmSynthetic
    internal val contours: ArrayList<MatOfPoint> = ArrayList()

    /** 当前轮廓的状态 */
    @JvmSynthetic
    internal var state: OutlineState = OutlineState()
        private set

    /** 绘制所用的画笔 */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        // Stroke is the resting style; drawOutline switches to fill only for its erase pass and
        // then sets stroke again.
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    /** 二值化时使用的阈值 */
    var threshold: Double = 80.0

    /**
     * 自定义 Mode 的时候，可以重写此方法来修改 [Bitmap] 的最终绘制过程
     */
    open fun drawImage(canvas: Canvas, img: Bitmap, matrix: Matrix, paint: Paint) {
        // The alpha is written into the shared paint before drawing, so the image fades with the
        // same alpha value that is folded into the outline color.
        canvas.drawBitmap(img, matrix, paint.apply { setAlpha(this@ContourOutliner.alpha) })
        // Opaque alpha and no xfermode leave the paint ready for drawOutline, which runs right
        // after this in drawWithImage.
        paint.apply {
            setAlpha(255)
            xfermode = null
        }
    }

    /** 当前 [path] 相对于检测结果的缩放比例，由 [updatePath] 更新 */
    var fitScale: Float = 1f
        private set

    /** 是否启用软边：高斯模糊 */
    val isSoftEdge: Boolean get() = state.isSoftEdge()

    /** 轮廓半径 */
    val radius: Float get() = state.getRadius()

    /** 设置轮廓半径，改变时更新 [path] */
    fun withRadius(radius: Float): ContourOutliner {
        // Skipping an equal radius avoids rebuilding the path and dropping the cached blur filter.
        if (state.getRadius() == radius) return this
        state.setRadius(radius)
        // The inset in updatePath depends on the radius, so the scaled path must be rebuilt.
        updatePath()
        return this
    }

    /** 通过图片着色 */
    fun withImage(img: Bitmap?): ContourOutliner {
        state.setImage(img)
        return this
    }

    /** 通过实心颜色着色 */
    fun withColor(@ColorInt color: Int): ContourOutliner {
        // Paint.setColor takes its alpha from the color itself, so alpha is folded into the color
        // here; at full alpha no scaling is needed.
        if (alpha == 255) {
            state.setColor(color)
            return this
        }
        // 按当前透明度缩放颜色的 alpha
        val resultColor = (color shr 24 and 0xff).let { c ->
            val newAlpha = ((c * alpha) / 255f).roundToInt().coerceIn(0..255)
            // Example: a color with alpha 128 and alpha 128 gives 128*128/255 = 64.25, rounded to
            // 64, with the RGB parts kept.
            Color.argb(newAlpha, color shr 16 and 0xff, color shr 8 and 0xff, color and 0xff)
        }
        state.setColor(resultColor)
        return this
    }

    /** 启用柔和边界：启用高斯模糊 */
    fun withSoftEdge(showSoftEdge: Boolean): ContourOutliner {
        state.setSoftEdge(showSoftEdge)
        return this
    }

    /** 替换当前的 [state] */
    @JvmSynthetic
    internal fun copyFrom(bean: OutlineState) {
        state = bean
    }

    /** 重置 [state]、[path] 和 [fitScale] */
    fun reset11() {
        // A fresh state drops the detected path, size, color, image and radius; matrix is left
        // unchanged.
        state = OutlineState()
        path.reset()
        this.fitScale = 1f
    }

    // region: Kotlin

    /** 应该在 [detectAsync] 完成后再手动调用 [updatePath] 更新 [path] 和 [matrix]  */
    fun updatePath() {
        // Without a size or a detected path there is nothing to scale, so the drawn path is
        // cleared and the scale returns to 1.
        if (state.width == 0
            || state.height == 0
            || state.path.isEmpty) {
            path.reset(); this@ContourOutliner.fitScale = 1f
            return
        }
        // The path is shrunk so a stroke of width 2*radius fits inside the bitmap: the smaller
        // axis ratio keeps the aspect and leaves at least radius on each side for a path spanning
        // the full size. Example: 200x100 with radius 10 gives min(180/200, 80/100) = 0.8.
        val r = state.getRadius() * 2
        val scale = ((state.width - r) / state.width).coerceAtMost((state.height - r) / state.height)
        this@ContourOutliner.fitScale = scale
        // Scaling about the center keeps the shrunken path centered; drawImage uses the same
        // matrix, so image and outline stay aligned.
        matrix.setScale(scale, scale, state.width / 2F, state.height / 2F)
        // The detected path in state stays untouched; only the transformed copy in path is drawn.
        state.path.transform(matrix, path)
    }

    /**
     * [Bitmap] is not recycled and its config must be `ARGB_8888`
     */
    fun isValidBitmap(bitmap: Bitmap): Boolean {
        // detectContours reads the fourth channel as alpha, which an ARGB_8888 bitmap provides
        // after conversion.
        return when {
            bitmap.isRecycled
            || bitmap.width == 0
            || bitmap.height == 0 -> false
            else -> bitmap.config === Bitmap.Config.ARGB_8888
        }
    }

    /** 清空缓存数据 [contours] 并返回，以便重用 */
    internal fun resetContours() = contours.apply {
        // The same list is reused across detections, so it is cleared before findContours appends
        // to it.
        clear()
    }

    /**
     * 进行边缘检测，[detectAsync] 则异步检测
     *
     * @param openCVHasInit 作为第三个参数传给 [Utils.bitmapToMat]
     */
    fun detectContours(bitmap: Bitmap, openCVHasInit: Boolean = false): Boolean {
        val mat = Mat()

        Utils.bitmapToMat(bitmap, mat, openCVHasInit)
        val result = mutableListOf<Mat>()

        // Splitting yields one Mat per channel; the combined mat is no longer needed and is
        // released at once.
        Core.split(mat, result)
        // release
        mat.release()
        // Without a fourth channel there is no alpha to trace, so every split Mat is released and
        // false is returned before state is touched.
        if (result.size < 4) {
            for (index in result.indices) {
                result[index].release()
            }
            return false
        }

        val binary = result[3] // 第 4 个通道

        // channelIndex serves as the median blur kernel size, applied only for odd values of at
        // least 1; the blurred alpha goes into the first channel's Mat, so no new Mat is
        // allocated. Example: 5 blurs with a 5x5 kernel, while 0 or 4 skip blurring.
        val input = if (channelIndex >= 1 && channelIndex % 2 == 1) {
            val inputMat = result.first()
            Imgproc.medianBlur(binary, inputMat, channelIndex)
            inputMat
        } else binary

        // The second channel's Mat is reused as the binarized image that findContours reads.
        val outputMat = result[1]

        Imgproc.threshold(input, outputMat, threshold, 255.0, 0)
        val contours = resetContours()
        val hierarchy = Mat()
        // Contours are appended to the reused list; the hierarchy Mat is not read and is released
        // at the end.
        Imgproc.findContours(outputMat, contours, hierarchy, 3, 4)

        // Release the resources not use fully
        for (index in result.indices) {
            // All channel Mats can be released here, since the contour points are held in their
            // own MatOfPoint objects.
            result[index].release()
        }

        // The old path is cleared and detected is set even if no contour survives, so an empty
        // result still counts as detected.
        state.path.reset()
        state.detected = true

        for (contour in contours) {
            val points = contour.toArray()
            // Contours with fewer than three points cannot enclose an area and are skipped, though
            // their Mat is still released below.
            if (points.size >= 3) {
                var point = points[0]
                state.path.moveTo(point.x.toFloat(), point.y.toFloat())
                for (index in 1 until points.size) {
                    point = points[index]
                    this.state.path.lineTo(point.x.toFloat(), point.y.toFloat())
                }
                state.path.close()
            }
            contour.release()
        }

        // Clearing again keeps released MatOfPoint objects out of the list between detections.
        contours.clear()
        state.path.fillType = Path.FillType.EVEN_ODD
        // updatePath runs on the detection thread, writing the path and matrix that the draw
        // methods read.
        updatePath(); hierarchy.release()
        return true
    }

    /** 异步检测，并通过 [updatePath] 更新 [path] 和 [matrix] */
    suspend fun detectAsync(bitmap: Bitmap, openCVHasInit: Boolean = false): Boolean {
        // The companion flag rejects a call while another detection from any instance is running;
        // invalid bitmaps are rejected before the flag is set.
        if (!isValidBitmap(bitmap) || isDetecting) {
            return false
        }
        isDetecting = true
        // Size is stored before detection so updatePath can scale as soon as the path is traced.
        state.width = bitmap.width
        state.height = bitmap.height
        return try {
            // OpenCV work runs on the default dispatcher, and any throwable it raises is turned
            // into false.
            withContext(Dispatchers.Default) {
                try {
                    detectContours(bitmap, openCVHasInit)
                } catch (th: Throwable) {
                    false
                }
            }
        } finally {
            // The flag is cleared in finally so that a failure or cancellation does not block
            // later detections.
            isDetecting = false
        }
    }

    /** 绘制轮廓: [path], [matrix] */
    fun draw(canvas: Canvas) = drawWithImage(canvas, null)

    /** 绘制图片与轮廓 */
    fun drawWithImage(canvas: Canvas, img: Bitmap?) {
        // The image is drawn first so the outline lands on top; a null image or bitmapHidden skips
        // it.
        if (bitmapHidden.not() && img != null) drawImage(canvas, img, matrix, paint)
        drawOutline(canvas)
    }

    /** 仅绘制图片 */
    fun drawBitmap(canvas: Canvas, img: Bitmap?) {
        if (bitmapHidden.not() && img != null) drawImage(canvas, img, matrix, paint)
    }

    /** 仅绘制轮廓 */
    fun drawOutline(canvas: Canvas) {
        // Nothing is drawn without a color or image, with a radius of 0 or less, or before
        // updatePath has produced a path.
        if (state.isEmpty5() || path.isEmpty) return

        // region: Draw Outline
        val clip = !fillMode
        var layer = 0
        if (clip) {
            // In stroke mode the outline goes into an offscreen layer, so the erase pass below
            // removes only outline pixels and not what is already on the canvas.
            layer = canvas.saveLayer(0f, 0f, state.width.toFloat(), state.height.toFloat(), paint)
        }
        // The stroke, centered on the path, is 2*radius wide, or radius wide and blurred when soft
        // edges are on.
        state.applyToPaint(paint)
        canvas.drawPath(path, paint)
        state.resetPaint(paint)
        // endregion

        // region: 描边模式下擦除路径内部
        if (clip) {
            // Filling the path with DST_OUT erases the inner half of the stroke, leaving only the
            // part outside the shape; restoring the layer composites the result back.
            paint.xfermode = clearMode
            paint.style = Paint.Style.FILL
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.STROKE
            paint.xfermode = null
            canvas.restoreToCount(layer)
        }
        // endregion
    }

    companion object {
        /**
         * Shared by every instance, so one detection at a time runs across all outliners.
         */
        private var isDetecting: Boolean = false

        /** 空实现 */
        @JvmStatic
        fun noop() {}
    }

    /** 轮廓的状态 */
    class OutlineState {

        /** 绘制时使用的透明度 */
        var alpha: Int = 0xFF

        /** 检测得到的轮廓 [Path] */
        @JvmSynthetic internal val path = Path()

        /**
         * Set by detectContours even when no contour is found.
         */
        @JvmSynthetic internal var detected: Boolean = false

        /**
         * Bitmap size in pixels; it stays 0 until detectAsync records it, and while it is 0
         * updatePath clears the drawn path.
         */
        @JvmSynthetic internal var width: Int = 0
        @JvmSynthetic internal var height: Int = 0

        /**
         * Zero means no color; setColor and setImage keep color and image mutually exclusive.
         */
        @ColorInt private var color: Int = 0

        private var image: Bitmap? = null

        /** 是否启用柔和边界 */
        private var softEdge: Boolean = false
        /**
         * Shader and blur filter are created on first use and discarded by setImage and setRadius
         * respectively.
         */
        private var shader: BitmapShader? = null
        private var blurFilter: BlurMaskFilter? = null

        /**
         * 只有在改变时才会进行更新，如果 [softEdge]
         * 是 `true`，则将此半径的一半作用于模糊滤镜上
         *
         * @see blurFilter
         */
        private var radius: Float = 0F

        /** 标记当前对象是否失效 **/
        @JvmSynthetic internal var dirty: Boolean = true

        fun resetPaint(paint: Paint) {
            paint.shader = null
            paint.maskFilter = null
            paint.setAlpha(255)
        }

        /**
         * An image takes precedence over a color, and a zero color leaves the paint color
         * unchanged; paint alpha is not set here.
         */
        fun applyToPaint(paint: Paint) {
            this.image?.also { paint.shader = this.getShader(it) }
                ?: this.color.takeIf { c -> c != 0 }?.also { c -> paint.setColor(c) }
            // Example: radius 8 gives a 16px stroke, or with soft edges an 8px stroke blurred by
            // 4.
            if (softEdge) {
                paint.maskFilter = this.getBlurFilter()
                paint.strokeWidth = radius
            } else paint.strokeWidth = radius * 2
        }

        /** 拷贝一份 */
        fun copy(): OutlineState {
            // Shader and blur filter are not copied and are rebuilt lazily; setRadius marks the
            // copy dirty, so dirty is copied last to carry over the original flag.
            val new = OutlineState()
            new.alpha = alpha
            new.detected = detected
            new.width = width
            new.height = height
            new.color = color
            new.image = image
            new.softEdge = softEdge
            new.setRadius(radius)
            // Path.set copies the contour, so later changes to either state leave the other alone.
            new.path.set(path)
            new.dirty = dirty
            return new
        }

        /**
         * 没有设置时为 `0` (`Color.TRANSPARENT`)
         */
        @ColorInt fun getColor() = this.color

        /**
         * 用于着色的图片
         *
         * @see shader
         */
        fun getImage() = this.image

        fun getRadius() = this.radius
        fun isSoftEdge() = this.softEdge

        /** 按需创建模糊滤镜 */
        fun getBlurFilter(): BlurMaskFilter {
            // The filter is built once per radius and reused until setRadius clears it.
            return this.blurFilter ?: BlurMaskFilter(
                radius / 2F, BlurMaskFilter.Blur.NORMAL
            ).also { blurFilter = it }
        }

        /** 返回一个 [BitmapShader]，按需创建 */
        fun getShader(img: Bitmap): BitmapShader = this.shader
            ?: BitmapShader(img, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR).also { shader = it }

        /** 标记为无效 */
        fun markDirty() {
            dirty = true
        }

        /** 没有颜色和图片，或半径不大于 `0` 时返回 `true` */
        fun isEmpty5(): Boolean {
            // Evaluates as (no color and no image) or a radius of 0 or less.
            return color == 0 && image == null || radius <= 0F
        }

        /** 标记为可用 */
        fun clearDirty() {
            dirty = false
        }

        /** 手动释放图像所使用的资源，应该确保所有的操作都完成 */
        fun recycleImage() {
            // The bitmap is recycled and dropped, but the cached shader is kept.
            this.image?.recycle()
            image = null
        }

        /** 设置后 [image] 将会为 `null`, 并 [markDirty] */
        fun setColor(@ColorInt color: Int) {
            // Setting the same color does nothing and leaves dirty unchanged.
            if (color != this.color) {
                image = null  // 同一时间只能保留一个数据
                this.color = color
                markDirty()
            }
        }

        /**
         * [image] 设置后 [color] 将会为 [Color.TRANSPARENT], [markDirty]
         */
        fun setImage(image: Bitmap?) {
            // Passing null clears both image and color, which leaves the state empty for drawing.
            if (image != this.image) {
                shader = null // 同一时间只能保留一个数据
                color = 0
                this.image = image
                markDirty()
            }
        }

        /** 半径改变时重置 [blurFilter]，并 [markDirty] */
        fun setRadius(radius: Float) {
            if (this.radius == radius) return
            blurFilter = null // update filter, Gaussian Blur
            this.radius = radius
            markDirty()
        }

        /** 修改状态的同时，[markDirty] */
        fun setSoftEdge(showSoftEdge: Boolean) {
            if (this.softEdge != showSoftEdge) {
                this.softEdge = showSoftEdge
                this.markDirty()
            }
        }

        override fun toString(): String {
            return "OutlineBean(" +
                    "path=${path}, " +
                    "isDetected=$detected, " +
                    "color=$color, " +
                    "img=$image, " +
                    "showSoft=$softEdge, " +
                    "bitmapShader=$shader, " +
                    "blurFilter=$blurFilter, " +
                    " radius=$radius, invited=$dirty)"
        }
    }
}
