/*
 * Applies a face-beauty GPU filter to the image held by the drawing proxy, draws the rendered
 * result as a preview and commits it when the user confirms. The filter comes from the proxy's
 * cache when one is stored there. A GpuFilterController renders it and reports back through
 * onResult. setupComposeContent attaches that controller and observes the filter's face-detected
 * LiveData, whose values set isPanelLocked and so decide whether the not-detected hint appears.
 * Canvas touches and panel sliders share one isTouching flag, and reset clears it.
 */
package com.ralbenex.bodybeautify.controller.compose

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BeautifyFilterAdapter
import unnamed.BeautifyOperateStack
import unnamed.BodyTagController
import unnamed.EffectSource
import unnamed.FaceBeautyFilter2
import unnamed.GpuFilterController
import unnamed.HdRenderer
import unnamed.ImageWrapper
import unnamed.LayeredCache
import unnamed.LogUtils2
import unnamed.MeasureType
import unnamed.OrgDrawProxyView

abstract class BodyBeautifyController(
    binding: FragmentBodyBeautifyBinding,
    proxy: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(binding, proxy, tagController), GpuFilterController.FilterCallback {

    val container: LinearLayout = binding.headContainer

    /**
     * Built on first access, so the cache lookup happens only once per controller.
     */
    val filter: FaceBeautyFilter2 by lazy { obtainFilter(proxy) }

    val controller: GpuFilterController by lazy { createController(proxy) }

    /**
     * Lazy so the same Observer instance is given to observe and to removeObserver; a fresh
     * instance would not be removed.
     */
    private val visibilityObserver by lazy { createVisibilityObserver() }

    /**
     * One Runnable instance, so removeCallbacks cancels a hide that was posted earlier.
     */
    private val hideRunnable by lazy { createHideRunnable(binding) }

    /**
     * Touch and slider tracking write the same flag, so whichever ends first clears it for both.
     */
    private var isTouching = false

    /** A slider of the panel is being dragged: the same touching flag as a touch on the canvas. */
    fun startSliderTracking() {
        isTouching = true
    }

    fun stopSliderTracking() {
        isTouching = false
    }

    /** Whether the canvas or a slider is being touched. */
    val isDragActive: Boolean
        get() = isTouching

    /**
     * Holds the last value from the face-detected LiveData; while true, the hint stays hidden and
     * no timer is posted.
     */
    private var isPanelLocked = false

    override fun isPreviewEnabled() = true

    override fun isFilterEditable() = true

    override fun provideFilter(source: EffectSource<*>): GPUImageFilter = filter

    override fun setupComposeContent() {
        super.setupComposeContent()
        // Registers this as the FilterCallback, so rendered images arrive in onResult.
        controller.attach(this)
        // 绑定可见
        filter.getFaceDetectedLiveData().observe(lifecycleOwner, visibilityObserver)
    }

    // 优先复用缓存中的滤镜，类型不符时上报并新建
    private fun obtainFilter(proxy: OrgDrawProxyView): FaceBeautyFilter2 {
        val key = FaceBeautyFilter2::class.java.name
        // When the key holds some other type, the problem is reported and a new filter is returned
        // without replacing the cached entry.
        return if (proxy.cacheMap.contains(key)) {
            when (val obj = proxy.cacheMap.get(key)) {
                is FaceBeautyFilter2 -> obj
                else -> {
                    AppFeatures.reportException(RuntimeException("key{$key} 重复了！ 需要的的是 ${FaceBeautyFilter2::class.java.canonicalName} ,发现的是 $obj"))
                    FaceBeautyFilter2()
                }
            }
        } else {
            FaceBeautyFilter2().also { proxy.cacheMap.put(1, key, it) }
        }
    }

    /**
     * Releases the controller, restores the filter's default options and redraws.
     */
    fun resetState() {
        controller.release()
        filter.applyDefaultOptions()
        invalidate()
    }

    /**
     * Only detaches the controller and does not release it, then drops the observer and any
     * pending hint hide.
     */
    override fun reset() {
        isTouching = false
        LogUtils2.debug("test_", "======reset")

        controller.detach()
        filter.getFaceDetectedLiveData().removeObserver(visibilityObserver)
        rootBinding.tvNotDetect.removeCallbacks(hideRunnable)
        rootBinding.tvNotDetect.visibility = View.GONE
        invalidate()
    }

    override fun confirm() {
        val target = controller.getTarget()
        // With no adapter or no change, the base confirm runs directly, with no loading overlay
        // and no pushed operation.
        if (target !is BeautifyFilterAdapter || target.noChange()) {
            super.confirm()
            return
        }
        MessageBus.INSTANCE.showLoad(null, true)

        // 操作处理
        lifecycleOwner.lifecycleScope.launch {
            // Suspends until the controller is ready, before the operation is pushed and the
            // result image is read.
            controller.awaitReady()
            // The operation is pushed and processed on the IO dispatcher; its result is stored
            // back on the scope's main dispatcher.
            val result = withContext(Dispatchers.IO) {
                // 添加操作
                BeautifyOperateStack.getInstance().pushOperate(proxy)
                // 常规处理
                onSubmit(target)
            }

            // 保存结果
            BeautifyOperateStack.getInstance().current?.operate = result

            // 仅在日志开启时输出，输出期间临时设置日志参数，结束后恢复
            val logConfig = LogUtils2.settings()
            val methodOffset = logConfig.methodOffset
            val methodCount = logConfig.methodCount
            if (logConfig.isEnabled) {
                val (savedOffset, savedCount) = synchronized(logConfig) {
                    logConfig.methodOffset to logConfig.methodCount
                }
                logConfig.methodOffset = methodOffset
                logConfig.methodCount = methodCount
                try {
                    LogUtils2.trace("ComposeFuController", "onSubmit: operate=$result", this@BodyBeautifyController)
                } finally {
                    synchronized(logConfig) {
                        // Restores the saved values only if the settings still hold the ones set
                        // above, so a change made by other code during the trace is kept.
                        if (logConfig.methodOffset == methodOffset && logConfig.methodCount == methodCount) {
                            logConfig.methodOffset = savedOffset
                            logConfig.methodCount = savedCount
                        }
                    }
                }
            }

            // Stores the rendered image on the proxy with a null mask before the base confirm
            // completes.
            with(HdRenderer) { proxy.storeResultWithMask(controller.getResultImage(), null) }

            super@BodyBeautifyController.confirm()
        }.invokeOnCompletion { e -> onTaskCancelled(e) }
    }

    // 常规处理
    private suspend fun onSubmit(adapter: BeautifyFilterAdapter): LayeredCache<*, *> {
        // A MeasureType built from the adaptive source's type turns the adapter into the
        // LayeredCache saved as the operation.
        val measure = MeasureType(adaptiveSource.type)
        return measure.process(adapter)
    }

    // 任务结束（完成、失败或取消）后调用
    private fun onTaskCancelled(e: Throwable?) {
        // Runs on completion, failure or cancellation, so the loading overlay shown by confirm is
        // hidden in every case.
        MessageBus.INSTANCE.hideLoad()
    }

    override fun hasChanges(): Boolean = super.hasChanges()

    override fun onDraw(canvas: Canvas) {
        // Default drawing wins when requested; otherwise the result image is drawn with the
        // proxy's matrix, and the default drawing is the fallback when no image exists.
        if (shouldDrawDefault()) {
            super.onDraw(canvas)
            return
        }
        // 有处理结果时，绘制结果图
        val image = controller.getResultImage()
        if (image != null) {
            ImageWrapper.draw(image, canvas, proxy.getDrawMatrix())
            return
        }
        super.onDraw(canvas)
    }

    override fun onResult(image: ImageWrapper?) {
        invalidate()

        val target = controller.getTarget()
        // Targets that are not adapters, and beautify-only images, leave the hint untouched.
        val adapter = target as? BeautifyFilterAdapter ?: return
        if (adapter.isOnlyBeautifyImage()) return

        val binding = rootBinding
        // Each result cancels the previous hide, so an unlocked hint stays up for 5 * 1000 = 5000
        // ms after the latest result.
        binding.tvNotDetect.visibility = if (!isPanelLocked) View.VISIBLE else View.GONE
        binding.tvNotDetect.removeCallbacks(hideRunnable)
        if (!isPanelLocked) {
            binding.tvNotDetect.postDelayed(hideRunnable, 5 * 1000L)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When touch is disabled, the event is refused and the flag is left unchanged.
        if (!isTouchEnabled()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
            }
        }
        // Moves and other actions keep the flag as it is; every accepted event still reaches the
        // base handler.
        return super.onTouchEvent(event)
    }

    private fun hideHint(binding: FragmentBodyBeautifyBinding) {
        binding.tvNotDetect.visibility = View.GONE
    }

    private fun createController(proxy: OrgDrawProxyView): GpuFilterController {
        return GpuFilterController(proxy, lifecycleOwner)
    }

    private fun createHideRunnable(binding: FragmentBodyBeautifyBinding): Runnable {
        return Runnable {
            hideHint(binding)
        }
    }

    private fun createVisibilityObserver(): Observer<Boolean> {
        return Observer<Boolean> {
            isPanelLocked = it
        }
    }
}
