/*
 * Repeatedly applies a GLES slim effect to one source bitmap, re-rendering each time
 * incrementFrame bumps a counter and the parameter set's key has changed. processWithSlim holds a
 * MutatorMutex, so only one session runs at a time. It starts a dedicated thread, initializes EGL
 * and a Slim there, then collects a flow. That flow reads the parameters, skips unchanged keys and
 * drops stale frames. It chains the draws through Glide-pooled bitmaps and hands each result to
 * onResult. The previous result goes back to the pool once the next one is delivered.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.node.Ref
import com.ralbenex.glesproc.GlesProc
import com.ralbenex.glesproc.Slim
import com.bumptech.glide.Glide
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map


class BitmapSlimProcessor(context: Context) {

    private val mutex = MutatorMutex()
    private val bitmapPool = Glide.get(context).bitmapPool

    /**
     * A StateFlow replays its current value to a new collector, so a session renders once
     * immediately, before any increment.
     */
    private val frameCount = MutableStateFlow(Long.MIN_VALUE)

    suspend fun processWithSlim(
        bitmap: Bitmap,
        getParameters: () -> List<SlimExecuteParameter>,
        onResult: (SlimResponse) -> Unit
    ) = mutex.mutate {

        val ref = Ref<Slim?>()

        // All GL work runs on this one looper thread, because an EGL context is bound to the
        // thread that made it current.
        val thread = HandlerThread("SlimExecuteEgL")
        thread.start()
        val cd = Handler(thread.looper).asCoroutineDispatcher()

        try {
            // 初始化 EGL
            val initSuccess = withContext(cd) {
                GlesProc.eglInit()
            }
            if (!initSuccess) {
                LogUtils2.e3("SlimExecute", "Slim execute error: eglInit failed")
                // The finally block still runs, posting eglClean even though no Slim was created.
                return@mutate
            }

            val slim = withContext(cd) {
                return@withContext Slim(0.2f, 0.15f, 0.15f)
            }
            ref.value = slim

            var lastBitmap: Bitmap? = null

            // A StateFlow never completes, so this collect only ends through cancellation, such as
            // another mutate on the mutex.
            frameCount
                .map { SlimExecuteParameterGroup(getParametersOrEmpty(getParameters)) }
                .distinctUntilChangedBy { it.key }
                .conflate()
                .map {
                    val parameters = it.data
                    val result = processSafely(slim, bitmap, parameters)
                    SlimResponse(it.key, parameters, result)
                }
                .flowOn(cd)
                .collect {
                    onResult(it)
                    // The prior result is pooled only after the new one is delivered, so consumers
                    // must drop older bitmaps; the source is never pooled.
                    recycleBitmap(lastBitmap, bitmap)
                    lastBitmap = it.bitmap
                }
        } finally {
            // The release is posted rather than awaited because this coroutine may already be
            // cancelled; quitSafely still runs queued work first.
            cd.dispatch(EmptyCoroutineContext, Runnable {
                releaseSlim(ref)
            })
            thread.quitSafely()
        }
    }

    private fun releaseSlim(ref: Ref<Slim?>) {
        ref.value?.release()
        ref.value = null
        GlesProc.eglClean()
    }

    private fun applyAllParams(
        slim: Slim,
        bitmap: Bitmap,
        parameters: List<SlimExecuteParameter>
    ): Bitmap {

        if (parameters.isEmpty()) {
            LogUtils2.e3("SlimExecute", "Slim execute error: parameters is empty")
            return bitmap
        }

        val state = LogUtils2.getState()

        val originalLevel = state.getLevel()
        val originalMode = state.getMode()

        // The finally block restores the captured level and mode only if no other thread changed
        // them during the log call.
        if (state.isEnabled()) {
            var levelLocal = 0
            var modelLocal = 0
            synchronized(state) {
                levelLocal = state.getLevel()
                modelLocal = state.getMode()
            }

            state.setLevel(originalLevel)
            state.setMode(originalMode)

            try {
                LogUtils2.e3(
                    "SlimExecute",
                    "Slim execute parameters: ${parameters.joinToString(",") { it.getCacheKey() }}",
                    parameters.map { isParamEnabled(it) }.joinToString(",")
                )
            } finally {
                synchronized(state) {
                    if (state.getLevel() == originalLevel && state.getMode() == originalMode) {
                        state.setLevel(levelLocal)
                        state.setMode(modelLocal)
                    }
                }
            }
        }

        // For parameters [a valid, b invalid, c valid], a draws bitmap into im1, b is skipped, and
        // c draws im1 into im2. im1 is then pooled and im2 is returned. With none valid, the
        // source itself is returned.
        var lastBitmap: Bitmap = bitmap

        for (i in 0 until parameters.size) {
            val gdh = parameters[i]
            if (isParamEnabled(gdh)) {
                val im = bitmapPool.getDirty(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                slim.drawBitmap(
                    im,
                    lastBitmap,
                    gdh.border,
                    gdh.anchor,
                    gdh.strength,
                    false
                )
                if (lastBitmap !== bitmap) {
                    bitmapPool.put(lastBitmap)
                }
                lastBitmap = im
            }
        }
        return lastBitmap
    }

    private fun processSafely(
        slim: Slim,
        bitmap: Bitmap,
        parameters: List<SlimExecuteParameter>
    ): Bitmap {
        return try {
            applyAllParams(slim, bitmap, parameters)
        } catch (e: Throwable) {
            LogUtils2.e3("SlimExecute", "Slim execute error", e)
            bitmap
        }
    }

    private fun getParametersOrEmpty(
        getParameters: () -> List<SlimExecuteParameter>
    ): List<SlimExecuteParameter> {
        return try {
            getParameters()
        } catch (e: Throwable) {
            LogUtils2.e3("--->getParametersOrEmpty error", e)
            emptyList()
        }
    }

    fun incrementFrame() {
        // StateFlow conflates, so rapid increments may collapse into a single emission.
        frameCount.value += 1
    }

    private fun isParamEnabled(gdh: SlimExecuteParameter): Boolean {
        return gdh.isValid()
    }


    private fun recycleBitmap(last: Bitmap?, src: Bitmap) {
        // The identity check keeps the caller's source out of the pool; last is null before the
        // first result.
        if (last != null && last !== src) {
            bitmapPool.put(last)
        }
    }

    // Taking the mutex cancels a running processWithSlim, whose finally block releases EGL.
    suspend fun releaseEgl() {
        mutex.mutate { }
    }
}
