/*
 * Turns a stream of type and strength parameters into filtered bitmaps that are handed to
 * Callback.saveResult. setParameter and updateParameterValue write the latest parameter into a
 * MutableStateFlow. A coroutine in the owner's lifecycleScope collects that flow only while the
 * owner is RESUMED and runs applyOptimization for each value. Filters come from
 * getOrCreateUnlessFailed, whose create override maps a type to a new filter. Rendering goes
 * through a lazily built OffScreenGLSurfaceHelper backed by a small bitmap pool, and release stops
 * collection before destroying that helper.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.FloatRange
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ralbenex.newphotofix.controller.optimization.filter.ContrastBrightnessFilter
import com.ralbenex.newphotofix.controller.optimization.filter.EyeOptimizationFilter
import com.ralbenex.newphotofix.controller.optimization.filter.MildEnhanceFilter
import com.ralbenex.newphotofix.controller.optimization.filter.OffScreenBlendFilter
import com.ralbenex.newphotofix.controller.optimization.filter.OptimizationFilter
import com.ralbenex.newphotofix.controller.optimization.filter.PortraitFilter
import com.ralbenex.newphotofix.controller.optimization.filter.SaturationSharpenFilter
import com.ralbenex.newphotofix.controller.optimization.filter.StrongEnhanceFilter
import java.util.Stack
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PhotoOptimizer(
    val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val callback: Callback
) : LazyValueCache<Int, OptimizationFilter<*>>() { // 优化器
    /**
     * 优化过滤器工厂
     */
    companion object FilterFactory { // 伴生对象

        /**
         * 创建过滤器
         */
        fun createFilter(type: Int): OptimizationFilter<*>? {

            // Types 2 through 7 map to filters. Any other type, including the 0 of the initial
            // parameter, yields null, which applyOptimization treats as passing the source bitmap
            // through unchanged.
            return when (type) {

                2 -> EyeOptimizationFilter()

                3 -> ContrastBrightnessFilter()

                4 -> SaturationSharpenFilter()

                5 -> StrongEnhanceFilter()

                6 -> PortraitFilter()

                7 -> MildEnhanceFilter()

                else -> null
            }

        }
    }

    // 优化参数
    val parameter = OptimizationParameter(0, 0f)

    // 优化参数流
    private val parameterFlow = MutableStateFlow(parameter)

    // 优化任务
    private val optimizationJob = lifecycleOwner.lifecycleScope.launch {
        // Collection is cancelled when the owner drops below RESUMED and restarted on resume.
        // Because a StateFlow replays its current value, the latest parameter is applied again
        // after each resume.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            parameterFlow.collect {
                // The first value collected is the initial OptimizationParameter(0, 0f), so the
                // source is first saved unfiltered. Rapid updates are conflated, so intermediate
                // parameters may never be applied.
                applyOptimization(it)
            }
        }
    }

    // 离屏GL Surface Helper
    private val helperLazy = lazy {
        OffScreenGLSurfaceHelper().apply {
            // At most two spare bitmaps are kept between renders.
            setBitmapPool(ReusableBitmapPool(2))
        }
    }

    // 获取离屏GL Surface Helper
    private val helper: OffScreenGLSurfaceHelper by helperLazy

    // 创建过滤器
    override fun create(type: Int): OptimizationFilter<*>? {
        // 创建优化过滤器
        return createFilter(type)
    }

    // 设置更新优化参数
    fun setParameter(parameter: OptimizationParameter) {
        updateParameter(parameter)
    }

    // 更新优化参数
    private fun updateParameter(parameter: OptimizationParameter) {
        // A StateFlow only emits a value that is not equal to the current one. Because
        // OptimizationParameter is a data class, setting the same type and strength again triggers
        // no new run.
        parameterFlow.value = parameter
    }

    // 应用优化参数
    private suspend fun applyOptimization(parameter: OptimizationParameter) {
        // Exceptions are logged through LogUtils.e and swallowed, so one failed render does not
        // stop the collector.
        runCatching {
            // 获取原始图像
            val sourceBitmap = callback.getSourceBitmap()

            // The return leaves applyOptimization itself, since runCatching is inline. No callback
            // is made when there is no usable source.
            if (sourceBitmap == null || sourceBitmap.isRecycled) {

                return
            }

            // 获取过滤器（缓存）
            val optimizationFilter = getOrCreateUnlessFailed(parameter.type)

            // 如果过滤器为空
            if (optimizationFilter == null) {
                // 直接通知回调，保存结果图像
                callback.saveResult(parameter, sourceBitmap)
                return
            }

            // 设置过滤器强度
            optimizationFilter.setStrength(parameter.strength)

            // 如果过滤器未激活
            if (!optimizationFilter.isActive()) {
                // 直接通知回调，保存结果图像
                callback.saveResult(parameter, sourceBitmap)

                return
            }

            // 离屏混合过滤器
            if (optimizationFilter is OffScreenBlendFilter) {

                // Blend filters get the helper and source for their own pass before the result
                // bitmap is read.
                optimizationFilter.applyToBitmap(helper, sourceBitmap)

            }

            // 获取结果图像
            val resultBitmap = helper.getSafetyResultBitmap(
                sourceBitmap, optimizationFilter.filter
            )

            // A null result produces no callback, so the previously saved result stays in place.
            resultBitmap?.let {
                // 通知回调，保存结果图像
                callback.saveResult(parameter, it)
            }
        }.onFailure(LogUtils::e)
    }

    // 更新优化参数
    fun updateParameterValue(type: Int, @FloatRange(from = 0.0, to = 100.0) strength: Float) {
        // Builds a fresh parameter. Passing the same values as the current ones does not re-run
        // the filter.
        updateParameter(OptimizationParameter(type, strength))
    }

    // 可重复使用 BitmapPool
    private class ReusableBitmapPool(private val maxSize: Int) : OffScreenGLSurfaceHelper.BitmapPool {

        private val pool = Stack<Bitmap>()

        /**
         * Held apart from the stack, so clear does not reset it.
         */
        private var lastResultBitmap: Bitmap? = null

        override fun getLastResultBitmap(): Bitmap? {
            return lastResultBitmap
        }

        override fun setLastResultBitmap(bitmap: Bitmap?) {
            lastResultBitmap = bitmap
        }


        /**
         * Pops until a bitmap matches width, height and config and is not recycled. Non-matching
         * bitmaps are dropped from the pool. For example, with 200x200 on top of 100x100, a
         * request for 100x100 discards the 200x200 and returns the 100x100. A new bitmap is
         * created only when the stack runs empty.
         */
        override fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap {

            while (pool.isNotEmpty()) {

                val pop = pool.pop()

                if (pop.width == width && pop.height == height && pop.config == config && !pop.isRecycled) {

                    return pop

                }

            }

            return Bitmap.createBitmap(width, height, config)
        }

        override fun putBitmap(bitmap: Bitmap) {

            // 检查bitmap回收状态

            if (!bitmap.isRecycled && bitmap.isMutable) {

                // Only unrecycled, mutable bitmaps are kept. Once the pool holds maxSize entries,
                // further bitmaps are not stored, and the loop trims any excess.
                if (pool.size < maxSize) {

                    pool.push(bitmap)
                }

                while (pool.size > maxSize) {

                    pool.pop()
                }

            }
        }

        override fun clear() {
            pool.clear()
        }
    }

    /**
     * 释放
     */
    fun release() {

        LogUtils.d("OptimizationFilterFactory", "recycle")

        optimizationJob.cancel()

        // Skipping an uninitialized helper avoids building a GL helper only to destroy it.
        if (helperLazy.isInitialized()) {

            LogUtils.d("OptimizationFilterFactory", "destroy OffScreenGLSurfaceHelper")

            lifecycleOwner.lifecycleScope.launch {

                try {

                    LogUtils.d("OptimizationFilterFactory", "wait optimizationJob end")

                    // Waiting for the cancelled collector keeps destroy from running during a
                    // render. The finally block still destroys the helper if this coroutine is
                    // cancelled while waiting.
                    optimizationJob.join()

                } finally {

                    LogUtils.d(
                        "OptimizationFilterFactory",
                        "destroy OffScreenGLSurfaceHelper now"
                    )

                    helper.destroy()
                }
            }
        }
    }

    /**
     * strength is annotated as 0 to 100 and is passed unchanged to setStrength.
     */
    data class OptimizationParameter(
        val type: Int,
        @FloatRange(from = 0.0, to = 100.0) val strength: Float
    )

    // 回调
    interface Callback {

        // 获取原始图像
        fun getSourceBitmap(): Bitmap?

        // 保存结果图像
        fun saveResult(parameter: OptimizationParameter, bitmap: Bitmap)
    }
}
