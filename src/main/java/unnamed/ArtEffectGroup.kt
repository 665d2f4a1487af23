/*
 * Builds the art-effect list: numbered slots, each mapped to a GPUImage filter with slider
 * settings, grouped into six named sections. createSections walks EffectSlotOrder.slotIds() in
 * slices sized by createSectionSpecs. It turns each slot into an item through createEffectItem,
 * and flags items once 12 countable ones come before them. createFilterItem wraps each filter
 * class in a FilterLayer holding its key, name, slider ranges from toSliderParams, a factory that
 * may reuse the current filter, and an apply function. The companion's apply functions read the
 * layer's float values and rescale them into what each filter setter takes.
 */
package unnamed

import android.graphics.PointF
import androidx.annotation.StringRes
import com.ralbenex.filter.R
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageThresholdEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import kotlin.math.roundToInt

/**
 * Each createSections call builds new item and layer objects; nothing is cached between calls.
 */
class ArtEffectGroup : SectionedList(FilterName.fromRes(R.string.art_effect_effect), 1) {
    /**
     * No-op apply function. Items 11, 14, 23, 25, 34 and 35 use it with no defaults and so no
     * sliders. Items 36 and 37 pair it with a value that only their factory reads.
     */
    private val filterApplier: (GPUImageFilter, FilterLayer<*>) -> Unit = ::applyNoOp

    /**
     * Every item id here comes from IdPacker.pack with 1 as its first argument and the slot number
     * as its second, so equal slots give equal keys.
     */
    private fun packId(slot: Int): Long = IdPacker.pack(1, slot)

