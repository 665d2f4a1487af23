/*
 * Applies a skin-smoothing filter to a source bitmap at a supplied intensity, using an off-screen
 * GL helper, and reports each result to a listener. Callers either queue work with requestUpdate,
 * which feeds a single coalescing loop in the given scope, or call processImage directly. Both
 * paths go through computeResult, which reuses lastResult when the intensity has not changed. The
 * helper and filter are created lazily on first real use. close stops the loop and trims the
 * helper only after that loop has exited.
 */
package com.ralbenex.bodybeautify.controller.eliminateacne

import android.graphics.Bitmap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.FaceBeautyFilter2
import unnamed.StackBitmapPool3

internal class EliminateAcneAutoHandle(
    private val scope: CoroutineScope,
    private val helperFactory: () -> OffScreenGLSurfaceHelper,
    private val processorFactory: () -> FaceBeautyFilter2,
    private val bitmapProvider: () -> Bitmap?,
    private val intensityProvider: () -> Float
) : AutoCloseable {

    interface ResultListener {
        fun onResult(result: AutoModeResult)
    }

    data class AutoModeResult(
        val output: Bitmap?,
        val intensity: Float
    )

    /**
     * Cache read by computeResult and written by both the loop and processImage; close clears it.
     */
    private var lastResult: AutoModeResult? = null

    private var bitmapHelper: OffScreenGLSurfaceHelper? = null
    private var processor: FaceBeautyFilter2? = null

    private var listener: ResultListener? = null
    private var loopJob: Job? = null
    /**
     * pendingUpdate coalesces requests, so several requestUpdate calls made before the loop checks
     * the flag produce one computation.
     */
    private val loopRunning = AtomicBoolean(false)
    private val pendingUpdate = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)

    override fun close() {
        // Only the first close does any work; repeated calls return at once.
        if (!closed.compareAndSet(false, true)) return
        val helper = bitmapHelper
        val job = loopJob
        bitmapHelper = null
        pendingUpdate.set(false)
        lastResult = null
        processor = null

        if (job != null && job.isActive) {
            job.cancel()
        }
        loopJob = null

        // The bitmap pool is detached right away, but trim runs only after the cancelled loop job
        // has finished, so trimming does not overlap a render still in flight.
        helper?.let {
            it.setBitmapPool(null)
            GlobalScope.launch {
                try {
                    job?.join() // 等待循环彻底退出
                } catch (ignored: CancellationException) {
                }
                try {
                    it.trim()
                } catch (ignored: Exception) {
                }
            }
        }

    }

    /**
     * Double-checked lazy creation under this object's lock, so the setup calls run once per
     * created filter.
     */
    private fun getProcessor(): FaceBeautyFilter2 {
        processor?.let { return it }
        return synchronized(this) {
            processor ?: processorFactory().also {
                processor = it
                it.setTeethWhitening(false)
                it.applyDefaultOptions()
            }
        }
    }

    private fun getHelper(): OffScreenGLSurfaceHelper {
        bitmapHelper?.let { return it }
        return synchronized(this) {
            bitmapHelper ?: helperFactory().also {
                bitmapHelper = it
                it.setBitmapPool(StackBitmapPool3(Bitmap::createBitmap))
            }
        }
    }

    private fun launchLoop() {
        if (closed.get()) return
        // Only one loop runs at a time; if one is already running, it picks up the pending flag
        // this request set.
        if (!loopRunning.compareAndSet(false, true)) return
        scope.launch(start = CoroutineStart.LAZY) {
            try {
                // Keep processing while update requests arrive; stop when none remain or another loop took over.
                while (true) {
                    // Clearing loopRunning and then re-reading pendingUpdate covers a request that
                    // arrived after getAndSet but whose launchLoop saw the loop still running and
                    // returned; if another launchLoop has already claimed the flag, this loop
                    // exits.
                    if (!pendingUpdate.getAndSet(false)) {
                        loopRunning.set(false)
                        if (!pendingUpdate.get()) break
                        if (!loopRunning.compareAndSet(false, true)) break
                        continue
                    }
                    if (closed.get()) {
                        loopRunning.set(false)
                        break
                    }
                    val result = computeResult()
                    // A result finished after close is dropped instead of being cached or
                    // delivered.
                    if (closed.get()) {
                        loopRunning.set(false)
                        break
                    }
                    lastResult = result
                    listener?.onResult(result)
                }
            } catch (throwable: Throwable) {
                // Resetting the flag lets a later requestUpdate start a fresh loop after a
                // failure.
                loopRunning.set(false)
                throw throwable
            }
        }.also { loopJob = it }.start()
    }

    fun requestUpdate() {
        if (closed.get()) return
        pendingUpdate.set(true)
        launchLoop()
    }

    suspend fun processImage(notifyOnMain: Boolean = true): AutoModeResult {
        val result = computeResult()
        lastResult = result
        if (notifyOnMain) {
            withContext(Dispatchers.Main) {
                listener?.onResult(result)
            }
        }
        return result
    }

    private suspend fun computeResult(): AutoModeResult {
        if (closed.get()) throw CancellationException("EliminateAcneAutoHandle is closed")
        val intensity = intensityProvider()
        val cachedResult = lastResult
        // Exact float equality is used. A cached (null, 0.5) from a no-face pass is reused at 0.5.
        // A cached (null, 0f) from a missing source is recomputed, since its output is null and 0
        // is not above zero.
        if (cachedResult != null && cachedResult.intensity == intensity &&
            (cachedResult.output != null || intensity > 0f)
        ) {
            return cachedResult
        }

        val source = bitmapProvider() ?: return AutoModeResult(null, 0f)
        // A zero or negative intensity returns the source untouched, without creating any GL
        // objects.
        if (intensity <= 0f) return AutoModeResult(source, intensity)

        val helper = getHelper()
        val filter = getProcessor()
        val resultBitmap = helper.getSafetyResultBitmap(
            source, filter
        ) { filter.setSkinSmooth(intensity) }

        // A detection value of false or null yields a null output even though a bitmap was
        // rendered.
        if (filter.getFaceDetectedLiveData().value != true) {
            return AutoModeResult(null, intensity)
        }
        return AutoModeResult(resultBitmap, intensity)
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }
}
