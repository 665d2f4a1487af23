/*
 * Builds a doubly linked chain of edit layers, each storing its arguments as a parcel in the
 * shared disk cache under a random key. saveValue marshals the arguments under a new key and
 * loadValue reads them back, holding them in memory while loaded is true. dealWith replays a layer
 * onto the context's canvas and, when asked, goes on through next. Subclasses supply the argument
 * codec, the size mapping and the drawing step.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.util.Log
import androidx.compose.ui.unit.IntSize
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

abstract class LayeredCache<T : LayeredCache<T, D>, D : LayeredCache.ParcelCodec>() {

    var key: String? = null

    /**
     * This is the bound that scaleTo and scaleSize pass to SizeUtils.fitSize, and subclasses may
     * override it.
     */
    open val maxSize: Int = 8000

    var previous: LayeredCache<*, *>? = null
    var next: LayeredCache<*, *>? = null

    val diskCache: BitmapCache
        get() = BeautifyOperateStack.getInstance().cache

    val head: LayeredCache<*, *>
        get() = previous?.head ?: this

    val tail: LayeredCache<*, *>
        get() = next?.tail ?: this

    // Smallest max size of this layer and all layers after it.
    open val minMaxSize: Int
        get() = maxSize.coerceAtMost(next?.minMaxSize ?: Int.MAX_VALUE)

    open fun unlink() {
        previous = null
        next = null
    }

    abstract suspend fun applySize(size: IntSize): IntSize

    abstract suspend fun fetchSize(size: IntSize): IntSize

    abstract fun newEntry(): D

    abstract suspend fun onDealWith(
        context: OperateContext,
        canvas: Canvas,
        paint: Paint,
        arguments: D
    )

    /**
     * This overwrites key, so the layer then points at the newest saved entry.
     */
    fun generateKey(): String = UUID.randomUUID().toString().also {
        this.key = it
    }

    suspend fun scaleTo(sizePacked: Long): IntSize {
        // Upper 32 bits hold the width, lower 32 bits the height.
        val currWidth = (sizePacked shr 32).toInt()
        // For 0x0000043800000780 the width is 1080 and the height is 1920.
        val currHeight = (sizePacked and 0xffffffffL).toInt()
        val size = SizeUtils.fitSize(currWidth, currHeight, maxSize)
        return applySize(IntSize(size.width, size.height))
    }

    suspend fun scaleSize(sizePacked: Long): IntSize {
        val (width, height) =
            fetchSize(IntSize((sizePacked shr 32).toInt(), (sizePacked and 0xffffffffL).toInt()))
        // Unlike scaleTo, the subclass maps the size first, and the bound is applied to its
        // result.
        val scaled = SizeUtils.fitSize(width, height, maxSize)
        return IntSize(width = scaled.width, height = scaled.height)
    }

    // Returns the in-memory arguments while caching is enabled, else decodes them from the disk cache.
    open suspend fun loadValue(key: String): D {
        var value = cachedValue
        // While loaded is false, any leftover cached value is ignored and the arguments are
        // decoded again.
        if (!loaded) {
            value = null
        }

        if (value != null) return value

        value = withContext(Dispatchers.IO) {
            val codec = newEntry()
            // A no-op codec carries no data, so no disk read is made.
            if (codec is NoOpParcelCodec) {
                return@withContext codec
            }
            val parcel = Parcel.obtain()
            try {
                // This throws IllegalStateException when the disk cache has no bytes for the key.
                val bytes = checkNotNull(diskCache.readBytes(key)) { "no cached entry for $key" }
                parcel.unmarshall(bytes, 0, bytes.size)
                // Unmarshall leaves the position at the end, so rewinding lets the codec read from
                // the start.
                parcel.setDataPosition(0)
                codec.readFromParcel(parcel)
            } finally {
                parcel.recycle()
            }
            LogUtils.log("test_", key, codec)
            return@withContext codec
        }

        if (loaded) {
            cachedValue = value
        }
        return value
    }

    // Stores the arguments in the disk cache under a newly generated key.
    open suspend fun saveValue(value: D): LayeredCache<T, D> {
        withContext(Dispatchers.IO) {
            // The key is replaced before the write, so key names the new entry once saveValue
            // returns.
            val nextKey = generateKey()
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel)
            val bytes = parcel.marshall()
            diskCache.writeBytes(nextKey, bytes)
            parcel.recycle()
        }
        // Clearing the memory copy makes the next loadValue decode the saved bytes.
        cachedValue = null
        LogUtils.log("test_", key, value, value.hashCode())
        return this
    }

    suspend fun dealWith(
        context: OperateContext,
        fetchAll: Boolean,
    ) {
        // dealWith needs an earlier saveValue or generateKey, or it throws
        // IllegalArgumentException.
        val key = requireNotNull(this.key) { "key can not be null!" }
        val value: D = loadValue(key)
        if (LogUtils.config.isWriteable) {
            Log.d(
                "BaseOperate",
                "dealWith: before onDealWith key=$key, data=$value, dataHash=${value.hashCode()}",
            )
        }
        onDealWith(context, context.canvas, context.paint, value)
        if (LogUtils.config.isWriteable) {
            Log.d(
                "BaseOperate",
                "dealWith: after onDealWith key=$key, data=$value, dataHash=${value.hashCode()}",
            )
        }
        if (!fetchAll) return
        // Only chained replays go on, and two measure layers in a row are spaced 200 ms apart
        // before the next one draws.
        if (this is MeasureType && next is MeasureType) {
            delay(200)
        }
        next?.dealWith(context, fetchAll)
    }

    override fun toString(): String =
        "${javaClass.canonicalName}(key=$key, " +
                " maxSize=${maxSize})" +
                "  next---> $next"

    // Disabling the in-memory cache drops the cached arguments.
    var loaded = false
        set(value) {
            field = value
            if (!value) {
                cachedValue = null
            }
        }

    private var cachedValue: D? = null

    class NoOpParcelCodec : ParcelCodec {
        override suspend fun readFromParcel(parcel: Parcel) = Unit
        override suspend fun writeToParcel(parcel: Parcel) = Unit
    }

    interface ParcelCodec {
        suspend fun readFromParcel(parcel: Parcel)
        suspend fun writeToParcel(parcel: Parcel)
    }
}