    /**
     * Maps a slot number to its item. Defaults are read in pairs by toSliderParams, so
     * floatArrayOf(70f, 35f) becomes one state with range 0f..70f and 35 passed beside it. Numbers
     * outside 0..37 fall to the else branch, which makes an EmptyFilterItem without a packed id,
     * unlike slot 0.
     */
    private fun createEffectItem(slot: Int, isVipGroup: Boolean): StableLayoutItem {
        return when (slot) {
            0 -> EmptyFilterItem(packId(slot))
            1 -> createFilterItem(slot, R.string.filter_spot, isVipGroup, { GPUImageVignetteFilter() }, ::applyVignette, defaults = *floatArrayOf(70f, 35f))
            2 -> createFilterItem(slot, R.string.filter_hue, isVipGroup, { GPUImageHueFilter() }, ::applyHue, defaults = *floatArrayOf(3600f, 1800f))
            3 -> createFilterItem(slot, R.string.filter_saturation, isVipGroup, { GPUImageSaturationFilter() }, ::applySaturation, defaults = *floatArrayOf(20f, 10f))
            4 -> createFilterItem(slot, R.string.filter_contrast, isVipGroup, { GPUImageContrastFilter() }, ::applyContrast, defaults = *floatArrayOf(30f, 15f))
            5 -> createFilterItem(slot, R.string.filter_exposure, isVipGroup, { GPUImageExposureFilter() }, ::applyExposure, defaults = *floatArrayOf(40f, 20f))
            6 -> createFilterItem(slot, R.string.filter_brightness, isVipGroup, { GPUImageBrightnessFilter() }, ::applyBrightness, defaults = *floatArrayOf(100f, 30f))
            // Four defaults give two states, 0..100 with 100 and 0..100 with 0, read by
            // applyHighlightShadow as shadows and highlights.
            7 -> createFilterItem(slot, R.string.filter_highlight, isVipGroup, { GPUImageHighlightShadowFilter() }, ::applyHighlightShadow, defaults = *floatArrayOf(100f, 100f, 100f, 0f))
            8 -> createFilterItem(slot, R.string.filter_pixel, isVipGroup, { GPUImagePixelationFilter() }, ::applyPixelation, defaults = *floatArrayOf(495f, 45f))
            9 -> createFilterItem(slot, R.string.filter_halftone, isVipGroup, { GPUImageHalftoneFilter() }, ::applyHalftone, defaults = *floatArrayOf(100f, 15f))
            // Two states: spacing 0..70 with 0 and line width 0..30 with 3.
            10 -> createFilterItem(slot, R.string.filter_cross_hatch, isVipGroup, { GPUImageCrosshatchFilter() }, ::applyCrosshatch, defaults = *floatArrayOf(70f, 0f, 30f, 3f))
            11 -> createFilterItem(slot, R.string.filter_sketch, isVipGroup, { GPUImageSketchFilter() }, filterApplier)
            12 -> createFilterItem(slot, R.string.filter_sketch_hard, isVipGroup, { GPUImageSobelThresholdFilter() }, ::applySobelThreshold, defaults = *floatArrayOf(100f, 90f))
            13 -> createFilterItem(slot, R.string.filter_toon, isVipGroup, { GPUImageToonFilter() }, ::applyToon, defaults = *floatArrayOf(99f, 20f, 20f, 10f))
            14 -> createFilterItem(slot, R.string.filter_toon_hard, isVipGroup, { GPUImageSmoothToonFilter() }, filterApplier)
            15 -> createFilterItem(slot, R.string.filter_emboss, isVipGroup, { GPUImageEmbossFilter() }, ::applyEmboss, defaults = *floatArrayOf(400f, 100f))
            16 -> createFilterItem(slot, R.string.filter_posterize, isVipGroup, { GPUImagePosterizeFilter() }, ::applyPosterize, defaults = *floatArrayOf(10f, 9f))
            17 -> createFilterItem(slot, R.string.filter_swirl, isVipGroup, { GPUImageSwirlFilter() }, ::applySwirl, defaults = *floatArrayOf(100f, 50f, 10f, 1f))
            // Bulge and pinch build the same filter class with the same defaults; only their apply
            // functions differ in how the second value becomes scale.
            18 -> createFilterItem(slot, R.string.filter_bulge, isVipGroup, { GPUImageBulgeDistortionFilter() }, ::applyBulge, defaults = *floatArrayOf(100f, 25f, 50f, 25f))
            19 -> createFilterItem(slot, R.string.filter_pinch, isVipGroup, { GPUImageBulgeDistortionFilter() }, ::applyPinch, defaults = *floatArrayOf(100f, 25f, 50f, 25f))
            20 -> createFilterItem(slot, R.string.filter_sphere_refraction, isVipGroup, { GPUImageSphereRefractionFilter() }, ::applySphereRefraction, defaults = *floatArrayOf(100f, 25f, 100f, 71f))
            21 -> createFilterItem(slot, R.string.filter_glass_sphere_refraction, isVipGroup, { GPUImageGlassSphereFilter() }, ::applyGlassSphere, defaults = *floatArrayOf(100f, 25f, 100f, 71f))
            22 -> createFilterItem(slot, R.string.filter_kuwahara, isVipGroup, { GPUImageKuwaharaFilter() }, ::applyKuwahara, defaults = *floatArrayOf(10f, 3f))
            23 -> createFilterItem(slot, R.string.filter_cga, isVipGroup, { GPUImageCGAColorspaceFilter() }, filterApplier)
            24 -> createFilterItem(slot, R.string.filter_solarize, isVipGroup, { GPUImageSolarizeFilter() }, ::applySolarize, defaults = *floatArrayOf(100f, 50f))
            25 -> createFilterItem(slot, R.string.filter_b_w, isVipGroup, { GPUImageLuminanceFilter() }, filterApplier)
            26 -> createFilterItem(slot, R.string.filter_haze, isVipGroup, { GPUImageHazeFilter() }, ::applyHaze, defaults = *floatArrayOf(300f, 150f, 300f, 150f))
            27 -> createFilterItem(slot, R.string.filter_sharpen, isVipGroup, { GPUImageSharpenFilter() }, ::applySharpen, defaults = *floatArrayOf(400f, 400f))
            28 -> createFilterItem(slot, R.string.filter_opacity, isVipGroup, { GPUImageOpacityFilter() }, ::applyOpacity, defaults = *floatArrayOf(100f, 100f))
            29 -> createFilterItem(slot, R.string.filter_gaussian_blur, isVipGroup, { GPUImageGaussianBlurFilter() }, ::applyGaussianBlur, defaults = *floatArrayOf(100f, 10f))
            30 -> createFilterItem(slot, R.string.filter_box_blur, isVipGroup, { GPUImageBoxBlurFilter() }, ::applyBoxBlur, defaults = *floatArrayOf(100f, 10f))
            31 -> createFilterItem(slot, R.string.filter_bilateral_blur, isVipGroup, { GPUImageBilateralBlurFilter() }, ::applyBilateralBlur, defaults = *floatArrayOf(80f, 80f))
            32 -> createFilterItem(slot, R.string.filter_sobel, isVipGroup, { GPUImageSobelEdgeDetectionFilter() }, ::applySobelEdge, defaults = *floatArrayOf(30f, 1f))
            33 -> createFilterItem(slot, R.string.filter_threshold_edge, isVipGroup, { GPUImageThresholdEdgeDetectionFilter() }, ::applyThresholdEdge, defaults = *floatArrayOf(30f, 1f, 100f, 90f))
            34 -> createFilterItem(slot, R.string.filter_laplacian, isVipGroup, { GPUImageLaplacianFilter() }, filterApplier)
            35 -> createFilterItem(slot, R.string.filter_directional_sobel, isVipGroup, { GPUImageDirectionalSobelEdgeDetectionFilter() }, filterApplier)
            // These two pass the first float to the constructor as round(value) + 1, so the range
            // 0..3 gives 1..4. The always-true predicate makes the factory build a new filter on
            // every call instead of reusing the current one, which is how a changed value reaches
            // the constructor.
            36 -> createFilterItem(slot, R.string.filter_rgb_dilation, isVipGroup, { GPUImageRGBDilationFilter(it.firstFloat().roundToInt() + 1) }, filterApplier, { true }, 3f, 0f)
            37 -> createFilterItem(slot, R.string.filter_dilation, isVipGroup, { GPUImageDilationFilter(it.firstFloat().roundToInt() + 1) }, filterApplier, { true }, 3f, 0f)
            else -> EmptyFilterItem()
        }
    }

