/*
 * Decodes, transforms, encodes and previews Android bitmaps. Decoding by URI or path runs through
 * decodeDescriptor. It first reads only the bounds and picks an inSampleSize, from calcSampleSize
 * or from calcInSampleStep. It then decodes through decodeDescriptorRetry, which doubles the
 * sample size after an OutOfMemoryError. Last, it reads the EXIF orientation and redraws the
 * result with rotateAndScale. The input's descriptor is opened once for each of these three reads,
 * so the MediaInput must be readable more than once. The remaining helpers convert between Bitmap,
 * Drawable, View, byte arrays and files, or build the checkerboard paint used as a preview
 * background.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ralbenex.codeutils.AppUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.buffer
import okio.sink

object ImageUtils {

    /**
     * 棋盘格背景
     */
    class PlaceholderDrawable : Drawable() {
        /**
         * Shader-backed checkerboard paint with 10 dp squares, in light and dark grey; alpha and
         * colour filter changes go to this paint.
         */
        private val paint: Paint

        init {
            // The application base context is used only to convert 10 dp to pixels, so the
            // drawable needs no caller context.
            val context = AppUtils.application.baseContext
            paint = createPlaceholderPaint(
                DensityUtils2.dp2px(context, 10f),
                Color.parseColor("#E5E5E5"),
                Color.parseColor("#A8A8A8")
            )
        }

        override fun draw(canvas: Canvas) {
            // Fills the whole bounds with the tiling shader. The shader works in canvas
            // coordinates, so the pattern lines up with the canvas origin rather than with the
            // bounds' corner.
            canvas.drawRect(bounds, paint)
        }

        override fun setAlpha(alpha: Int) {
            val paint = paint
            paint.alpha = alpha;
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            val paint = paint
            paint.colorFilter = colorFilter;
        }

        @Deprecated(
            "Deprecated in Java",
            ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat")
        )
        /**
         * Reports TRANSLUCENT whatever the alpha, since the paint's alpha and colour filter can
         * make the pattern see-through.
         */
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }


    /**
     * 从uri解析图像
     */
    @JvmStatic
    @JvmOverloads
    fun decodeUriFull(
        uri: Uri?,
        maxSide: Int = Int.MIN_VALUE,
        minSide: Int = Int.MIN_VALUE,
        inMutable: Boolean = true
    ): Bitmap? {

        // maxSide and minSide default to Int.MIN_VALUE. A maxSide at or below zero selects the
        // calcSampleSize heuristic and skips the final scaling. A minSide that low never makes the
        // OOM retry rethrow.
        if (uri == null) return null
        return decodeDescriptor(Media.UriTarget(uri), maxSide, minSide, inMutable)
    }

    /**
     * 从路径解析图像
     */
    @JvmStatic
    @JvmOverloads
    fun decodePathFull(
        path: String?,
        maxSide: Int = Int.MIN_VALUE,
        minSide: Int = 0,
        inMutable: Boolean = true
    ): Bitmap? {
        // A minSide of 0 here also never stops the OOM retry, because the bounds pass has already
        // rejected sizes at or below zero.
        if (path == null) return null
        return decodeDescriptor(Media.FileTarget(path), maxSide, minSide, inMutable)
    }


    /**
     * 获取bitmap
     */
    fun decodeDescriptor(
        input: Media.MediaInput,
        maxSide: Int,
        minSide: Int,
        inMutable: Boolean,
    ): Bitmap? {

        try {
            val fileDescriptor = input.getFileDescriptor("r") ?: return null
            val opt = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inSampleSize = 1
            }
            // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth
            // and outHeight. The descriptor is closed right after.
            fileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, opt) }

            val outWidth = opt.outWidth
            val outHeight = opt.outHeight
            // The size stays at or below zero when the data is not a decodable image; that case
            // returns null before any pixel memory is used.
            if (outWidth <= 0 || outHeight <= 0) return null

            // Example with maxSide 1000 and a 4000x3000 source: the width step is 4 (4000/4 equals
            // 1000) and the height step is 2 (3000/4 = 750 would undershoot), so max gives 4 and
            // the decode is about 1000x750. BitmapFactory rounds a sample size that is not a power
            // of two down to one.
            if (maxSide <= 0) {
                opt.inSampleSize = calcSampleSize(outWidth, outHeight)
            } else if (outWidth > maxSide || outHeight > maxSide) {
                opt.inSampleSize = max(
                    calcInSampleStep(outWidth, maxSide),
                    calcInSampleStep(opt.outHeight, maxSide)
                )
            }
            opt.apply {
                inJustDecodeBounds = false
                this.inMutable = inMutable
            }

            // The decode opens a fresh descriptor. The bounds pass consumed and closed the first
            // one.
            val bitmap = decodeDescriptorRetry(input, opt, minSide) ?: return null
            // A third descriptor is opened for EXIF. A null descriptor yields ORIENTATION_NORMAL.
            val exifOrientation = input.getFileDescriptor("r").use { readExifOrientation(it?.fileDescriptor) }
            return rotateAndScale(bitmap, exifOrientation, maxSide)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e("test_", e)
            return null
        }
    }

    /**
     * Draws bitmap into a new ARGB_8888 bitmap with the EXIF orientation applied and, when maxSize
     * is positive, fitted so that its longer side equals maxSize. The source is recycled on
     * success, so callers must not reuse it. If allocation fails, the source is returned unrotated
     * and unscaled.
     */
    private fun rotateAndScale(
        bitmap: Bitmap,
        orientation: Int,
        maxSize: Int
    ): Bitmap {
        val matrix = Matrix().apply {
            // 将图片的中心移动到原点
            postTranslate(-bitmap.width / 2f, -bitmap.height / 2f)

            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f);
                ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f);
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f);
                ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f);
                ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f);
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    postRotate(90f);
                    postScale(-1f, 1f);
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    postRotate(270f);
                    postScale(-1f, 1f);
                }
            }
        }

        var outWidth: Int
        var outHeight: Int
        // EXIF values 5 to 8 (transpose, rotate 90, transverse, rotate 270) all turn the image a
        // quarter turn, so width and height swap. Lower values, including 0 for undefined, keep
        // them.
        if (ExifInterface.ORIENTATION_TRANSPOSE > orientation) {
            outWidth = bitmap.width;
            outHeight = bitmap.height;
        } else {
            outWidth = bitmap.height;
            outHeight = bitmap.width;
        }

        val floatWidth = outWidth.toFloat()
        val floatHeight = outHeight.toFloat()

        // 移动回来
        matrix.apply {
            // Moves the centred, rotated image so that its top-left corner is at (0,0) of the
            // output size computed above.
            postTranslate(floatWidth / 2f, floatHeight / 2f)

            // 缩放
            if (maxSize > 0 && (outWidth > maxSize || outHeight > maxSize)) {
                var scale: Float
                // Example: 4000x3000 rotated 90 degrees gives 3000x4000. With maxSize 1000 the
                // height wins, so scale = 0.25 and the output is 750x1000.
                if (outWidth > outHeight) {
                    scale = maxSize / floatWidth;
                    outWidth = maxSize
                    outHeight = (floatHeight * scale).roundToInt()
                } else {
                    scale = maxSize / floatHeight;
                    outWidth = (floatWidth * scale).roundToInt()
                    outHeight = maxSize
                }

                // Scaling about the origin keeps the already placed image anchored at (0,0), so it
                // fills the smaller output exactly.
                postScale(scale, scale, 0f, 0f);
            }
        }


        try {
            val converted = Bitmap.createBitmap(
                outWidth,
                outHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(converted)
            canvas.setBitmap(converted)
            canvas.drawFilter =
                PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(bitmap, matrix, null)
            bitmap.recycle()
            return converted

        } catch (e: OutOfMemoryError) {
            LogUtils.e("test_", e)
            return bitmap
        }

    }

    /**
     * Returns the largest power-of-two step that keeps outSize/step at or above maxSide, using
     * integer division; the final resize in rotateAndScale trims the rest. Example: (3000, 1000)
     * stops at step 4, where 750 is not equal to 1000, so it returns 2. (1500, 1000) returns 1,
     * and (4000, 1000) returns 4 because 1000 equals maxSide.
     */
    private fun calcInSampleStep(outSize: Int, maxSide: Int): Int {
        var outStep = 2
        while ((outSize / outStep) > maxSide) {
            outStep *= 2
        }
        if ((outSize / outStep) == maxSide) {
            return outStep
        }
        return outStep / 2
    }

    /**
     * Falls back to ORIENTATION_NORMAL when the descriptor is null, the tag is missing, or reading
     * throws an IOException.
     */
    fun readExifOrientation(fileDescriptor: FileDescriptor?): Int {
        return if (fileDescriptor != null) {
            try {
                ExifInterface(fileDescriptor).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtils.e("test_", e)
                ExifInterface.ORIENTATION_NORMAL

            }
        } else ExifInterface.ORIENTATION_NORMAL
    }


    @Throws(FileNotFoundException::class)
    private fun decodeDescriptorRetry(
        descriptor: Media.MediaInput,
        options: BitmapFactory.Options,
        minSize: Int,
    ): Bitmap? {
        try {
            // A null descriptor ends the decode with null rather than an exception.
            return (descriptor.getFileDescriptor("r") ?: return null).use {
                BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
            }
        } catch (e: OutOfMemoryError) {
            // The size check compares minSize with whatever outWidth and outHeight the options
            // last carried. When either is below minSize the error is rethrown; otherwise the
            // image is decoded again at half the resolution.
            if (options.outWidth < minSize || options.outHeight < minSize) {
                LogUtils.e("test_", "主动抛出内存溢出", e, options)
                throw e
            } else LogUtils.e("test_", e)
            // Each retry doubles inSampleSize and reopens the descriptor, for example 2, 4, 8 and
            // so on, until a decode succeeds or the size check rethrows.
            options.inSampleSize *= 2
            return decodeDescriptorRetry(descriptor, options, minSize)
        }
    }

    /**
     * 在当前Activity中弹出对话框预览[drawable]，对话框取消时结果完成为true
     */
    fun previewDrawable(
        drawable: Drawable?,
        title: String? = null,
        needDelay: Int = 1
    ): Deferred<Boolean> =
        CompletableDeferred<Boolean>().also { result ->
            LogUtils.config.setStackOffset(needDelay)
            LogUtils.e(
                "test_",
                title,
                drawable,
                drawable?.intrinsicWidth,
                drawable?.intrinsicHeight,
                (drawable as? BitmapDrawable)?.bitmap
            )
            LogUtils.config.setStackOffset(0)

            // The UI work runs on the main dispatcher in the process-wide lifecycle scope, so this
            // may be called from any thread. With no top activity, the coroutine returns and the
            // Deferred is never completed.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                val lastActivity = ActivityStack.getTopActivity() ?: return@launch
                @Suppress("RestrictedApi") val dialog = AppCompatDialog(lastActivity)

                val background = PlaceholderDrawable()
                val preView = ImageView(lastActivity).apply {
                    this.background = background
                }
                if (drawable is BitmapDrawable) {
                    val bitmap = drawable.bitmap
                    // Bitmaps over 1500 px on either side are shown as a copy whose size comes
                    // from DensityUtils2.fitSize with a limit of 1500. The drawable passed in is
                    // left as it is.
                    if (bitmap.width > 1500 || bitmap.height > 1500) {
                        val (width, height) = DensityUtils2.fitSize(
                            bitmap.width,
                            bitmap.height,
                            1500
                        )
                        Bitmap.createScaledBitmap(bitmap, width, height, true)
                            .also(preView::setImageBitmap)
                    }
                }
                // Only when no scaled copy was set does the original drawable go into the view.
                // Drawables that are not BitmapDrawables, and null, always take this path.
                if (preView.drawable == null) {
                    preView.setImageDrawable(drawable)
                }
                preView.scaleType = ImageView.ScaleType.CENTER_INSIDE

                val titleView = AppCompatTextView(lastActivity).apply {
                    // Produces for example "icon(48*48)". A null drawable gives "(null)", and a
                    // null title prints as "null".
                    text = String.format(
                        "%s(%s)", title,
                        drawable?.let { drawable ->
                            "${drawable.intrinsicWidth}*${drawable.intrinsicHeight}"
                        } ?: "null"
                    )
                    setTextColor(Color.RED)
                    textSize = 24f
                    gravity = Gravity.CENTER
                }

                val contentView = LinearLayoutCompat(lastActivity).apply {
                    orientation = LinearLayoutCompat.VERTICAL
                    addView(
                        titleView,
                        LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                        )
                    )
                    addView(preView)
                }
                dialog.setContentView(contentView)
                // The result completes only through the cancel listener, as on back press or an
                // outside touch. A programmatic dismiss does not complete it.
                dialog.setOnCancelListener { result.complete(true) }
                dialog.show()
            }
        }

    /**
     * 调用[previewDrawable]完成[bitmap]的预览
     */
    fun previewBitmap(bitmap: Bitmap?, title: String? = null): Deferred<Boolean> {
        return previewDrawable(bitmap?.let {
            BitmapDrawable(AppUtils.application.resources, it)
        }?.apply {
            if (bitmap != null) {
                // Setting the target density to the bitmap's own density makes the intrinsic size
                // equal the pixel size, so the preview title shows the real pixel dimensions.
                this.setTargetDensity(bitmap.density)
            }
        }, title, 2)
    }

    /**
     * 将[view]绘制为[Bitmap]，优先使用绘制缓存
     */
    @Suppress("DEPRECATION")
    fun viewToBitmap(view: View?): Bitmap? {
        if (view == null) return null
        // The two caching flags are saved here and restored at the end, so the view's caching
        // setup is unchanged after the call.
        val drawingCacheEnabled = view.isDrawingCacheEnabled
        val willNotCacheDrawing = view.willNotCacheDrawing()
        view.isDrawingCacheEnabled = true
        view.setWillNotCacheDrawing(false)
        val drawingCache = view.drawingCache
        val bitmap: Bitmap
        if (drawingCache == null) {
            // 没有缓存时先测量布局再构建
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // Measuring with UNSPECIFIED lets the view take its natural size, and layout then
            // moves it to (0,0) at that size. This changes the view's current layout. A view that
            // measures 0 on either axis makes Bitmap.createBitmap throw.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.buildDrawingCache()
            val builtCache = view.drawingCache
            bitmap = if (builtCache != null) {
                Bitmap.createBitmap(builtCache)
            } else {
                // When no drawing cache can be built, the view is drawn directly onto a fresh
                // ARGB_8888 bitmap of its measured size.
                Bitmap.createBitmap(
                    view.measuredWidth,
                    view.measuredHeight,
                    Bitmap.Config.ARGB_8888
                ).also { view.draw(Canvas(it)) }
            }
        } else {
            bitmap = Bitmap.createBitmap(drawingCache)
        }
        // The bitmap is taken from the cache before it is destroyed.
        view.destroyDrawingCache()
        view.setWillNotCacheDrawing(willNotCacheDrawing)
        view.isDrawingCacheEnabled = drawingCacheEnabled
        return bitmap
    }

    /**
     * 创建占位画笔，创建[size]的大小的方块
     * @param size 网格大小
     * @param color1 方框颜色1
     * @param color2 方框颜色2
     */
    @JvmStatic
    fun createPlaceholderPaint(size: Int, color1: Int, color2: Int): Paint {
        return createCheckerPaint(size, color1, color2)
    }

    /**
     * 创建棋盘格画笔
     * @param size 网格大小
     * @param color1 方框颜色1
     * @param color2 方框颜色2
     */
    @JvmStatic
    fun createCheckerPaint(size: Int, color1: Int, color2: Int): Paint {
        // Draws the checkerboard pattern. Note that the use of BitmapShader
        // here is simply an optimization.
        val doubleSize = size * 2
        val bitmap = Bitmap.createBitmap(doubleSize, doubleSize, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.FILL
        }
        Canvas(bitmap).apply {
            paint.color = color1
            val rect = Rect(0, 0, size, size)
            drawRect(rect, paint)
            // The rect moves from (0,0) to (size,size), so color1 fills the top-left and
            // bottom-right cells. The next two offsets place color2 at the top-right and
            // bottom-left.
            rect.offset(size, size)
            drawRect(rect, paint)

            paint.color = color2
            rect.offset(0, -size)
            drawRect(rect, paint)
            rect.offset(-size, size)
            drawRect(rect, paint)
        }
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    /**
     * 向文件中存储图片
     * @param file 存储的文件
     */
    @JvmStatic
    fun Bitmap.saveToFile(
        format: Bitmap.CompressFormat,
        quality: Int,
        file: File,
    ): Boolean {
        return try {
            // okio's File.sink() truncates an existing file. Any exception, from opening the file
            // or from compressing, turns into false.
            file.sink().buffer().use { sink ->
                compress(format, quality, sink.outputStream())
                sink.flush()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Writes [bitmap] as a PNG to [file], replacing what it held, and returns the file. */
    @JvmStatic
    fun saveCaptureToFile(bitmap: Bitmap, file: File): File {
        // Creates missing parent directories. The Boolean from saveToFile is not passed on, so
        // callers get the file whether or not writing succeeded.
        file.parentFile?.mkdirs()
        bitmap.saveToFile(Bitmap.CompressFormat.PNG, 100, file)
        return file
    }

    /**
     * 转换为PNG数据
     */
    fun Bitmap?.toPngBytes(): ByteArray? = toBytes(Bitmap.CompressFormat.PNG, 100)

    /**
     * 转换为指定格式数据
     * @param format 转换的目标格式
     * @param quality 质量
     */
    fun Bitmap?.toBytes(format: Bitmap.CompressFormat, quality: Int): ByteArray? {
        // A null receiver returns null. Otherwise the whole encoded image is buffered in memory.
        if (this == null) return null
        return ByteArrayOutputStream().use {
            compress(format, quality, it)
            it.flush()
            it.toByteArray()
        }
    }

    /**
     * 将[Bitmap]转换为Drawable
     * @receiver 源，空时返回空
     */
    fun Bitmap?.toDrawable(): Drawable? {
        return this?.let {
            // Uses the application resources, so the drawable's intrinsic size follows the screen
            // density.
            BitmapDrawable(AppUtils.application.resources, this)
        }
    }

    /**
     * 解析资源文件为[Bitmap]
     * @param resId 资源id
     * @see decodeResourceWith
     */
    @Suppress("DEPRECATION")
    fun decodeResource(resId: Int): Bitmap? {
        // Asks for a mutable ARGB_8888 bitmap. inPurgeable and inInputShareable are deprecated
        // flags.
        return decodeResourceWith(resId, BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inPurgeable = true
            inInputShareable = true
            inMutable = true
        })
    }

    /**
     * 根据[options]创建[Bitmap]
     * @param resId 资源id
     * @see decodeResource
     */
    fun decodeResourceWith(resId: Int, options: BitmapFactory.Options): Bitmap? {
        // The raw stream is closed after decoding. Data that cannot be decoded gives null, while
        // an unknown resId throws from openRawResource.
        return AppUtils.application.resources.openRawResource(resId).use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        }
    }

    /**
     * 将[ByteArray]解码为[Bitmap]
     * @see decodeBytesWith
     */
    fun decodeBytes(bytes: ByteArray?): Bitmap? {
        // Null or empty input returns null without calling the decoder.
        return if (bytes == null || bytes.isEmpty()) {
            null
        } else {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }

    /**
     * 使用[options]将[ByteArray]解码为[Bitmap]
     * @see decodeBytes
     */
    fun decodeBytesWith(bytes: ByteArray?, options: BitmapFactory.Options): Bitmap? {
        return if (bytes == null || bytes.isEmpty()) {
            null
        } else {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        }
    }

    /**
     * 解析字节数组为[Drawable]对象
     * @see decodeBytes
     */
    fun decodeBytesToDrawable(bytes: ByteArray?): Drawable? {
        return decodeBytes(bytes)?.toDrawable()
    }

    /**
     * 此方法主要用来计算采样率，得到一个压缩比例相等的图像
     * @param outWidth 图像原始宽
     * @param outHeight 图像原始高
     * @return 采样率
     */
    fun calcSampleSize(outWidth: Int, outHeight: Int): Int {
        // Picks a sample size from the short-to-long side ratio of the sizes rounded up to even.
        // Ratios above 0.5625 use bands of the long side. Ratios in (0.5, 0.5625] use long/1920.
        // Lower ratios use the ceiling of short/1920.
        var outWidth_ = outWidth
        var outHeight_ = outHeight
        // 如果宽高为奇数，加一凑成偶数
        if (outWidth_ % 2 == 1) {
            outWidth_ += 1
        }
        if (outHeight_ % 2 == 1) {
            outHeight_ += 1
        }

        // 长边
        val maxSide = max(outWidth_, outHeight_)
        val minSide = min(outWidth_, outHeight_)
        val scale = minSide / maxSide.toFloat()

        // 9:16
        if (scale <= 1 && scale > 0.5625) {
            if (maxSide < 1664) {
                return 1;
            } else if (maxSide >= 1664 && maxSide < 4990) {
                return 2;
            } else if (maxSide >= 4991 && maxSide < 10240) {
                return 4;
            } else {
                val scale = maxSide / 1920;
                return if (scale == 0) 1 else scale
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // Example: 1920x1080 has ratio 0.5625, so it lands here and gives 1920/1920 = 1.
            // Integer division below 1920 gives 0, which is raised to 1.
            val scale = maxSide / 1920;
            return if (scale == 0) 1 else scale
        } else {
            // maxSide / (1920 / scale) reduces to minSide/1920, rounded up. Example: 3000x10000
            // (ratio 0.3) gives ceil(1.5625) = 2, and any positive size gives at least 1.
            return Math.ceil(
                (maxSide.toFloat() /
                        (1920f / scale)
                        ).toDouble()
            ).toInt()
        }
    }

    /**
     * 将[Drawable]转换为[Bitmap]
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        // A BitmapDrawable's own bitmap is returned as it is, not copied.
        if (drawable is BitmapDrawable) {
            drawable.bitmap?.let { return it }
        }

        // Without a positive intrinsic size, a 1x1 bitmap is used. RGB_565 is chosen only for
        // drawables that report OPAQUE.
        val bitmap: Bitmap =
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            else Bitmap.createBitmap(
                1,
                1,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )

        val canvas = Canvas(bitmap)
        // Sets the drawable's bounds to the bitmap size, which stays on the drawable after the
        // call.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 将[Drawable]转换为PNG字节数组
     */
    fun Drawable?.drawableToPngBytes(): ByteArray? {
        // For a non-null receiver drawableToBitmap never returns null, so null comes back only for
        // a null drawable.
        return this?.let { drawableToBitmap(this).toPngBytes() }
    }

    /**
     * 将[Drawable]根据[format]和[quality]压缩成为字节数据
     * @param format 转换的目标格式
     * @param quality 质量
     */
    fun Drawable?.drawableToBytes(format: Bitmap.CompressFormat, quality: Int): ByteArray? {
        return this?.let {
            drawableToBitmap(this).toBytes(format, quality)
        }
    }

    /**
     * 将[this] 储存为文件,默认png
     * @param directory 输出的目录
     * @param fileName 输出的文件名称
     * @param toPng true: png; false: jpg
     * @param quality 质量 0-100
     * @param withExtension true: 包含后缀名; false: 不包含后缀名
     * @return 输出的文件对象, fileName!=null:返回的文件名称为fileName; fileName==null:以时间戳命名
     */
    fun Bitmap?.saveBitmap(
        directory: File?,
        fileName: String? = null,
        toPng: Boolean = true,
        quality: Int = 100,
        withExtension: Boolean = true,
    ): File? {
        // Returns null for a null directory, a null bitmap, or a directory that cannot be created.
        // Write errors are not caught and reach the caller.
        directory ?: return null
        this ?: return null
        if (!directory.exists() && !directory.mkdirs()) {
            return null
        }

        // 输出文件
        val fileName = fileName ?: System.currentTimeMillis().toString()
        // Example: fileName null, toPng false, withExtension true gives "<current millis>.jpg". A
        // file of the same name is overwritten.
        val fileNameWith =
            if (withExtension) (fileName + (if (toPng) ".png" else ".jpg")) else fileName
        val file = File(directory, fileNameWith)
        file.sink().buffer().use { sink ->
            compress(
                if (toPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                quality,
                sink.outputStream()
            )
            sink.flush()
        }
        return file
    }
}
