/*
 * Renders a bitmap through a GPUImageFilter on an off-screen GL surface and returns an output
 * bitmap, with all work serialized by one coroutine mutex. A render call locks the mutex and runs
 * the caller's setup block. It then syncs the input bitmap and filter, builds the renderer and
 * surface lazily, and moves to the surface's GL thread to switch fast mode if asked, resize, pick
 * an output bitmap and draw. The renderer, surface, current bitmap and filter are shared state
 * that is changed under the mutex. destroyStarted is checked before and after locking, so once
 * destroy begins the public calls return early or return null.
 */
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap
import android.util.Log
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OffScreenGLSurfaceHelper : Closeable {

    /** 可复用的结果 Bitmap 池协议。 */
    interface BitmapPool {
        /**
         * May return null; obtainOutputBitmap then hands that null to the surface as the output
         * bitmap.
         */
        fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap?
        fun putBitmap(bitmap: Bitmap)

        /** 调用方可选择在使用完成后记录最近一次结果，方便池复用策略。 */
        fun setLastResultBitmap(bitmap: Bitmap?)

        /** 池可通过该方法返回上次结果，便于直接复用。 */
        fun getLastResultBitmap(): Bitmap?

        fun clear()
    }

    /**
     * 渲染状态：bitmap 池、快速渲染模式以及当前 bitmap 的 generationId。
     */
    class RenderState {
        /**
         * Atomics make these values visible across threads, because they are written without the
         * mutex (bitmapPool setter, enabledFastRenderer) and read on the GL thread.
         */
        private val bitmapPoolRef = AtomicReference<BitmapPool?>()
        private val fastRendererRef = AtomicBoolean(true)

        var bitmapPool: BitmapPool?
            get() = bitmapPoolRef.get()
            set(value) {
                bitmapPoolRef.set(value)
            }

        var fastRenderer: Boolean
            get() = fastRendererRef.get()
            set(value) {
                fastRendererRef.set(value)
            }

        /**
         * Generation id of the bitmap last uploaded to the renderer; reassigning currentBitmap
         * writes Int.MIN_VALUE here, so setImage uploads again until a real id is recorded.
         */
        var bitmapGenerationId: Int = Int.MIN_VALUE
    }

    private val destroyStarted = AtomicBoolean(false)
    /**
     * Raised by each enabledFastRenderer call so that withFastRendererMode can see that fast mode
     * was enabled while it held the lock.
     */
    private val fastRendererEnableCount = AtomicInteger(0)
    private var offScreenGLSurface: OffScreenGLSurface? = null
    private var renderer: GPUImageRenderer? = null
    var currentBitmap: Bitmap? = null
        private set(value) {
            field = value
            // Marks the new bitmap as not yet uploaded; setImage or ensureRenderer records its id
            // when they upload it.
            state.bitmapGenerationId = Int.MIN_VALUE
        }
    var filter: GPUImageFilter? = null
        private set
    internal val state = RenderState()

    private val mutex: Mutex by lazy { Mutex() }

    /**
     * 同步设置 Bitmap（mutex 内线程安全设置，不走 GL 线程）。
     *
     * - 若 bitmap 为 null 则清除当前图像
     */
    private fun setImage(image: Bitmap?, recycleImage: Boolean = false, force: Boolean = true) {
        // Same instance: skip only if its generationId still matches the uploaded one; an Android
        // bitmap changed in place gets a new generationId, so it falls through and is uploaded
        // again.
        if (currentBitmap === image) {
            if (currentBitmap?.generationId == state.bitmapGenerationId) {
                return
            } else {
                Log.w("OffScreenGL", "setImage: bitmap generationId changed, need reset")
            }
        }
        currentBitmap = image
        // The old image is deleted before any new upload, and also when image is null, which
        // clears the input.
        renderer?.deleteImage()
        if (image != null) {
            if (image.isRecycled) {
                currentBitmap = null // 无法继续,无法渲染
                return
            }
            val cureentRenderer = renderer
            // On the first render the filter is not set yet, so ensureRenderer returns null here;
            // applyFilter in prepareRender later creates the renderer once both exist.
            if (cureentRenderer == null) { // renderer 尚未创建,创建时一并传入图像
                ensureRenderer(recycleImage)
                return
            }
            // With force false the bitmap is stored but not uploaded, and its id stays
            // Int.MIN_VALUE, so a later call with the same bitmap uploads it.
            if (force) {
                state.bitmapGenerationId = image.generationId
                cureentRenderer.setImageBitmap(image, recycleImage)
            }
        }
    }

    override fun close() {
        destroy()
    }

    fun destroy() {
        // compareAndSet lets teardown start only once; close and repeated calls then do nothing.
        if (!destroyStarted.compareAndSet(false, true)) return

        // Teardown runs later on IO under the mutex, so it waits for any locked render or trim;
        // calls that arrive meanwhile already see destroyStarted.
        GlobalScope.launch(Dispatchers.IO) {
            mutex.withLock {
                val pool = state.bitmapPool
                val surface = offScreenGLSurface
                // 先清空引用，再释放资源
                state.bitmapPool = null
                offScreenGLSurface = null
                renderer = null
                currentBitmap = null
                filter = null
                pool?.clear()
                surface?.destroy()
            }
        }

    }

    /*开启快速渲染模式*/
    fun enabledFastRenderer() {
        if (destroyStarted.get()) return
        state.fastRenderer = true
        fastRendererEnableCount.incrementAndGet()
        // If a render holds the mutex, syncing is skipped; the flag and counter have already
        // changed, so the restore in withFastRendererMode or the next ensureSurface call applies
        // the mode.
        if (!mutex.tryLock()) return
        try {
            if (destroyStarted.get()) return
            syncFastRendererMode()
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Bitmap 复用池，销毁后为 null。
     */
    var bitmapPool: BitmapPool?
        get() = if (destroyStarted.get()) null else state.bitmapPool
        /**
         * Renames the JVM setter, which would otherwise clash with the setBitmapPool(BitmapPool?)
         * function below.
         */
        @JvmName("assignBitmapPool")
        set(value) {
            if (destroyStarted.get()) return
            // 先设置引用,再检查是否已销毁,防止竞态下遗漏清理
            state.bitmapPool = value
            if (destroyStarted.get()) {
                state.bitmapPool = null
            }
        }

    /** The same as setting [bitmapPool], in the call form most callers use. */
    fun setBitmapPool(pool: BitmapPool?) {
        bitmapPool = pool
    }


    /**
     * 通过 bitmapPool 获取输出 bitmap。
     * 若未设置 bitmapPool，返回 defaultBitmap。
     */
    private fun obtainOutputBitmap(
        surface: OffScreenGLSurface,
        defaultBitmap: Bitmap?,
    ): Bitmap? {
        // Without a pool, the caller's result bitmap is used, which may be null.
        val currentBitmapPool = state.bitmapPool ?: return defaultBitmap
        return try {
            val bitmap = currentBitmapPool.getBitmap(
                surface.width, surface.height, Bitmap.Config.ARGB_8888
            )
            // The new bitmap becomes the last result and the previous one goes back to the pool,
            // so a returned result stays out of the pool only until the next pooled render.
            val lastBitmapResult = currentBitmapPool.getLastResultBitmap()
            currentBitmapPool.setLastResultBitmap(bitmap)
            if (lastBitmapResult != null) {
                currentBitmapPool.putBitmap(lastBitmapResult)
            }
            bitmap
        } catch (e: Exception) {
            defaultBitmap
        }
    }

    /**
     * halfSpeed is passed on as the per-call fast renderer mode; null keeps the current mode.
     */
    suspend fun <Filter : GPUImageFilter> getSafetyResultBitmap(
        bitmap: Bitmap?,
        filter: Filter,
        resul: Bitmap? = null,
        renderFrameCount: Int = 2,
        halfSpeed: Boolean? = null,
        block: (suspend Filter.() -> Unit)? = null,
    ): Bitmap? = getSafetyResultBitmapImpl(bitmap, filter, resul, renderFrameCount, halfSpeed, null, block)

    /**
     * Passes no per-call fast renderer mode, so the current mode is used.
     */
    suspend fun <Filter : GPUImageFilter> getSafetyResultBitmapWithPreOnGl(
        bitmap: Bitmap?,
        filter: Filter,
        resul: Bitmap? = null,
        renderFrameCount: Int = 2,
        preOnGlThreadBlock: (suspend Filter.() -> Unit)?,
        block: (suspend Filter.() -> Unit)?,
    ): Bitmap? = getSafetyResultBitmapImpl(bitmap, filter, resul, renderFrameCount, null, preOnGlThreadBlock, block)

    /**
     * 在线程安全的前提下执行filter,并返回bitmap。
     *
     * 线程安全：整个关键区用同一把 mutex 包裹，外部主线程无需额外加锁。
     *
     * @param bitmapSource 渲染的输入bitmap，null 时立即返回 (null)
     * @param filter 本次渲染使用的滤镜
     * @param result 默认输出 bitmap，设置了 bitmapPool 时改用池中的 bitmap
     * @param renderFrameCount 渲染帧数
     * @param fastRenderer 本次渲染临时使用的快速渲染模式，null 表示沿用当前模式
     * @param preOnGlThreadBlock 在GL线程渲染前执行的副作用逻辑（如取样、状态收集）
     * @param block 在 mutex 内执行的准备逻辑（如设置 filter uniform 属性）
     */
    private suspend fun <Filter : GPUImageFilter> getSafetyResultBitmapImpl(
        bitmapSource: Bitmap?,
        filter: Filter,
        result: Bitmap? = null,
        renderFrameCount: Int = 2,
        fastRenderer: Boolean? = null,
        preOnGlThreadBlock: (suspend Filter.() -> Unit)? = null,
        block: (suspend Filter.() -> Unit)? = null,
    ): Bitmap? {
        // A null source returns null without taking the lock.
        val source = bitmapSource ?: return null
        if (destroyStarted.get()) return null
        return mutex.withLock {
            // Checked again because destroy may have started while this call waited for the lock.
            if (destroyStarted.get()) return null
            // Runs on the caller's context, under the lock and before the bitmap and filter are
            // synced.
            block?.invoke(filter)
            val offScreen = prepareRender(source, filter)
            if (offScreen == null) null
            else offScreen.runOnGLThread {
                preOnGlThreadBlock?.invoke(filter) // 在 GL 线程上、渲染前执行
                withFastRendererMode(fastRenderer) {
                    renderCurrentBitmap(offScreen, result, filter, renderFrameCount)
                }

            }
        }
    }

    /**
     * 在 mutex 内同步更新输入 bitmap 和 filter，为渲染做准备。
     * - setImage / applyFilter 为同步方法，直接在 mutex 内设置，不走 GL 线程
     */
    private fun prepareRender(
        image: Bitmap,
        filter: GPUImageFilter,
    ): OffScreenGLSurface? {
        // setImage comes first so that, on the first call, applyFilter can create the renderer
        // with both bitmap and filter; ensureSurface needs that renderer.
        setImage(image)
        applyFilter(filter)
        return ensureSurface()
    }

    private inline fun <T> withFastRendererMode(fastRenderer: Boolean?, block: () -> T): T {
        if (fastRenderer != null && fastRenderer != state.fastRenderer) {
            // Snapshot of the counter; a bump during block makes the restore below choose true.
            val enableSeq = fastRendererEnableCount.get()
            state.fastRenderer = fastRenderer
            syncFastRendererMode()
            try {
                return block()
            } finally {
                // The mode is restored as the negation of the requested one, which is the prior
                // value because the two differed, unless fast mode was enabled meanwhile. Example:
                // stored true, requested false, render with false, then restore true.
                state.fastRenderer =
                    if (fastRendererEnableCount.get() != enableSeq) true else !fastRenderer
                syncFastRendererMode()
            }
        } else {
            return block()
        }
    }

    /**
     * GL线程里调用
     */
    internal suspend fun renderCurrentBitmap(
        offScreen: OffScreenGLSurface,
        result: Bitmap?,
        filter: GPUImageFilter,
        renderFrameCount: Int,
    ): Bitmap? {
        // Reads currentBitmap, which prepareRender set under the same lock, rather than taking a
        // source argument.
        val bitmapSource = currentBitmap ?: return null
        if (bitmapSource.isRecycled) return null
        // The resize comes before obtainOutputBitmap, which reads the surface width and height for
        // its pool request.
        if (offScreen.width != bitmapSource.width || offScreen.height != bitmapSource.height) {
            offScreen.changeSurfaceSize(bitmapSource.width, bitmapSource.height)
        }
        return obtainOutputBitmap(offScreen, result).let { output ->
            offScreen.getBitmap(bitmapSource, output, filter, renderFrameCount)
        }
    }

    /**
     * 在 mutex 保护下于 GL 线程清除当前滤镜。
     */
    suspend fun clearFilter() {
        if (destroyStarted.get()) return
        // These checks skip the lock when there is nothing to clear; clearFilterImpl checks for
        // destroy again under the lock.
        if (filter == null) return
        val surface = offScreenGLSurface ?: return
        clearFilterImpl(surface)
    }

    /**
     * 异步版本，调用后立即返回不阻塞。
     */
    fun clearFilterAsync(){
        if (destroyStarted.get() || filter == null) return
        val surface = offScreenGLSurface ?: return
        // Launched on the surface's GL scope; the function returns before the filter is cleared.
        surface.glCoroutineScope.launch { clearFilterImpl(surface) }
    }


    /**
     * 原子化的 clearFilter 核心实现：mutex 保护关键区，deleteFilterOnGL 在 Surface 的 GL 线程上执行。
     */
    private suspend fun clearFilterImpl(surface: OffScreenGLSurface) {
        mutex.withLock {
            if (destroyStarted.get()) return
            // The immediate dispatcher runs in place when the code is already on the GL thread,
            // and otherwise switches to it.
            withContext(surface.glDispatcher.immediate) {
                if (destroyStarted.get()) return@withContext
                renderer?.deleteFilterOnGL()
                // With filter null, the next applyFilter assigns the filter to the renderer again,
                // even for the same instance.
                filter = null
            }
        }
    }


    /**
     * 在 GL 线程上释放当前图像与滤镜。
     */
    suspend fun trim() {
        mutex.withLock {
            if (destroyStarted.get()) return
            val filter = filter
            val bitmap = currentBitmap
            // Nothing to release: there is no initialized filter and no bitmap.
            if (filter?.isInitialized != true && bitmap == null) {
                return
            }
            val offScreen = offScreenGLSurface ?: return
            offScreen.runOnGLThread {
                // The renderer is kept and only its image and filter are released; nulling
                // currentBitmap resets the generation id, so the next render uploads again.
                renderer?.deleteImageOnGL()
                renderer?.deleteFilterOnGL()
                currentBitmap = null
                this.filter = null
            }
        }
    }

    private fun applyFilter(filter: GPUImageFilter) {
        if (this.filter === filter) return
        this.filter = filter
        ensureRenderer()?.let {
            // A renderer that ensureRenderer has just created already holds this filter, so it is
            // not assigned twice.
            if (it.filter !== filter)
                it.filter = filter
        }

    }

    internal fun syncFastRendererMode() {
        renderer?.also {
            // Applies the current rotation again, with only the fast flag taken from state.
            it.setRotation(it.rotation, false, state.fastRenderer)
        }
        // Mirroring is the inverse of fast mode, matching the flag that ensureSurface passes when
        // it builds the surface.
        offScreenGLSurface?.isVerticalMirror = !state.fastRenderer
    }

    private fun ensureRenderer(recycle: Boolean = false): GPUImageRenderer? {
        renderer?.also { return it }
        // Both a filter and a bitmap that is not recycled are needed; without them null is
        // returned and no renderer is made.
        val filter = filter ?: return null
        val image = currentBitmap ?: return null
        if (image.isRecycled) return null
        val newRenderer = GPUImageRenderer(filter)
        // Recorded together with the upload so that setImage can skip the same unchanged bitmap
        // later.
        state.bitmapGenerationId = image.generationId
        newRenderer.setImageBitmap(image, recycle)
        newRenderer.setRotation(newRenderer.rotation, false, state.fastRenderer)
        renderer = newRenderer
        return newRenderer
    }

    private fun ensureSurface(): OffScreenGLSurface? {
        val gpuImageRenderer = ensureRenderer() ?: return null
        val image = currentBitmap ?: return null
        if (image.isRecycled) return null
        // An existing surface is reused, and the mode is synced in case enabledFastRenderer
        // skipped it while the lock was held.
        offScreenGLSurface?.also {
            syncFastRendererMode()
            return it
        }
        // A new surface takes the bitmap's size and is mirrored when fast mode is off.
        return OffScreenGLSurface(image.width, image.height, !state.fastRenderer).also {
            offScreenGLSurface = it
            it.setRenderer(gpuImageRenderer)
        }
    }

}
