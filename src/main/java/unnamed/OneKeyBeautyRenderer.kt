/*
 * Renders a styled copy of a source bitmap by running a fixed chain of GPU filters off-screen,
 * after mapping a style's grouped parameters to filter values. renderStyle renders one given style
 * and caches it as lastResult, renderOnce renders the style source's current parameters, and
 * renderAndCollect renders each style the conflated MutexFlow emits until the flow ends. All three
 * run on the main dispatcher, hand the lazily built filter group to the off-screen helper and
 * apply the style in the helper's pre-GL callback. Filters are reset whenever the style id
 * changes, and updateRenderedBitmap drops the cached result and disposes the flow.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.FloatRange
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.objectListOf
import androidx.compose.ui.util.lerp
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.compat.GPUImageFilterGroupCompat
import jp.co.cyberagent.android.gpuimage.compat.RenderStage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map

/**
 * bitmapProvider is called on every render call and may return null to skip rendering, while
 * helperProvider is called only once, through helperLazy.
 */
internal class OneKeyBeautyRenderer(
    private val context: Context,
    private val bitmapProvider: () -> Bitmap?,
    private val helperProvider: () -> OffScreenGLSurfaceHelper,
    private val faceBeautyStateProvider: () -> FaceBeautyState?,
    private val styleParamSource: StyleParamSource
) {

    /**
     * renderStyle compares styleParameter with equals to decide whether the cached bitmap can be
     * returned without rendering.
     */
    data class RenderResult(
        val styleParameter: StyleParameter,
        val bitmap: Bitmap?,
    )

    private val helperLazy = lazy { helperProvider() }
    /**
     * Set only by updateRenderedBitmap, compared by identity, and read by the face-beauty filter
     * through its second lambda.
     */
    private var renderedBitmap: Bitmap? = null
    /**
     * Null means nothing is cached, which also makes the next renderStyle pass a filter runner so
     * the suspend tasks run.
     */
    private var lastResult: RenderResult? = null

    /**
     * Maps a parameter id, used as the filter type, to the filter that handles it; filled on first
     * lookup in setFilterValue.
     */
    private val filtersByType = mutableIntObjectMapOf<FilterControl>()

    /**
     * List order is both the order filters are added to the group and the order searched when a
     * parameter type is resolved to a filter.
     */
    private val filterListLazy = lazy {
        objectListOf(
            createFaceBeautyFilter(),
            WhiteBalanceFilter(),
            ExposureGpuFilter(),
            BrightnessGpuFilter(),
            ContrastGpuFilter(),
            SaturationGpuFilter(),
            SharpenFilter(),
            ContrastFilter(),
            HighlightShadowGpuFilter(),
            WhiteBalanceFilter(),
            SimplexNoiseOverlayFilter(),
            VignetteFilter()
        )
    }

    /**
     * Every list entry must be a GPUImageFilter or a RenderStage; any other type makes error throw
     * IllegalStateException the first time the group is built.
     */
    private val filterGroupLazy = lazy {
        GPUImageFilterGroupCompat().apply {
            for (i in 0 until filterList.size) {
                when (val filter = filterList[i]) {
                    is GPUImageFilter -> {
                        addFilter(filter)
                    }

                    is RenderStage -> {
                        addFilter(filter)
                    }

                    else -> {
                        error("Unsupported filter type: ${filter.javaClass}")
                    }
                }
            }
        }
    }

    /**
     * A paramId with no entry here is skipped by applyParameter, so it never reaches a filter.
     */
    private val paramCache = GroupParameterRegistry()

    /**
     * One instance is reused for every parameter in applyStyle: fillSliderParam overwrites it and
     * applySliderValue reads it straight after.
     */
    private val paramValues = SliderParam()
    private val resultFlowLazy = lazy {
        MutexFlow(source = styleParamSource::getStyleParam)
    }
    /**
     * Starts at -1 so the first applyStyle resets all filters unless the style id itself is -1.
     */
    private var currentStyle: Int = -1

    suspend fun renderStyle(style: StyleParameter): Bitmap? = withContext(Dispatchers.Main) {
        // A cache hit returns the stored bitmap even when that bitmap is null.
        lastResult?.let {
            if (it.styleParameter == style) {
                return@withContext it.bitmap
            }
        }
        val workBitmap = bitmapProvider() ?: return@withContext null
        val helper = helperLazy.value
        val filterGroup = filterGroup
        // The suspend tasks run only when no result is cached, i.e. on the first render after
        // construction or after updateRenderedBitmap.
        val filterRunner = if (lastResult == null) {
            createSuspendFilterRunner()
        } else {
            null
        }
        val bitmap = render(
            workBitmap,
            helper,
            filterGroup,
            style,
            filterRunner
        )
        // The result is cached even when rendering yielded null, so a repeat call with an equal
        // style returns null without retrying.
        lastResult = RenderResult(style, bitmap)
        bitmap
    }

    private suspend fun render(
        workBitmap: Bitmap,
        helper: OffScreenGLSurfaceHelper,
        filterGroup: GPUImageFilterGroupCompat,
        style: StyleParameter,
        filterRunner: (suspend (GPUImageFilterGroupCompat?) -> Unit)?
    ) = helper.getSafetyResultBitmapWithPreOnGl(
        workBitmap,
        filterGroup,
        null,
        1,
        filterRunner
    ) {
        // Runs inside the helper's pre-GL step, so filter values are set before the group draws.
        applyStyle(style)
    }

    val styleDescription: String
        get() = describeStyle(styleParamSource.getStyleParam())

    suspend fun renderOnce(): Bitmap? = withContext(Dispatchers.Main) {
        val workBitmap = bitmapProvider() ?: return@withContext null
        val helper = helperLazy.value

        val filterGroup = filterGroup
        // The pool is installed only for this call and cleared in the finally block, even on
        // failure or cancellation; lastResult is not updated here.
        helper.bitmapPool = createBitmapPool(workBitmap)
        try {
            render(workBitmap, helper, filterGroup, styleParamSource.getStyleParam(), createSuspendFilterRunner())?.also {
                LogUtils2.e(TAG, "render once result, bitmap size=${it.width}x${it.height}")
            }
        } finally {
            releaseHelper(helper)
        }
    }

    fun disposeResultFlow() {
        resultFlow.dispose()
    }

    /**
     * Suspends until the flow completes; conflate drops styles that arrive while a render is
     * running, so only the newest pending style is rendered next.
     */
    suspend fun renderAndCollect(onResult: (Bitmap) -> Unit) = withContext(Dispatchers.Main) {
        val workBitmap = bitmapProvider() ?: return@withContext
        val helper = helperLazy.value
        val filterGroup = filterGroup
        var filterRunner: (suspend (GPUImageFilterGroupCompat?) -> Unit)? = createSuspendFilterRunner()
        helper.bitmapPool = createBitmapPool(workBitmap)
        try {
            resultFlow.conflate()
                .map { style ->
                    val bitmap = render(workBitmap, helper, filterGroup, style, filterRunner)
                    // Cleared after the first render, so the suspend tasks run once per collection
                    // rather than once per style.
                    filterRunner = null
                    RenderResult(style, bitmap)
                }
                .collect { result ->
                    LogUtils2.e(TAG, "collect render result, bitmap size=${result.bitmap?.width}x${result.bitmap?.height}")
                    // Null bitmaps are not delivered to onResult but still replace lastResult.
                    result.bitmap?.let(onResult)
                    lastResult = result
                }
        } finally {
            releaseHelper(helper)
        }
    }

    /**
     * Each parameter is resolved and pushed to its filter one at a time; a parameter missing from
     * paramCache is skipped and the rest still apply.
     */
    private fun applyStyle(style: StyleParameter) {
        val resetOrNot = resetIfStyleChanged(style)
        val paramValue = paramValues
        for (groupParam in style.groupedParameters) {
            val groupIntensity = groupParam.groupIntensity
            for (param in groupParam.parameters) {
                if (applyParameter(groupIntensity, param, paramValue)) {
                    applySliderValue(paramValue)
                }
            }
        }
        // The mapping is logged only when the style id changed, after the new values are applied.
        if (resetOrNot) {
            LogUtils2.e(TAG, "style changed to ${style.style}, reset all filters, current param mapping: ${describeStyle(style)}")
        }
    }

    private inline val resultFlow: MutexFlow<StyleParameter>
        get() = resultFlowLazy.value

    private fun resetIfStyleChanged(style: StyleParameter): Boolean {
        val newStyle = style.style
        return if (newStyle != currentStyle) {
            // Every filter is reset before new values are set, so values from the previous style
            // do not carry over.
            for (i in 0 until filterList.size) filterList[i].reset()
            currentStyle = newStyle
            true
        } else {
            false
        }
    }

    /**
     * Uses its own SliderParam so describing a style leaves paramValues and the filters untouched.
     */
    private fun describeStyle(style: StyleParameter): String {
        val paramValue = SliderParam()
        return buildString {
            append("style=").append(style.style).appendLine()
            style.groupedParameters.forEachIndexed { groupIndex, groupParam ->
                appendLine("  group[$groupIndex]=${groupParam.group}, groupIntensity=${groupParam.groupIntensity}")
                val groupIntensity = groupParam.groupIntensity
                groupParam.parameters.forEachIndexed { paramIndex, param ->
                    append("    param[$paramIndex] ")
                    val applied = applyParameter(groupIntensity, param, paramValue)
                    if (applied) {
                        appendLine(paramValue.describe())
                    } else {
                        appendLine("paramId=${param.paramId}, missing info")
                    }
                }
            }
        }
    }

    private fun applyParameter(
        @FloatRange(from = 0.0, to = 100.0) groupIntensity: Float,
        param: StyleParameter.FilterParameter,
        paramValue: SliderParam
    ): Boolean {
        val info = paramCache.findInfo(param.paramId) ?: run {
            LogUtils2.w(TAG, "未找到参数信息，无法计算真实值，paramId=${param.paramId}")
            return false
        }

        fillSliderParam(
            param,
            groupIntensity,
            info,
            paramValue
        )
        return true
    }

    /**
     * Identity comparison: passing the same instance again keeps the cache and the flow alive.
     */
    fun updateRenderedBitmap(bitmap: Bitmap?) {
        if (renderedBitmap !== bitmap) {
            renderedBitmap = bitmap
            lastResult = null
            disposeResultFlow()
        }
    }

    private val filterList get() = filterListLazy.value
    private val filterGroup get() = filterGroupLazy.value


    private fun releaseHelper(helper: OffScreenGLSurfaceHelper) {
        // The pool is cleared at once, but trim is launched on GlobalScope and not awaited, so it
        // may still be running when this returns.
        helper.bitmapPool = null
        GlobalScope.launch {
            helper.trim()
        }
    }

    // The pool only hands out bitmaps of the source bitmap's size.
    private fun createBitmapPool(bitmap: Bitmap): StackBitmapPool3 {
        val width = bitmap.width
        val height = bitmap.height
        // Requests of any other size get null from the pool.
        return StackBitmapPool3 { w, h, config ->
            if (w == width && h == height) {
                Bitmap.createBitmap(w, h, config)
            } else {
                null
            }
        }
    }

    private fun createFaceBeautyFilter() = FaceBeautyFilter(
        context.applicationContext,
        {
            // Forces the face-beauty state inactive with source "origin", calling each setter only
            // when the value differs.
            faceBeautyStateProvider()?.apply {
                if (isActive()) {
                    setActive(false)
                }
                if (getSource() != "origin") {
                    setSource("origin")
                }
            }
        },
        { renderedBitmap }
    )

    /**
     * The group argument is ignored; SuspendTask filters are executed one after another in list
     * order.
     */
    private fun createSuspendFilterRunner(): suspend (GPUImageFilterGroupCompat?) -> Unit = {
        for (i in 0 until filterList.size) {
            filterList[i].let {
                if (it is SuspendTask) {
                    it.execute()
                }
            }
        }
    }

    private fun fillSliderParam(
        param: StyleParameter.FilterParameter,
        @FloatRange(from = 0.0, to = 100.0) groupIntensity: Float,
        info: FilterParameterInfo,
        sliderParam: SliderParam
    ) {
        // Worked example: groupIntensity 40 gives sliderValue 0.4, and with display range 10 to 60
        // lerp gives displayValue 30.
        val sliderValue = groupIntensity / 100
        val displayValue = lerp(param.fromDisplayValue, param.toDisplayValue, sliderValue)

        val converter = info.filterValueConverter
        val realValue = converter.evaluate(param.paramId, displayValue)
        // coerceIn throws IllegalArgumentException if realMinValue is greater than realMaxValue.
        val transformedValue = realValue.coerceIn(info.realMinValue, info.realMaxValue)
        // SliderParam is Java, so its arguments go by position: the unclamped real value is its
        // clampFrom and the clamped one its realValue.
        sliderParam.update(
            param.paramId,
            groupIntensity,
            sliderValue,
            param.fromDisplayValue,
            param.toDisplayValue,
            displayValue,
            info.displayMinValue,
            info.displayMaxValue,
            converter::class.java.simpleName.ifEmpty {
                converter::class.java.name
            },
            realValue,
            transformedValue,
            info.realMinValue,
            info.realMaxValue
        )
    }

    private fun applySliderValue(paramValue: SliderParam) {
        // The paramId doubles as the filter type, and the clamped value is what reaches the
        // filter.
        setFilterValue(paramValue.paramId, paramValue.realValue)
    }


    private fun setFilterValue(
        filterType: Int,
        value: Float
    ) {
        // The first filter in list order that supports the type is cached and keeps getting that
        // type. Since WhiteBalanceFilter appears twice in the list, only the earlier instance is found
        // this way.
        val filter = filtersByType[filterType]
            ?: filterList.firstOrNull { it.supportsFilterType(filterType) }
                ?.also { filtersByType[filterType] = it }
            ?: return LogUtils2.w(TAG, "未找到支持的滤镜，filterType=$filterType")
        // A type with no supporting filter is logged and dropped, and it is looked up again on
        // each later call because misses are not cached.
        filter.setParameter(filterType, value)
    }

    companion object {
        private const val TAG = "OneKeyBeautyRender"
    }
}
