/*
 * Working state for one image operation: a bitmap with a canvas bound in init, a slot map of
 * shared objects keyed by class name or string, a target size mapped onto the bitmap by
 * computeMatrix, and resources released together by close.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import java.io.Closeable
import kotlin.math.roundToInt

class OperateContext(
    val source: ImageSource,
    bitmap: Bitmap,
    var canvas: Canvas,
    var paint: Paint
) : Closeable {
    /**
     * setResult swaps this without rebinding canvas, which stays on the bitmap bound in init.
     */
    var bitmap: Bitmap = bitmap
        private set

    /**
     * Applied to the main canvas and to each canvas from draw.
     */
    val drawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(
        0,
        Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
    )

    val context: Context by lazy { AppUtils.getApplication() }
    /**
     * Class-name keys and free string keys share this one map.
     */
    val slots: MutableMap<String, Any> by lazy { hashMapOf() }

    private val closeables = mutableListOf<AutoCloseable>()

    init {
        canvas.drawFilter = drawFilter
        canvas.setBitmap(bitmap)
    }

    constructor(source: ImageSource, bitmap: Bitmap) : this(
        source,
        bitmap,
        Canvas(),
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    )

    private val targetRect = RectF()
    private val sourceRect = RectF()
    /**
     * Separate from matrix: getMatrix hands out this one, while computeMatrix overwrites matrix on
     * every call.
     */
    private val matrixCache by lazy { Matrix() }
    private val matrix = Matrix()

    fun getMatrix(): Matrix {
        return matrixCache
    }

    val width: Int
        get() = targetRect.width().roundToInt()

    val height: Int
        get() = targetRect.height().roundToInt()

    fun getSourceRect(): RectF {
        sourceRect.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        return sourceRect
    }

    // 计算从目标区域到源图区域的变换矩阵
    fun computeMatrix(): Matrix {
        matrix.setRectToRect(targetRect, getSourceRect(), Matrix.ScaleToFit.FILL)
        return matrix
    }

    // 获取一个对象，类型为 [T]
    inline fun <reified T : Any> getByType(): T? {
        val name = T::class.java.name

        val value = slots[name]
        if (value != null) {
            return value as T
        }

        Preconditions.reportError("${T::class.java.name} is null")
        return null
    }

    inline fun <reified T : Any> find(): T? {
        return slots[T::class.java.name] as? T
    }

    // 获取或创建对象，类型为 [T]
    inline fun <reified T : Any> getOrPutByType(build: () -> T): T {
        val name = T::class.java.name

        val value = slots[name]
        if (value != null) {
            return value as T
        }
        return build().also {
            slots[name] = it
        }
    }

    inline fun <reified T : Any> getOrPut(key: String, build: () -> T): T {
        val slot = slots[key]
        if (slot != null) {
            return slot as T
        }
        return build().also {
            slots[key] = it
        }
    }

    // 按键获取对象，类型为 [T]
    inline fun <reified T : Any> getByKey(key: String): T? {
        val slot = slots[key]
        if (slot != null) {
            return slot as T
        }
        // The report names T, not the missing key.
        Preconditions.reportError("${T::class.java.name} is null")
        return null
    }

    fun put(key: String, value: Any) {
        slots[key] = value
    }

    fun setTargetSize(x: Int, y: Int) {
        targetRect.set(0f, 0f, x.toFloat(), y.toFloat())
    }

    inline fun draw(bitmap: Bitmap? = null, block: Canvas.() -> Unit) {
        val obtainCanvas = CanvasUtils2.obtainCanvas()
        obtainCanvas.drawFilter = drawFilter
        bitmap?.let { obtainCanvas.setBitmap(it) }
        obtainCanvas.block()
        CanvasUtils2.recycleCanvas(obtainCanvas)
    }

    /**
     * Failures are logged per resource, so one error does not skip the rest; clearing makes a
     * repeated close do nothing.
     */
    override fun close() {
        closeables.forEach {
            try {
                it.close()
            } catch (e: Exception) {
                LogUtils2.e("OperateContext","Error closing resource",e)
            }
        }
        closeables.clear()
    }

    fun addCloseable(closeable: AutoCloseable) {
        closeables.add(closeable)
    }

    /**
     * Mutable copy; falls back to ARGB_8888 when the bitmap reports no config.
     */
    fun copyBitmap(): Bitmap {
        return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }

    fun createBitmap(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
        return Bitmap.createBitmap(bitmap.width, bitmap.height, config)
    }

    fun setResult(bitmap: Bitmap) {
        this.bitmap = bitmap
    }

    /**
     * Keys by runtime class, so a subclass instance is not found by getByType of its supertype; a
     * null argument is ignored.
     */
    fun putByClass(any: Any?) {
        LogUtils2.e("test_",any)
        any?.javaClass?.name?.run {
            slots[this] = any
        } ?: return
    }
}
