/*
 * Holds Bitmap helpers for Base64 conversion, writing compressed images to a file, rewriting
 * pixels, scaling and drawing onto a Canvas. decodeBase64 accepts raw Base64 or a data URI, and
 * toBase64 can add a PNG or JPEG data URI prefix, so its output can be fed back in. The scaling
 * helpers return the same instance when no size change is needed, so callers should compare the
 * result with the original before recycling either one. The IfAlive drawing variants skip null or
 * recycled bitmaps and return whether anything was drawn.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object BitmapUtils {
    fun decodeBase64(base64: String, inMutable: Boolean = true): Bitmap {
        val byteArray =
            if (base64.startsWith("data:image/")) {
                // A data URI such as "data:image/png;base64,AAAA" splits at the comma, and index 1
                // is the payload after it, so a prefixed string needs that comma.
                val base64Data = base64.split(",".toRegex()).toTypedArray()[1]
                Base64.decode(base64Data, Base64.DEFAULT)
            } else {
                Base64.decode(base64, Base64.DEFAULT)
            }
        // A mutable result can be changed in place, as refreshPixels requires and as a Canvas
        // target in drawOnto needs.
        val option = BitmapFactory.Options().apply { this.inMutable = inMutable }
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size,option)
    }

    @Throws(IOException::class)
    fun Bitmap.toBase64(format: CompressFormat = CompressFormat.JPEG, prefixed: Boolean = false): String {
        ByteArrayOutputStream().use { bos ->
            this.compress(format, 100, bos)
            bos.flush()
            val pixelData = bos.toByteArray()
            val base64 = Base64.encodeToString(pixelData, Base64.NO_WRAP)
            // Only PNG and JPEG have a prefix; any other format succeeds unprefixed but throws
            // when prefixed is true.
            return if (!prefixed) base64
            else when (format) {
                CompressFormat.PNG -> "data:image/png;base64,$base64"
                CompressFormat.JPEG -> "data:image/jpeg;base64,$base64"
                else -> throw   IllegalArgumentException("format($format)  not support")
            }
        }
    }

    /**
     * 将Bitmap压缩写入文件并返回该文件
     */
    fun Bitmap.saveToFile(fileName: String? = null, format: CompressFormat = CompressFormat.PNG, quality: Int = 100, recycle: Boolean = false): File {
        // Without a name, the file is named from the current time in milliseconds, so calls within
        // the same millisecond share one file.
        val destination = File(FileUtils.outputDir(), fileName ?: "tem_" + System.currentTimeMillis())
        destination.sink().buffer().outputStream().use {
            compress(format, quality, it)
            it.flush()
        }
        // Recycling comes after the stream is closed because compress still reads the pixels.
        if (recycle) recycle()
        return destination
    }


    /**
     * 读出并重新写回bitmap的全部像素，仅对未回收且可变的bitmap生效
     */
    fun refreshPixels(bitmapIn: Bitmap) {
       bitmapIn.run {
            if (!this.isRecycled && this.isMutable) {
                try {
                    // One Int per pixel, so 1000x1000 needs about 4 MB; if that allocation fails,
                    // the error is printed and the bitmap is left unchanged.
                    val mapResultPixels = IntArray(this.width * this.height)
                    this.getPixels(mapResultPixels, 0, this.width, 0, 0, this.width, this.height)
                    // setPixels works only on a mutable bitmap, hence the isMutable check above.
                    this.setPixels(mapResultPixels, 0, this.width, 0, 0, this.width, this.height)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }
        }
    }

    inline fun Bitmap.isAlive(): Boolean {
        return !isRecycled
    }

    /**
     * 先清空另外的bitmap，再将当前bitmap绘制到上面
     * @param targetBitmap 需要绘制bitmap
     */
    fun Bitmap.drawOnto(targetBitmap: Bitmap, paint: Paint? = null) {
        val canvas = Canvas(targetBitmap)
        // CLEAR zeroes every pixel whatever the colour, so the target's old content cannot show
        // through transparent parts of this bitmap.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        // The bitmap is drawn unscaled at the origin, so any part larger than the target is
        // cropped.
        canvas.drawBitmap(this@drawOnto, 0f, 0f, paint)
    }

    /**
     * 以减小尺寸的，将bitmap等比例进行绘制
     * @param scaleSize 最大边尺寸
     * @param recycle 是否回收之前的bitmap
     */
    fun Bitmap.scaleToFit(scaleSize: Int, recycle: Boolean = false): Bitmap {
        val targetSize = SizeUtils.scaleToMaxSide(this.width, this.height, scaleSize)
        // When the computed size matches, the same instance is returned and recycle is ignored.
        if (targetSize.width == width && targetSize.height == height)
            return this
        // Filtering smooths the scaled pixels, and only the original is recycled once the copy
        // exists.
        return Bitmap.createScaledBitmap(this, targetSize.width, targetSize.height, true)
            .also { if (recycle) this@scaleToFit.recycle() }
    }

    /**
     * bitmap绘制到canvas上
     */
    inline fun Bitmap.drawMatrix(canvas: Canvas, matrix: Matrix, paint: Paint? = null) {
        canvas.drawBitmap(this, matrix, paint)
    }

    /**
     * bitmap绘制到canvas上,绘制范围为左上角(0,0)到相同尺寸的范围
     */
    inline fun Bitmap.drawAtOrigin(canvas: Canvas, paint: Paint? = null) {
        canvas.drawBitmap(this, 0f, 0f, paint)
    }

    /**
     * bitmap绘制到canvas上
     */
    inline fun Bitmap.drawRect(canvas: Canvas, src: Rect?, dst: Rect, paint: Paint? = null) {
        canvas.drawBitmap(this, src, dst, paint)
    }

    /**
     * bitmap绘制到canvas上
     */
    inline fun Bitmap.drawRectF(canvas: Canvas, src: Rect?, dst: RectF, paint: Paint? = null) {
        canvas.drawBitmap(this, src, dst, paint)
    }

    inline fun Bitmap.hasSameSize(other: Bitmap?): Boolean {
        // A null other never matches.
        other ?: return false
        return this.width == other.width && this.height == other.height
    }

    inline fun Bitmap?.drawIfAlive(canvas: Canvas,x:Float, y:Float,paint: Paint?): Boolean {
        this ?: return false
        // Drawing a recycled bitmap makes Canvas throw, so it is skipped and false is returned.
        if(this.isAlive().not()) return false
        canvas.drawBitmap(this, x,y,paint)
        return true
    }

    inline fun Bitmap?.drawMatrixIfAlive(canvas: Canvas, matrix: Matrix, paint: Paint?): Boolean {
        this ?: return false
        if(this.isAlive().not()) return false
        canvas.drawBitmap(this, matrix, paint)
        return true
    }

    /**
     * bitmap绘制到canvas上,绘制范围为左上角(0,0)到相同尺寸的范围，如果该bitmap未回收的话
     */
    inline fun Bitmap?.drawAtOriginIfAlive(canvas: Canvas, paint: Paint? = null):Boolean {
        this ?: return false
        if(this.isAlive().not()) return false
        canvas.drawBitmap(this, 0f, 0f, paint)
        return true
    }

    /**
     * bitmap绘制到canvas上,如果该bitmap未回收的话
     */
    inline fun Bitmap?.drawRectIfAlive(canvas: Canvas, src: Rect?, dst: Rect, paint: Paint?): Boolean {
        this ?: return false
        if(this.isAlive().not()) return false
        canvas.drawBitmap(this, src, dst, paint)
        return true
    }

    /**
     * bitmap绘制到canvas上,如果该bitmap未回收的话
     */
    inline fun Bitmap?.drawRectFIfAlive(canvas: Canvas, src: Rect?, dst: RectF, paint: Paint?): Boolean {
        this ?: return false
        if(this.isAlive().not()) return false
        canvas.drawBitmap(this, src, dst, paint)
        return true
    }

    /**
     * 不改变bitmap的尺寸比例，仅当bitmap尺寸超过maxSize的时候，才会等比例改变尺寸
     */
    fun Bitmap.scaleDownTo(maxWidth: Int, maxHeight: Int = maxWidth): Bitmap {
        // Since maxHeight defaults to maxWidth, one argument gives a square bound; for example,
        // 800x600 with 1024 returns this, while 2048x1024 is resized.
        if (this.width <= maxWidth && this.height <= maxHeight) return this
        val targetSize = SizeUtils.scaleToFitWithin(this.width, this.height, maxWidth, maxHeight)
        return Bitmap.createScaledBitmap(this, targetSize.width, targetSize.height, true)
    }

    /**
     * 将bitmap缩放到指定尺寸，尺寸相同时直接返回原bitmap
     */
    fun Bitmap.resizeTo(width: Int, height: Int): Bitmap {
        // The aspect ratio is not kept, so 400x200 resized to 100x100 is stretched.
        if (this.width == width && this.height == height) return this
        return Bitmap.createScaledBitmap(this, width, height, true)
    }
}
