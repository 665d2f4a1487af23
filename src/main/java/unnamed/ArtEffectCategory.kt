/*
 * Builds the "art effect" filter catalogue as a list of titled sections, each holding one
 * selectable item per filter id. createSections slices the id list from EffectCatalog into
 * fixed-size groups and turns each id into an item through createItem. createItem first checks
 * getLookupResources for a lookup-table filter, then matches the id to a GPUImage filter whose
 * settings are written by a matching apply method; unmatched ids become empty items. A running
 * counter across all sections, together with the optional predicate, decides which items are
 * marked preselected.
 */
package unnamed

import android.graphics.PointF

import androidx.annotation.StringRes

import com.ralbenex.filter.R

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * The predicate receives the running preset counter and the filter id; when it is null,
 * shouldPreselect falls back to a fixed threshold on the counter.
 */
class ArtEffectCategory(
    private val predicate: ((sectionIndex: Int, filterId: Int) -> Boolean)? = null
) : SectionedList(FilterName.fromRes(R.string.art_effect_scene), 0) {

    /**
     * No-op updater for filters that need no settings. Because function parameter types are
     * contravariant, this (GPUImageFilter, FilterLayer<*>) lambda can be passed where
     * createFilterItem expects (T, FilterLayer<T>).
     */
    private val defaultApply: (GPUImageFilter, FilterLayer<*>) -> Unit = { _, _ -> }

    /**
     * Sections are laid out back to back over one flat id list, so every group's id range starts
     * where the previous one ended.
     */
    override fun createSections(): List<FilterEffectGroup> {
        val sceneGroups = getSceneGroups()
        var offset = 0
        // Counts items across all sections, not per section, so preselection depends on an item's
        // position in the whole catalogue.
        var presetIndex = 0
        val out = mutableListOf<FilterEffectGroup>()
        // The group counts in getSceneGroups add up to 85, so this list must hold at least 85 ids,
        // or subList throws IndexOutOfBoundsException.
        val allIds = EffectCatalog.sceneIds.all()

        for (groupIndex in sceneGroups.indices) {
            val (count, titleRes) = sceneGroups[groupIndex]
            val title = FilterName.fromRes(titleRes)
            val end = offset + count
            // Example: the first group has count 1, so it takes ids [0,1); the second has count 11
            // and takes [1,12); the third takes [12,17).
            val ids = allIds.subList(offset, end)

            // mapIndexed runs in list order, so each item sees the presetIndex left by the items
            // before it.
            val items = ids.mapIndexed { itemIndex, filterId ->
                val preselected = shouldPreselect(presetIndex, filterId)
                createItem(filterId, preselected).apply {
                    // Only items whose isUnset() returns false advance the counter; other items do
                    // not shift which later items get preselected.
                    if (!isUnset()) presetIndex++
                    setLayout(groupIndex, title, itemIndex)
                }
            }

            // Stores the half-open range [offset, end) next to the items, which matches the
            // subList bounds used above.
            out.add(FilterEffectGroup(title, items, offset, end))
            offset = end
        }
        return out
    }

    /**
     * Each pair is (item count, title string resource), in display order; changing a count moves
     * every later group's id range.
     */
    private fun getSceneGroups(): List<Pair<Int, Int>> {
        return listOf(
            1 to com.ralbenex.fu.R.string.yuantu,
            11 to R.string.art_effect_scene_c1,
            5 to R.string.art_effect_scene_c2,
            18 to R.string.art_effect_scene_c3,
            16 to R.string.art_effect_scene_c4,
            16 to R.string.art_effect_scene_c5,
            5 to R.string.art_effect_scene_c6,
            4 to R.string.art_effect_scene_c7,
            9 to R.string.art_effect_scene_c8
        )
    }

    private fun shouldPreselect(presetIndex: Int, filterId: Int): Boolean {
        // Default rule: the first 12 counted items get false and every later one gets true. For
        // example, the 13th counted item sees presetIndex 12, and 12 >= 12 is true.
        return if (predicate != null) predicate.invoke(presetIndex, filterId) else presetIndex >= 12
    }

    /**
     * Lookup ids are resolved before the when below, so an id listed in getLookupResources never
     * reaches those branches.
     */
    private fun createItem(filterId: Int, preselected: Boolean): StableLayoutItem {
        // Lookup-table filters are resolved first from their (name, drawable) pair
        val lookup = getLookupResources(filterId)
        if (lookup != null) {
            // The pair's second element (the drawable) and its first element (the name) go to
            // different arguments, so their order matters.
            return LookupFilterEffect(
                lookup.second,
                FilterKey(IdPacker.pack(0, filterId)),
                FilterName.fromRes(lookup.first),
                preselected
            )
        }
        return when (filterId) {
            // Id 0 is the single item of the first group; unlike the else branch, this empty item
            // carries a packed id.
            0 -> EmptyFilterItem(IdPacker.pack(sectionId = 0, localId = filterId))
            1 -> createFilterItem(
                filterId,
                R.string.filter_linear,
                preselected,
                { GPUImageRGBFilter() },
                this::applyLinearRgb
            )

            2 -> createFilterItem(
                filterId,
                R.string.filter_vignette,
                preselected,
                { GPUImageVignetteFilter() },
                this::applyVignettePreset
            )

            // Ids 6 to 10 all use a white balance filter and differ only in the apply method,
            // which sets temperature and tint.
            6 -> createFilterItem(
                filterId,
                R.string.filter_instant,
                preselected,
                { GPUImageWhiteBalanceFilter() },
                this::applyWarmWhiteBalance
            )

            7 -> createFilterItem(
                filterId,
                R.string.filter_process,
                preselected,
                { GPUImageWhiteBalanceFilter() },
                this::applyProcessWhiteBalance
            )

            8 -> createFilterItem(
                filterId,
                R.string.filter_transfer,
                preselected,
                { GPUImageWhiteBalanceFilter() },
                this::applyTransferWhiteBalance
            )

            9 -> createFilterItem(
                filterId,
                R.string.filter_chrome,
                preselected,
                { GPUImageWhiteBalanceFilter() },
                this::applyChromeWhiteBalance
            )

            10 -> createFilterItem(
                filterId,
                R.string.filter_fade,
                preselected,
                { GPUImageWhiteBalanceFilter() },
                this::applyFadeWhiteBalance
            )

            11 -> createFilterItem(
                filterId,
                R.string.filter_vibrance,
                preselected,
                { GPUImageVibranceFilter() },
                this::applyVibrance
            )

            // Filters with no tunable settings pass defaultApply, so creating them is the whole
            // effect.
            68 -> createFilterItem(
                filterId,
                R.string.filter_mono,
                preselected,
                { GPUImageMonochromeFilter() },
                defaultApply
            )

            // Night vision and predator share the same vignette settings and first false-color
            // colour; only the second false-color colour differs.
            72 -> createVignetteGroupItem(
                id = filterId,
                nameRes = R.string.filter_nightvision,
                preselected = preselected,
                vignetteCenter = PointF(0.5f, 0.5f),
                vignetteColor = floatArrayOf(0.0f, 0.0f, 0.0f),
                vignetteStart = 0.3f,
                vignetteEnd = 0.75f,
                falseFirstColor = floatArrayOf(0.0f, 0.0f, 0.0f),
                falseSecondColor = floatArrayOf(0.0f, 7.0f, 0.0f)
            )

            73 -> createVignetteGroupItem(
                id = filterId,
                nameRes = R.string.filter_predator,
                preselected = preselected,
                vignetteCenter = PointF(0.5f, 0.5f),
                vignetteColor = floatArrayOf(0.0f, 0.0f, 0.0f),
                vignetteStart = 0.3f,
                vignetteEnd = 0.75f,
                falseFirstColor = floatArrayOf(0.0f, 0.0f, 0.0f),
                falseSecondColor = floatArrayOf(0.8f, 0.0f, 0.0f)
            )

            74 -> createFilterItem(
                filterId,
                R.string.filter_gamma,
                preselected,
                { GPUImageGammaFilter() },
                this::applyGamma
            )

            75 -> createFilterItem(
                filterId,
                R.string.filter_invert,
                preselected,
                { GPUImageColorInvertFilter() },
                defaultApply
            )

            76 -> createFilterItem(
                filterId,
                R.string.filter_sepia,
                preselected,
                { GPUImageSepiaToneFilter() },
                defaultApply
            )

            // Ids 78 to 84 share one hue filter type; each item captures its own hue value in the
            // updater lambda built by createHueItem.
            78 -> createHueItem(filterId, R.string.filter_gold, preselected, 197.0f)
            79 -> createHueItem(filterId, R.string.filter_bronce, preselected, 184.5f)
            80 -> createHueItem(filterId, R.string.filter_ruby, preselected, 144.8f)
            81 -> createHueItem(filterId, R.string.filter_emerald, preselected, 269.6f)
            82 -> createHueItem(filterId, R.string.filter_amethyst, preselected, 84.3f)
            83 -> createHueItem(filterId, R.string.filter_aqua, preselected, 342.4f)
            84 -> createHueItem(filterId, R.string.filter_rose, preselected, 151.4f)
            else -> EmptyFilterItem()
        }
    }

    // Returns (name string, lookup drawable) for lookup-table filters, or null otherwise
    private fun getLookupResources(filterId: Int): Pair<Int, Int>? {
        // Ids 68, 72 to 76 and 78 to 84 fall between the lookup ranges; they are handled by the
        // when in createItem, not here.
        return when (filterId) {
            3 -> Pair(R.string.filter_amatorka, R.drawable.filter_lookup_amatorka)
            4 -> Pair(R.string.filter_etikate, R.drawable.filter_lookup_miss_etikate)
            5 -> Pair(R.string.filter_elegance, R.drawable.filter_lookup_soft_elegance_1)
            12 -> Pair(R.string.filter_k1, R.drawable.filter_k1)
            13 -> Pair(R.string.filter_k2, R.drawable.filter_k2)
            14 -> Pair(R.string.filter_k6, R.drawable.filter_k6)
            15 -> Pair(R.string.filter_kdynamic, R.drawable.filter_kdynamic)
            16 -> Pair(R.string.filter_pola669, R.drawable.filter_pola669)
            17 -> Pair(R.string.filter_polasx, R.drawable.filter_polasx)
            18 -> Pair(R.string.filter_lomo, R.drawable.filter_lomo)
            19 -> Pair(R.string.filter_lomo100, R.drawable.filter_lomo100)
            20 -> Pair(R.string.filter_pro400, R.drawable.filter_pro400)
            21 -> Pair(R.string.filter_fridge, R.drawable.filter_fridge)
            22 -> Pair(R.string.filter_breeze, R.drawable.filter_breeze)
            23 -> Pair(R.string.filter_orchid, R.drawable.filter_orchid)
            24 -> Pair(R.string.filter_chest, R.drawable.filter_chest)
            25 -> Pair(R.string.filter_front, R.drawable.filter_front)
            26 -> Pair(R.string.filter_fixie, R.drawable.filter_fixie)
            27 -> Pair(R.string.filter_lenin, R.drawable.filter_lenin)
            28 -> Pair(R.string.filter_quozi, R.drawable.filter_quozi)
            29 -> Pair(R.string.filter_food, R.drawable.filter_food)
            30 -> Pair(R.string.filter_glam, R.drawable.filter_glam)
            31 -> Pair(R.string.filter_celsius, R.drawable.filter_celsius)
            32 -> Pair(R.string.filter_texas, R.drawable.filter_texas)
            33 -> Pair(R.string.filter_goblin, R.drawable.filter_gobblin)
            34 -> Pair(R.string.filter_mellow, R.drawable.filter_mellow)
            35 -> Pair(R.string.filter_soft, R.drawable.filter_soft)
            36 -> Pair(R.string.filter_blues, R.drawable.filter_blues)
            37 -> Pair(R.string.filter_elder, R.drawable.filter_elder)
            38 -> Pair(R.string.filter_steel, R.drawable.filter_steel)
            39 -> Pair(R.string.filter_bleached, R.drawable.filter_bleached)
            40 -> Pair(R.string.filter_bleached_blue, R.drawable.filter_bleachedblue)
            41 -> Pair(R.string.filter_highcontrast, R.drawable.filter_highcontrast)
            42 -> Pair(R.string.filter_highcarb, R.drawable.filter_highcarb)
            43 -> Pair(R.string.filter_seventies, R.drawable.filter_seventies)
            44 -> Pair(R.string.filter_eighties, R.drawable.filter_eighties)
            45 -> Pair(R.string.filter_colorful, R.drawable.filter_colorful)
            46 -> Pair(R.string.filter_twilight, R.drawable.filter_twilight)
            47 -> Pair(R.string.filter_cottoncandy, R.drawable.filter_cottoncandy)
            48 -> Pair(R.string.filter_pale, R.drawable.filter_pale)
            49 -> Pair(R.string.filter_settled, R.drawable.filter_settled)
            50 -> Pair(R.string.filter_cool, R.drawable.filter_cool)
            51 -> Pair(R.string.filter_litho, R.drawable.filter_litho)
            52 -> Pair(R.string.filter_ancient, R.drawable.filter_ancient)
            53 -> Pair(R.string.filter_pitched, R.drawable.filter_pitched)
            54 -> Pair(R.string.filter_lucid, R.drawable.filter_lucid)
            55 -> Pair(R.string.filter_creamy, R.drawable.filter_creamy)
            56 -> Pair(R.string.filter_keen, R.drawable.filter_keen)
            57 -> Pair(R.string.filter_tender, R.drawable.filter_tender)
            58 -> Pair(R.string.filter_classic, R.drawable.filter_classic)
            59 -> Pair(R.string.filter_nogreen, R.drawable.filter_nogreen)
            60 -> Pair(R.string.filter_neat, R.drawable.filter_neat)
            61 -> Pair(R.string.filter_plate, R.drawable.filter_plate)
            62 -> Pair(R.string.filter_summer, R.drawable.filter_summer)
            63 -> Pair(R.string.filter_fall, R.drawable.filter_fall)
            64 -> Pair(R.string.filter_winter, R.drawable.filter_winter)
            65 -> Pair(R.string.filter_sunset, R.drawable.filter_sunset)
            66 -> Pair(R.string.filter_evening, R.drawable.filter_evening)
            67 -> Pair(R.string.filter_x400, R.drawable.filter_x400)
            69 -> Pair(R.string.filter_sin_red, R.drawable.filter_sin)
            70 -> Pair(R.string.filter_sin_green, R.drawable.filter_sin1)
            71 -> Pair(R.string.filter_sin_blue, R.drawable.filter_sin2)
            77 -> Pair(R.string.filter_sepiahigh, R.drawable.filter_sepiahigh)
            else -> null
        }
    }

    /**
     * Inline and reified so the factory lambda can check the runtime type against T; needsRecreate
     * lets callers force a new instance even when the type matches.
     */
    private inline fun <reified T : GPUImageFilter> createFilterItem(
        id: Int,
        @StringRes nameRes: Int,
        preselected: Boolean,
        crossinline create: () -> T,
        noinline applyFilter: (T, FilterLayer<T>) -> Unit = defaultApply,
        crossinline needsRecreate: (T) -> Boolean = { false }
    ): FilterLayer<T> {
        return FilterLayer(
            id = FilterKey(IdPacker.pack(0, id)),
            label = FilterName.fromRes(nameRes),
            dynamic = preselected,
            stabilityParams = emptyList(),
            // Reuse the current filter only when it is exactly of type T
            filterFactory = { f -> if (f is T && f.javaClass == T::class.java && !needsRecreate(f)) f else create() },
            filterUpdater = { f, l -> applyFilter(f, l) }
        )
    }

    private fun createHueItem(
        id: Int,
        @StringRes nameRes: Int,
        preselected: Boolean,
        hue: Float
    ): FilterLayer<GPUImageHueFilter> {
        // Each call builds a new lambda that closes over its own hue, so the seven hue items do
        // not share state.
        return createFilterItem(
            id,
            nameRes,
            preselected,
            { GPUImageHueFilter() },
            { f, l -> applyHue(hue, f, l) }
        )
    }

    private fun applyHue(hue: Float, filter: GPUImageHueFilter, layer: FilterLayer<*>) {
        // Sets the same stored hue on every update, so repeated updates are idempotent.
        filter.setHue(hue)
    }

    private fun createVignetteGroupItem(
        id: Int,
        @StringRes nameRes: Int,
        preselected: Boolean,
        vignetteCenter: PointF,
        vignetteColor: FloatArray,
        vignetteStart: Float,
        vignetteEnd: Float,
        falseFirstColor: FloatArray,
        falseSecondColor: FloatArray
    ): FilterLayer<GPUImageFilterGroup> {
        // A GPUImageFilterGroup instance is reused only when it matches the expected layout
        // exactly.
        return createFilterItem(
            id,
            nameRes,
            preselected,
            { GPUImageFilterGroup(listOf(GPUImageVignetteFilter(), GPUImageFalseColorFilter())) },
            { f, l ->
                applyVignetteGroup(
                    vignetteCenter,
                    vignetteColor,
                    vignetteStart,
                    vignetteEnd,
                    falseFirstColor,
                    falseSecondColor,
                    f,
                    l
                )
            },
            { group ->
                group.filters.size != 2 || group.filters[0] !is GPUImageVignetteFilter ||
                    group.filters[1] !is GPUImageFalseColorFilter
            }
        )
    }

    private fun applyVignetteGroup(
        vignetteCenter: PointF,
        vignetteColor: FloatArray,
        vignetteStart: Float,
        vignetteEnd: Float,
        falseFirstColor: FloatArray,
        falseSecondColor: FloatArray,
        group: GPUImageFilterGroup,
        layer: FilterLayer<*>
    ) {
        // Safe casts and getOrNull give null instead of throwing when the group's layout does not
        // match.
        val vignetteFilter = group.filters.getOrNull(0) as? GPUImageVignetteFilter
        val falseColorFilter = group.filters.getOrNull(1) as? GPUImageFalseColorFilter
        // Both children must be present before any setting is written, so the group is never left
        // half configured.
        if (vignetteFilter != null && falseColorFilter != null) {
            vignetteFilter.setVignetteCenter(vignetteCenter)
            vignetteFilter.setVignetteColor(vignetteColor)
            vignetteFilter.setVignetteStart(vignetteStart)
            vignetteFilter.setVignetteEnd(vignetteEnd)
            falseColorFilter.setFirstColor(falseFirstColor)
            falseColorFilter.setSecondColor(falseSecondColor)
        } else if (AppFeatures.isDebugBuildCached()) {
            DebugAssert.fail("vignetteFilter or falseColorFilter is null")
        }
    }

    /**
     * All three channels get the same factor of 0.75.
     */
    private fun applyLinearRgb(filter: GPUImageRGBFilter, layer: FilterLayer<*>) {
        filter.setRed(0.75f)
        filter.setGreen(0.75f)
        filter.setBlue(0.75f)
    }

    /**
     * Uses the same centre, colour, start and end values as the vignette half of the night vision
     * and predator groups.
     */
    private fun applyVignettePreset(filter: GPUImageVignetteFilter, layer: FilterLayer<*>) {
        filter.setVignetteCenter(PointF(0.5f, 0.5f))
        filter.setVignetteColor(floatArrayOf(0.0f, 0.0f, 0.0f))
        filter.setVignetteStart(0.3f)
        filter.setVignetteEnd(0.75f)
    }

    private fun applyGamma(filter: GPUImageGammaFilter, layer: FilterLayer<*>) {
        filter.setGamma(3.0f)
    }

    private fun applyVibrance(filter: GPUImageVibranceFilter, layer: FilterLayer<*>) {
        filter.setVibrance(1.0f)
    }

    /**
     * The warm, process and transfer presets share a temperature of 4000 and use tints of -200,
     * -100 and 0.
     */
    private fun applyWarmWhiteBalance(filter: GPUImageWhiteBalanceFilter, layer: FilterLayer<*>) {
        filter.setTemperature(4000.0f)
        filter.setTint(-200.0f)
    }

    private fun applyProcessWhiteBalance(filter: GPUImageWhiteBalanceFilter, layer: FilterLayer<*>) {
        filter.setTemperature(4000.0f)
        filter.setTint(-100.0f)
    }

    private fun applyTransferWhiteBalance(filter: GPUImageWhiteBalanceFilter, layer: FilterLayer<*>) {
        filter.setTemperature(4000.0f)
        filter.setTint(0.0f)
    }

    /**
     * The chrome and fade presets share a temperature of 7000 and use tints of 0 and 100.
     */
    private fun applyChromeWhiteBalance(filter: GPUImageWhiteBalanceFilter, layer: FilterLayer<*>) {
        filter.setTemperature(7000.0f)
        filter.setTint(0.0f)
    }

    private fun applyFadeWhiteBalance(filter: GPUImageWhiteBalanceFilter, layer: FilterLayer<*>) {
        filter.setTemperature(7000.0f)
        filter.setTint(100.0f)
    }
}