    /**
     * Wraps a filter class into a FilterLayer. T is reified so the factory can test the current
     * filter's runtime class. A filter of another class, a null one, or one for which
     * shouldRecreate answers true is replaced by calling create. The default predicate answers
     * false, so a filter of class T is kept as is. The test is by class only, so slots 18 and 19
     * accept each other's GPUImageBulgeDistortionFilter if handed one. An empty defaults vararg
     * gives an empty slider list.
     */
    private inline fun <reified T : GPUImageFilter> createFilterItem(
        slot: Int,
        @StringRes nameRes: Int,
        isVipGroup: Boolean,
        crossinline create: (FilterLayer<*>) -> T,
        noinline apply: (T, FilterLayer<T>) -> Unit = filterApplier,
        crossinline shouldRecreate: (T) -> Boolean = AlwaysFalsePredicate::invoke,
        vararg defaults: Float
    ): FilterLayer<T> {
        return FilterLayer(
            FilterKey(packId(slot)),
            FilterName.fromRes(nameRes),
            isVipGroup,
            toSliderParams(defaults),
            // Reuse the current filter when it already has the right type and needs no rebuild
            { current: GPUImageFilter? ->
                if (current is T && !shouldRecreate(current)) current else create(this)
            },
            apply
        )
    }

    /**
     * Turns a flat defaults array into one ClampedFloatState per pair. The first number of a pair
     * is the upper end of a range starting at 0f, and the second is passed right after it. Size is
     * halved with integer division, so a trailing odd value is dropped. Example: (100f, 25f, 50f,
     * 25f) gives ranges 0..100 and 0..50, each with 25.
     */
    private fun toSliderParams(defaults: FloatArray): List<ClampedFloatState> {
        if (defaults.isEmpty()) return emptyList()
        return List(defaults.size / 2) { index ->
            val base = index * 2
            ClampedFloatState(0f, 0f..defaults[base], defaults[base + 1], true)
        }
    }

