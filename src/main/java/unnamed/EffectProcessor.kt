package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base for effects that render a bitmap from a source image and a PathSegmentList mask, cache the
 * last result, and report start, result, failure and clearing to the BrushMaskRenderer; subclasses
 * supply setup and render.
 */
abstract class EffectProcessor(val context: BrushMaskRenderer) {
    abstract fun setup()

    /**
     * Volatile because coroutineProcess reads and writes it on Dispatchers.Default while onFinish
     * and onException may run on the main thread.
     */
    @Volatile
    private var isRunning = false

    abstract suspend fun render(
        image: Bitmap,
        selectedMask: PathSegmentList = context.strokesValue
    ): Bitmap?

    open fun onStart() {
        isRunning = true
        val level = Logger3.settings.level
        val offset = Logger3.settings.offset
        if (Logger3.settings.enabled) {
            // Apply the logger settings for this message and restore the previous ones afterwards
            val previousLevel: Int
            val previousOffset: Int
            // Saves the current logger values under the settings lock so the finally block can put
            // them back after this one message.
            synchronized(Logger3.settings) {
                previousLevel = Logger3.settings.level
                previousOffset = Logger3.settings.offset
            }
            Logger3.settings.level = level
            Logger3.settings.offset = offset
            try {
                Logger3.h("EraseEffect", "onStart: $this， ${this.javaClass.simpleName}")
            } finally {
                synchronized(Logger3.settings) {
                    // Restores only if nobody else changed level or offset while the message was
                    // logged, so a concurrent writer's values are not overwritten.
                    if (Logger3.settings.level == level && Logger3.settings.offset == offset) {
                        Logger3.settings.level = previousLevel
                        Logger3.settings.offset = previousOffset
                    }
                }
            }
        }
        context.onLoadStarted(this.javaClass)
    }

    open fun logResult(it: Bitmap) {
        context.onResourceReady(this.javaClass, it)
    }

    open fun logError(it: Exception?) {
        context.onLoadFailed(this.javaClass, it)
    }

    /**
     * Listener callbacks run on the main thread; onFinish then clears the running flag.
     */
    suspend fun onException(e: Exception): Unit = withContext(Dispatchers.Main) {
        logError(e)
        onFinish()
    }

    suspend fun deliverBitmap(result: Bitmap) {
        // Stored before switching threads so a getCacheResult call made from the callbacks already
        // sees the new bitmap.
        cachedBitmap = result
        withContext(Dispatchers.Main) {
            logResult(result)
            onFinish()
        }
    }

    open fun onFinish() {
        context.onLoadCleared(this.javaClass)
        isRunning = false
    }

    open fun reset() {
        // Clearing cachedKey and cachedQuality makes the next getCacheResult miss, so
        // coroutineProcess renders again.
        cachedBitmap = null
        //清除标记
        isRunning = false
        cachedKey = null
        cachedQuality = null
        error = null
    }

    suspend fun coroutineProcess(
        source: Bitmap,
        selectedMask: PathSegmentList = context.strokesValue,
    ): Bitmap? = withContext(Dispatchers.Default) {
        //是否有正在绘制
        if (synchronized(this@EffectProcessor) { if (isProcessing()) true else { isRunning = true; false } }) return@withContext null
        onStart()
        try {
            // On a cache hit the early return still passes through finally, which clears
            // isRunning.
            val tmpResult = getCacheResult(source, selectedMask)
            if (tmpResult != null) {
                return@withContext tmpResult
            }
            error = null
            // The cache key is the source's generation plus the segment count, for example
            // generation 7 with 3 segments.
            val key = context.resolveGeneration(source)
            cachedKey = key
            cachedQuality = selectedMask.count()
            cachedBitmap = null
            val r = render(source, selectedMask)
            // A null render result leaves the cache empty; otherwise transform composites it over
            // the source.
            cachedBitmap = if (r == null) null else transform(source, r, selectedMask)
            context.setMaskSource(source, key)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being recorded in error.
            throw e
        } catch (e: Exception) {
            //普通异常
            error = e
            Logger3.g("普通异常", e)
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            error = e
            Logger3.g("内存溢出", e)
            e.printStackTrace()
        } catch (e: Throwable) {
            error = e
            Logger3.g("重度异常", e)
            e.printStackTrace()
        } finally {
            isRunning = false
        }
        // Runs on every path that does not throw, so a recycled cache entry is never returned.
        recycledCheck()
        cachedBitmap
    }

    private fun recycledCheck() {
        if (cachedBitmap?.isRecycled == true) {
            Log.e(
                "Effect",
                "Bitmap is recycled, returning null cause: ${error?.message}${this}  ${this.javaClass.simpleName}",
                error
            )
            error = RuntimeException("Bitmap is recycled")
            cachedBitmap = null
        }
    }

    open suspend fun process(
        image: Bitmap,
        bgImage: Bitmap,
        selectedMask: PathSegmentList,
    ) {
        // Used when the background is already rendered: it composites and delivers on the main
        // thread without touching isRunning first.
        val result = transform(image, bgImage, selectedMask)
        deliverBitmap(result)
    }
    private var cachedQuality: Int? = null
    private var cachedKey: Int? = null
    var cachedBitmap: Bitmap? = null
        private set
    var error: Throwable? = null
        private set
    var savedWidth = 0
    var savedHeight = 0

    open fun isProcessing(): Boolean = isRunning

    open fun isCacheable(): Boolean = false

    open suspend fun transform(
        image: Bitmap,
        bgImage: Bitmap,
        selectedMask: PathSegmentList,
    ): Bitmap {
        return context.drawOver(image, context.applyMask(bgImage, selectedMask))
    }

    open fun isEnabled(): Boolean = true

    /**
     * Hits only when both generation and segment count match; with key 7 and quality 3, a source
     * with generation 7 and a 3-segment mask returns the cached bitmap unless it is recycled.
     */
    fun getCacheResult(source: Bitmap, selectedMask: PathSegmentList = context.strokesValue): Bitmap? {
        val cKey = cachedKey
        val cSource = context.resolveGeneration(source)
        if (cKey != null && cKey == cSource) {
            if (cachedQuality != null && cachedQuality == selectedMask.count()) {
                val tmpResult = cachedBitmap
                if (tmpResult != null && !tmpResult.isRecycled) {
                    return tmpResult
                }
            }
        }
        return null
    }

     /**
      * Default gives no dialog; subclasses may override it to return one.
      */
     open fun createDialog(s:String, activity: Activity) : Dialog?{
        return null
    }
}
