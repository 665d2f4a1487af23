/*
 * Runs OpenGL ES 2.0 rendering with no window: a dedicated HandlerThread owns an EGL context and a
 * pbuffer surface, and the thread is exposed as a coroutine dispatcher and scope. Callers set a
 * GLSurfaceView.Renderer, which is initialised on that thread, and then request bitmaps; each
 * request draws some frames there and reads the pbuffer into an ARGB_8888 bitmap. Resizing
 * recreates the pbuffer and tells the renderer. One atomic flag stops new work once destroy
 * begins, and destroy releases renderer and EGL resources on the GL thread before cancelling the
 * scope and quitting the thread. EGL and GL calls go through the GL dispatcher because the context
 * is made current only on that thread.
 */
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 处理离屏渲染, 避免在主线程执行耗时较长的渲染操作而导致卡死
 *
 * 不会做参数校验, 调用者需要保证: 传入参数是合理的
 */
class OffScreenGLSurface(
    width: Int,
    height: Int,
    isVerticalMirror: Boolean = true
) {
    companion object {
        private const val TAG = "OffScreenGLSurface"
        private const val LIST_CONFIGS = false
        /**
         * Default number of frames drawn per getBitmap call; every call raises its count to at
         * least 1.
         */
        const val DEFAULT_RENDER_FRAME_COUNT = 2

        /**
         * Runs when the destroy job ends, whether it finished, failed or was cancelled, and logs
         * only non-cancellation errors. It cancels the scope so nothing queued runs afterwards,
         * then quitSafely lets already-due messages run before the looper stops.
         */
        private fun onDestroyJobCompleted(surface: OffScreenGLSurface, e: Throwable?) {
            if (e != null && e !is CancellationException) {
                Log.e(TAG, "销毁离屏 surface job error", e)
            }
            surface.glCoroutineScope.cancel()

            try {
                Log.i(TAG, "开始关闭离屏渲染线程")
                val success = surface.glThread.quitSafely()
                if (success) {
                    Log.i(TAG, "关闭离屏渲染线程成功")
                } else {
                    Log.w(TAG, "关闭离屏渲染线程失败")
                }
            } catch (ex: Exception) {
                Log.e(TAG, "离屏渲染线程关闭错误", ex)
            }
        }
    }

    /**
     * Current pbuffer size. It is written only by changeSurfaceSize on the GL thread, and
     * convertToBitmap reads it to size the output bitmap and the glReadPixels buffer.
     */
    var width: Int = width
        private set
    var height: Int = height
        private set
    /**
     * Picks the readback path in convertToBitmap: the native adjustBitmap call when true, or a
     * plain glReadPixels copy when false.
     */
    var isVerticalMirror: Boolean = isVerticalMirror

    /**
     * Assigned by the setup coroutine started in init. releaseGLResources checks isInitialized on
     * each of these, so teardown still works if setup stopped partway.
     */
    private lateinit var egl10: EGL10
    private lateinit var eglContext: EGLContext
    private lateinit var eglDisplay: EGLDisplay
    private lateinit var eglSurface: EGLSurface
    private lateinit var eglConfigs: Array<EGLConfig?>
    private var eglConfig: EGLConfig? = null
    private var gl10: GL10? = null
    private var renderer: GLSurfaceView.Renderer? = null
    /**
     * Becomes true only after onSurfaceCreated and onSurfaceChanged have run on the GL thread.
     * releaseGLResources flushes and deletes only when it is set, so a renderer that was never
     * initialised is not drawn.
     */
    private var rendererReady: Boolean = false
    /**
     * Set exactly once by destroy. Public entry points check it before switching to the GL thread
     * and again after, because destroy can start between the two checks.
     */
    private val destroyStarted = AtomicBoolean(false)

    /**
     * The random suffix gives each instance its own thread name in logs.
     */
    private val glThread = HandlerThread("OffScreenGLSurfaceThread-${UUID.randomUUID()}")
    /**
     * As a supervisor, a failing child coroutine does not cancel its siblings or the scope.
     */
    private val glJob = SupervisorJob()

    val glDispatcher: HandlerDispatcher
    val glCoroutineScope: CoroutineScope

    init {
        glThread.start()
        Log.i(TAG, "create OffScreenGLSurface ${glThread.name}")

        // The looper exists only after start(), so the thread must be started first.
        glDispatcher = Handler(glThread.looper).asCoroutineDispatcher()
        glCoroutineScope = CoroutineScope(glDispatcher + glJob)

        // Setup is posted rather than run in the constructor, so the constructor returns before
        // EGL exists. It has no suspension points and was posted first, so work later posted to
        // this Handler runs after it.
        glCoroutineScope.launch {
            // Receives the EGL major and minor version from eglInitialize; the value is not read
            // afterwards.
            val version = IntArray(2)
            val surfaceAttribs =
                intArrayOf(
                    EGL10.EGL_WIDTH,
                    this@OffScreenGLSurface.width,
                    EGL10.EGL_HEIGHT,
                    this@OffScreenGLSurface.height,
                    EGL10.EGL_NONE
                )

            egl10 = EGLContext.getEGL() as EGL10
            eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            egl10.eglInitialize(eglDisplay, version)
            eglConfig = chooseConfig()

            val attribList = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
            )
            eglContext =
                egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribList)
            eglSurface = egl10.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs)
            // Binds the context to the GL thread, so every later GL call must run on glThread.
            egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            gl10 = eglContext.gl as GL10
        }
    }

    /**
     * Uses the two-call pattern: the first query, with a null array, only counts matching configs;
     * the second fills an array of that size. The first match is returned. eglConfigs is kept so
     * listConfig can print it.
     */
    private fun chooseConfig(): EGLConfig? {
        val attribList = intArrayOf(
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_NONE
        )
        val numConfig = intArrayOf(0)

        egl10.eglChooseConfig(eglDisplay, attribList, null, 0, numConfig)
        val configNumber = numConfig[0]
        eglConfigs = arrayOfNulls(configNumber)
        egl10.eglChooseConfig(eglDisplay, attribList, eglConfigs, configNumber, numConfig)

        return eglConfigs[0]
    }

    /**
     * Reuses the given bitmap only when it is unrecycled, mutable, exactly width×height and
     * ARGB_8888; otherwise it allocates a new one and returns null on OutOfMemoryError. It must
     * run on the GL thread after the frames are drawn.
     */
    private fun convertToBitmap(bitmap: Bitmap?): Bitmap? {
        var out = bitmap
        if (out == null || out.isRecycled || !out.isMutable || out.width != width || out.height != height || out.config != Bitmap.Config.ARGB_8888) {
            try {
                out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                return null
            }
        }

        if (isVerticalMirror) {
            GPUImageNativeLibrary.adjustBitmap(out)
        } else {
            // Example: a 1080×1920 surface needs 1080*1920*4 = 8,294,400 bytes. glReadPixels
            // starts from the bottom-left row, and this path copies the rows in that order without
            // flipping them.
            val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            out.copyPixelsFromBuffer(pixels)
        }

        return out
    }

    /**
     * Returns 0 when the query fails, so in the log a failed query looks the same as a real size
     * of zero.
     */
    private fun getConfigAttrib(config: EGLConfig?, attribute: Int): Int {
        val value = IntArray(1)
        return if (egl10.eglGetConfigAttrib(eglDisplay, config, attribute, value)) value[0] else 0
    }

    /**
     * Prints depth, stencil and colour sizes for every config found by chooseConfig, so
     * chooseConfig must have run first.
     */
    private fun listConfig() {
        Log.i(TAG, "Config List {")

        for (config in eglConfigs) {
            val d: Int = getConfigAttrib(config, EGL10.EGL_DEPTH_SIZE)
            val s: Int = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE)
            val r: Int = getConfigAttrib(config, EGL10.EGL_RED_SIZE)
            val g: Int = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE)
            val b: Int = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE)
            val a: Int = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE)

            Log.i(TAG, "    <d,s,r,g,b,a> = <$d,$s,$r,$g,$b,$a>")
        }

        Log.i(TAG, "}")
    }

    /**
     * Order matters: the renderer's GL objects are deleted while the context is still current,
     * then the context is unbound, the surface and context are destroyed, and the display is
     * terminated. Each step has its own try, so one failure does not skip the later steps.
     */
    private fun releaseGLResources() {
        val currentRenderer = renderer
        if (currentRenderer != null && rendererReady) {
            try {
                // 连续多发一帧（用于确保 GL 端收尾任务被处理）
                currentRenderer.onDrawFrame(gl10)
                currentRenderer.onDrawFrame(gl10)
            } catch (t: Throwable) {
                Log.w(TAG, "flush renderer tasks failed", t)
            }
            // Only a GPUImageRenderer gets its image texture and filter deleted here.
            if (currentRenderer is GPUImageRenderer) {
                try {
                    currentRenderer.deleteImageOnGL()
                } catch (t: Throwable) {
                    Log.w(TAG, "delete image texture failed", t)
                }
                try {
                    currentRenderer.deleteFilterOnGL()
                } catch (t: Throwable) {
                    Log.w(TAG, "destroy filter failed", t)
                }
            }
        }
        // If the display was never obtained, there is no EGL state to tear down.
        if (!this::egl10.isInitialized || !this::eglDisplay.isInitialized) {
            return
        }

        try {
            // Unbinding first means neither the surface nor the context is current when it is
            // destroyed.
            if (this::eglContext.isInitialized) {
                egl10.eglMakeCurrent(
                    eglDisplay,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT
                )
            }
        } catch (t: Throwable) {
            Log.w(TAG, "eglMakeCurrent release failed", t)
        }

        try {
            if (this::eglSurface.isInitialized) {
                egl10.eglDestroySurface(eglDisplay, eglSurface)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "eglDestroySurface failed", t)
        }

        try {
            if (this::eglContext.isInitialized) {
                egl10.eglDestroyContext(eglDisplay, eglContext)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "eglDestroyContext failed", t)
        }

        try {
            egl10.eglTerminate(eglDisplay)
        } catch (t: Throwable) {
            Log.w(TAG, "eglTerminate failed", t)
        }
    }

    /**
     * On the GL thread, replaces the pbuffer with one of the new size and rebinds the same
     * context, so objects created in that context stay usable. For example, going from 720×1280 to
     * 1080×1920 makes the next getBitmap read 1080×1920 pixels.
     */
    suspend fun changeSurfaceSize(newWidth: Int, newHeight: Int) {
        if (destroyStarted.get()) return
        withContext(glDispatcher) {
            if (destroyStarted.get()) return@withContext

            width = newWidth
            height = newHeight

            val surfaceAttribs =
                intArrayOf(
                    EGL10.EGL_WIDTH,
                    width,
                    EGL10.EGL_HEIGHT,
                    height,
                    EGL10.EGL_NONE
                )

            egl10.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = egl10.eglCreatePbufferSurface(
                eglDisplay,
                eglConfig,
                surfaceAttribs
            )
            egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            renderer?.onSurfaceChanged(gl10, width, height)
        }
    }

    /**
     * compareAndSet makes every call after the first a logged no-op.
     */
    fun destroy() {
        if (!destroyStarted.compareAndSet(false, true)) {
            Log.i(TAG, "destroy ignored: already started")
            return
        }
        Log.i(TAG, "开始销毁离屏 surface")
        // 在 GL 线程完成 GL 资源释放，确保不会在 eglTerminate 之后再操作 EGL/GL。
        glCoroutineScope.launch {
            try {
                releaseGLResources()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(TAG, "销毁离屏 surface error", e)
            }
        }.invokeOnCompletion { e ->
            onDestroyJobCompleted(this, e)
        }
    }

    /**
     * 使用当前 renderer 渲染，并返回渲染到 offline 区域后的 bitmap；
     * filter 若实现 OnAsyncFilterListener，会在渲染前后收到回调
     * @param bitmap 传给 filter 回调的输入 bitmap
     * @param outBitmap 输出位图（可复用）
     * @param filter 渲染前后接收回调的滤镜
     * @param renderFrameCount 连续渲染帧数, 确保资源等待完成
     * @return 渲染到 offline 区域后的离屏 bitmap
     */
    suspend fun getBitmap(
        bitmap: Bitmap,
        outBitmap: Bitmap? = null,
        filter: GPUImageFilter,
        renderFrameCount: Int = DEFAULT_RENDER_FRAME_COUNT
    ): Bitmap? {
        // Renders with a filter. onDrawPre runs in the caller's context before the switch, and
        // onDrawAfter runs on the GL thread after the frames and before readback.
        if (destroyStarted.get()) return null
        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.")
            return null
        }
        if (filter is OnAsyncFilterListener) {
            (filter as OnAsyncFilterListener).onDrawPre(bitmap, glDispatcher)
        }

        // immediate skips re-posting when the caller is already on the GL thread, for example
        // inside runOnGLThread.
        return withContext(glDispatcher.immediate) {
            if (destroyStarted.get()) return@withContext null
            // A count of 0 or less draws one frame, and 3 draws three.
            val frameCount = renderFrameCount.coerceAtLeast(1)
            repeat(frameCount) {
                renderer!!.onDrawFrame(gl10)
            }

            if (filter is OnAsyncFilterListener) {
                (filter as OnAsyncFilterListener).onDrawAfter(bitmap, glDispatcher)
            }

            convertToBitmap(outBitmap)
        }
    }

    /**
     * 使用当前 renderer 的 filter 进行渲染并返回 bitmap
     *
     * @param outBitmap 输出位图（可复用）
     * @param renderFrameCount 连续渲染帧数, 确保资源等待完成
     * @return 渲染到 offline 区域后的离屏 bitmap
     */
    suspend fun getBitmap(
        outBitmap: Bitmap? = null,
        renderFrameCount: Int = DEFAULT_RENDER_FRAME_COUNT
    ): Bitmap? {
        // Same flow as the overload above, but without filter callbacks.
        if (destroyStarted.get()) return null
        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.")
            return null
        }

        return withContext(glDispatcher.immediate) {
            if (destroyStarted.get()) return@withContext null

            val frameCount = renderFrameCount.coerceAtLeast(1)
            repeat(frameCount) {
                renderer!!.onDrawFrame(gl10)
            }

            convertToBitmap(outBitmap)
        }
    }

    /**
     * 在 GL 线程执行 block。
     *
     * @param block 在 GL 线程执行的逻辑
     * @return block 的返回值
     */
    suspend fun <T> runOnGLThread(block: suspend () -> T): T {
        // Throws CancellationException instead of returning a value, so a caller's coroutine
        // treats a destroyed surface as cancellation.
        if (destroyStarted.get()) {
            throw CancellationException("OffScreenGLSurface has been destroyed")
        }
        return withContext(glDispatcher.immediate) {
            if (destroyStarted.get()) {
                throw CancellationException("OffScreenGLSurface has been destroyed")
            }
            block()
        }
    }

    /**
     * 为离屏渲染 surface 设置自定义 Renderer
     */
    fun setRenderer(renderer: GLSurfaceView.Renderer) {
        // The field is assigned at once on the caller's thread, so getBitmap's null check passes
        // right away. Initialisation is queued on the GL thread, and draws requested from another
        // thread are queued behind it.
        if (destroyStarted.get()) return
        this.renderer = renderer
        glCoroutineScope.launch {
            if (destroyStarted.get()) return@launch
            renderer.onSurfaceCreated(gl10, eglConfig)
            renderer.onSurfaceChanged(gl10, width, height)
            rendererReady = true
        }
    }
}