    /**
     * Pairs of (item count, section title). The counts 1, 7, 9, 5, 7 and 9 add up to 38, and
     * createSections slices that many entries from EffectSlotOrder.slotIds(). The slot order must
     * therefore hold at least the sum, or subList throws. The first title comes from a different R
     * class than the rest.
     */
    private fun createSectionSpecs(): List<Pair<Int, Int>> {
        return listOf(
            1 to com.ralbenex.fu.R.string.yuantu,
            7 to R.string.art_effect_effect_c1,
            9 to R.string.art_effect_effect_c2,
            5 to R.string.art_effect_effect_c3,
            7 to R.string.art_effect_effect_c4,
            9 to R.string.art_effect_effect_c5
        )
    }

    /**
     * Builds the sections in spec order. sectionStart and sectionEnd form a half-open window into
     * the slot order. For the specs above the windows are 0..1, 1..8, 8..17, 17..22, 22..29 and
     * 29..38, and each window's bounds are stored in its FilterEffectGroup.
     */
    override fun createSections(): List<FilterEffectGroup> {
        val sectionSpecs = createSectionSpecs()
        val result = ArrayList<FilterEffectGroup>()
        val slotOrder = EffectSlotOrder.slotIds()
        var sectionStart = 0
        // Counts items for which isUnset() is false, across all sections rather than per section.
        var vipCount = 0

        for ((sectionIndex, spec) in sectionSpecs.withIndex()) {
            val sectionItems = ArrayList<StableLayoutItem>(spec.first)
            val sectionName = FilterName.fromRes(spec.second)
            val sectionEnd = sectionStart + spec.first
            var localIndex = 0
            for (slot in slotOrder.subList(sectionStart, sectionEnd)) {
                // after 12 counted items, every further item gets the flag set
                val item = createEffectItem(slot, vipCount >= 12)
                // The flag is decided before this increment. The first 12 counted items therefore
                // get false and the 13th gets true. Items with isUnset() true are not counted, yet
                // they still take the flag once 12 have been counted.
                if (!item.isUnset()) {
                    vipCount += 1
                }
                // Records section index, section title and the 0-based position inside the
                // section.
                item.setLayout(sectionIndex, sectionName, localIndex++)
                sectionItems.add(item)
            }
            result.add(FilterEffectGroup(sectionName, sectionItems, sectionStart, sectionEnd))
            sectionStart = sectionEnd
        }
        return result
    }

    /**
     * Each apply function reads firstFloat() and floatAt(1) of the layer. The ranges quoted below
     * hold when these return the values of the first and second states built by toSliderParams
     * from the item's defaults.
     */
    companion object {
        /**
         * Matches the apply signature but leaves the filter untouched.
         */
        fun applyNoOp(filter: GPUImageFilter, filterState: FilterLayer<*>) = Unit

        /**
         * The first value, 0..70 with default 35, gives a vignette end of 0.3..1.0, 0.65 at the
         * default. Center, black color and start 0.3 are fixed on every call.
         */
        fun applyVignette(filter: GPUImageVignetteFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setVignetteCenter(PointF(0.5f, 0.5f))
            filter.setVignetteColor(floatArrayOf(0f, 0f, 0f))
            filter.setVignetteStart(0.3f)
            filter.setVignetteEnd((first + 30f) / 100f)
        }

        /**
         * Scaling by 1/10 maps 0..3600 to a hue of 0..360; the default 1800 gives 180.
         */
        fun applyHue(filter: GPUImageHueFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setHue(first / 10f)
        }

        /**
         * Maps 0..20 to a saturation of 0..2; the default 10 gives 1.
         */
        fun applySaturation(filter: GPUImageSaturationFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setSaturation(first / 10f)
        }

        /**
         * (value + 1) / 10 maps 0..30 to 0.1..3.1; the default 15 gives 1.6.
         */
        fun applyContrast(filter: GPUImageContrastFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setContrast((first + 1f) / 10f)
        }

        /**
         * (value + 40) / 5 - 10 maps 0..40 to -2..6; the default 20 gives 2.
         */
        fun applyExposure(filter: GPUImageExposureFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setExposure((first + 40f) / 5f - 10f)
        }

        /**
         * value / 50 - 1 maps 0..100 to -1..1; the default 30 gives -0.4.
         */
        fun applyBrightness(filter: GPUImageBrightnessFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setBrightness(first / 50f - 1f)
        }

        /**
         * Both values span 0..100 and map to 0..1; the defaults 100 and 0 give shadows 1 and
         * highlights 0.
         */
        fun applyHighlightShadow(filter: GPUImageHighlightShadowFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setShadows(first / 100f)
            filter.setHighlights(second / 100f)
        }

        /**
         * (value + 5) / 10 maps 0..495 to 0.5..50; the default 45 gives 5.
         */
        fun applyPixelation(filter: GPUImagePixelationFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setPixel((first + 5f) / 10f)
        }

        /**
         * value / 1000 maps 0..100 to 0..0.1; the default 15 gives 0.015.
         */
        fun applyHalftone(filter: GPUImageHalftoneFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setFractionalWidthOfAPixel(first / 1000f)
        }

        /**
         * Spacing (v + 30) / 1000 maps 0..70 to 0.03..0.1, with 0.03 at the default 0. Width (v +
         * 1) / 1000 maps 0..30 to 0.001..0.031, with 0.004 at the default 3, so the width stays
         * above 0.
         */
        fun applyCrosshatch(filter: GPUImageCrosshatchFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setCrossHatchSpacing((first + 30f) / 1000f)
            filter.setLineWidth((second + 1f) / 1000f)
        }

        /**
         * Maps 0..100 to a threshold of 0..1; the default 90 gives 0.9.
         */
        fun applySobelThreshold(filter: GPUImageSobelThresholdFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setThreshold(first / 100f)
        }

        /**
         * Threshold (v + 1) / 100 maps 0..99 to 0.01..1, with 0.21 at the default 20. Levels v + 1
         * map 0..20 to 1..21, with 11 at the default 10.
         */
        fun applyToon(filter: GPUImageToonFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setThreshold((first + 1f) / 100f)
            filter.setQuantizationLevels(second + 1f)
        }

        /**
         * Maps 0..400 to an intensity of 0..4; the default 100 gives 1.
         */
        fun applyEmboss(filter: GPUImageEmbossFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setIntensity(first / 100f)
        }

        /**
         * The rounded value plus 1 maps 0..10 to 1..11 color levels; the default 9 gives 10.
         */
        fun applyPosterize(filter: GPUImagePosterizeFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setColorLevels(first.roundToInt() + 1)
        }

        /**
         * Radius 0..100 maps to 0..1, with 0.5 at the default 50. The angle is passed unscaled as
         * 0..10, default 1, and the center is fixed.
         */
        fun applySwirl(filter: GPUImageSwirlFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setRadius(first / 100f)
            filter.setAngle(second)
            filter.setCenter(PointF(0.5f, 0.5f))
        }

        /**
         * (v + 50) / 50 - 1 reduces to v / 50, so 0..50 maps to a scale of 0..1 and the default 25
         * gives 0.5. This slot never yields a negative scale.
         */
        fun applyBulge(filter: GPUImageBulgeDistortionFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setRadius(first / 100f)
            filter.setScale((second + 50f) / 50f - 1f)
            filter.setCenter(PointF(0.5f, 0.5f))
        }

        /**
         * v / 50 - 1 maps 0..50 to a scale of -1..0; the default 25 gives -0.5, the mirror of
         * applyBulge on the same filter class.
         */
        fun applyPinch(filter: GPUImageBulgeDistortionFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setRadius(first / 100f)
            filter.setScale(second / 50f - 1f)
            filter.setCenter(PointF(0.5f, 0.5f))
        }

        /**
         * Radius 0..100 maps to 0..1, with 0.25 at the default 25. Refractive index 0..100 maps to
         * 0..1, with 0.71 at the default 71.
         */
        fun applySphereRefraction(filter: GPUImageSphereRefractionFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setCenter(PointF(0.5f, 0.5f))
            filter.setRadius(first / 100f)
            filter.setRefractiveIndex(second / 100f)
        }

        /**
         * Same scaling and fixed center as applySphereRefraction, on the glass-sphere filter.
         */
        fun applyGlassSphere(filter: GPUImageGlassSphereFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setCenter(PointF(0.5f, 0.5f))
            filter.setRadius(first / 100f)
            filter.setRefractiveIndex(second / 100f)
        }

        /**
         * Rounded to an integer radius in 0..10; the default is 3.
         */
        fun applyKuwahara(filter: GPUImageKuwaharaFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setRadius(first.roundToInt())
        }

        /**
         * Maps 0..100 to a threshold of 0..1; the default 50 gives 0.5.
         */
        fun applySolarize(filter: GPUImageSolarizeFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setThreshold(first / 100f)
        }

        /**
         * (v / 50 - 3) / 10 maps 0..300 to -0.3..0.3 for both distance and slope; the defaults of
         * 150 give 0.
         */
        fun applyHaze(filter: GPUImageHazeFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setDistance((first / 50f - 3f) / 10f)
            filter.setSlope((second / 50f - 3f) / 10f)
        }

        /**
         * v / 50 - 4 maps 0..400 to a sharpness of -4..4; the default 400 gives 4.
         */
        fun applySharpen(filter: GPUImageSharpenFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setSharpness(first / 50f - 4f)
        }

        /**
         * Maps 0..100 to an opacity of 0..1; the default 100 gives 1.
         */
        fun applyOpacity(filter: GPUImageOpacityFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setOpacity(first / 100f)
        }

        /**
         * Maps 0..100 to a blur size of 0..10; the default 10 gives 1.
         */
        fun applyGaussianBlur(filter: GPUImageGaussianBlurFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setBlurSize(first / 10f)
        }

        /**
         * Same scaling as applyGaussianBlur.
         */
        fun applyBoxBlur(filter: GPUImageBoxBlurFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setBlurSize(first / 10f)
        }

        /**
         * Maps 0..80 to a factor of 0..8; the default 80 gives 8.
         */
        fun applyBilateralBlur(filter: GPUImageBilateralBlurFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setDistanceNormalizationFactor(first / 10f)
        }

        /**
         * v + 1 maps 0..30 to a line size of 1..31; the default 1 gives 2.
         */
        fun applySobelEdge(filter: GPUImageSobelEdgeDetectionFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            filter.setLineSize(first + 1f)
        }

        /**
         * Line size scales as in applySobelEdge. The threshold maps 0..100 to 0..1, with 0.9 at
         * the default 90.
         */
        fun applyThresholdEdge(filter: GPUImageThresholdEdgeDetectionFilter, filterState: FilterLayer<*>) {
            val first = filterState.firstFloat()
            val second = filterState.floatAt(1)
            filter.setLineSize(first + 1f)
            filter.setThreshold(second / 100f)
        }
    }
}
