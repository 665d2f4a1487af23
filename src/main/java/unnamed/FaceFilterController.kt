/*
 * Drives a face-filter editing panel. A Compose UI lists filter items through a PageSession, and
 * picking an item stores a filter name and level in a lazily made FaceData. GpuFilterController
 * then renders that FaceData onto the host view's image. The level slider maps its 1–100 value to
 * a 0.01–1.0 filterLevel: dragging re-renders, and drag end re-renders and saves the level for the
 * current filter. On stop, a pending change is pushed onto the operate stack and stored as the
 * result before the parent stop runs; on view destruction the per-view state is cleared.
 */
package unnamed

import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.face.FaceData
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.filter.ui.EffectUILayout
import com.ralbenex.filter.ui.LandscapeEffectUILayout
import com.ralbenex.tutorial.TutorialDetailFragment
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the FilterCallback of its own GpuFilterController, so render results come back through
 * onResult and the GPU filter is supplied by provideFilter.
 */
open class FaceFilterController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    adaptiveSource: BodyTagController
) : ComposeController(binding, host, adaptiveSource), GpuFilterController.FilterCallback {

    /**
     * Shared through the host's cacheMap under the class name, so controllers on the same host
     * reuse one FaceBeautyFilter2; provideFilter hands out this same instance.
     */
    val cacheHolder: FaceBeautyFilter2 by lazy { getOrCreateCache(host) }
    /**
     * Created lazily with this controller's lifecycle owner; setupComposeContent attaches it and
     * onDestroyView detaches it.
     */
    val filterPanel: GpuFilterController by lazy { createFilterPanel(host, this) }
    /**
     * Backed by Compose state so the snapshotFlow in ControllerContent sees every assignment made
     * through currentEffect.
     */
    private val currentEffectState = mutableStateOf<StableLayoutItem?>(null)
    var currentEffect: StableLayoutItem?
        get() = currentEffectState.value
        set(value) {
            currentEffectState.value = value
        }
    /**
     * True when the session reported no selection after the last pick; the slider start handlers
     * then write -1 as the select index instead of the item index.
     */
    private var wasOriginal = false
    /**
     * Built on first read, so its listeners are registered exactly once per controller.
     */
    private val sliderState by lazy { createSliderState() }
    /**
     * Null until getFaceData first runs and again after onDestroyView; resetFilter and
     * setPanelVisible check it without creating it.
     */
    private var faceData: FaceData? = null
    private var currentFilter: Filter? = null
    private var filterParams: FilterParams? = null
    /**
     * Set by createPresenter; onFilterSelected returns early while it is still null.
     */
    private var effectPresenter: PageSession? = null

    private fun createFilterPanel(view: OrgDrawProxyView, fc: FaceFilterController) =
        GpuFilterController(view, fc.lifecycleOwner)

    private fun createSliderState(): RoundedRangeBar {
        // The range is 1–100; reset re-applies the current selection, value changes re-render, and
        // drag end saves the level.
        return RoundedRangeBar(1.0f..100.0f, 1.0f, 0.0f, 16.dp, 3.dp, 2.5.dp, true).apply {
            addResetListener(::onFilterSelected)
            addOnValueChangedListener(::onFilterLevelChanged)
            addDragEndListener(::onSliderFinished)
        }
    }

    /**
     * Returns the cached instance when the key holds a FaceBeautyFilter2. If the key holds some
     * other type, the mismatch is reported and a new filter is returned without replacing the
     * cached entry, so that instance is not shared.
     */
    private fun getOrCreateCache(view: OrgDrawProxyView): FaceBeautyFilter2 {
        val key = FaceBeautyFilter2::class.java.name
        if (!view.cacheMap.contains(key)) {
            return FaceBeautyFilter2().also { view.cacheMap.put(1, key, it) }
        }
        val cached = view.cacheMap[key]
        return when (cached) {
            is FaceBeautyFilter2 -> cached
            else -> {
                AppFeatures.reportException(RuntimeException("key{$key} 重复了！ 需要的的是 ${FaceBeautyFilter2::class.java.canonicalName} ,发现的是 $cached"))
                FaceBeautyFilter2()
            }
        }
    }

    private fun createPresenter(y: FilterParams): PageSession {
        // Also records the session so the slider reset callback can reach it through
        // effectPresenter.
        return PortraitFilterProcessor(y, getHostContext()).also { effectPresenter = it }
    }

    private fun readFlagForPortrait(state: MutableState<Boolean>) = state.value

    private fun readFlagForLandscape(state: MutableState<Boolean>) = state.value

    private fun setBooleanState(state: MutableState<Boolean>, z: Boolean) {
        state.value = z
    }

    private fun applyEffectChange(session: PageSession, m: StableLayoutItem?) {
        // A null model selects FilterKey.INVALID. wasOriginal is then read back from the
        // session rather than inferred from m.
        session.setSelectedOffset(m?.packedSize?.packed ?: FilterKey.INVALID)
        wasOriginal = session.hasNoSelection()
        onEffectSet(m)
    }

    /**
     * Same steps as applyEffectChange; the portrait item list calls this one.
     */
    private fun onEffectChanged(session: PageSession, m: StableLayoutItem?) {
        session.setSelectedOffset(m?.packedSize?.packed ?: FilterKey.INVALID)
        wasOriginal = session.hasNoSelection()
        onEffectSet(m)
    }

    /**
     * i1 is true when the selection moves between the unset state (-1) and a real item. For
     * example, wasOriginal true while the index state holds 3 gives i1 true, so selectItem runs
     * after a 100 ms delay on the session scope; otherwise it runs at once.
     */
    private fun onFilterSelected(slider: SliderScope) {
        val session = effectPresenter ?: return
        val controller = session.controller
        val scope = controller.getCoroutineScope() ?: return
        val m = currentEffect ?: return
        val i = if (wasOriginal) -1 else m.index
        val z = controller.getSelectIndexState().intValue == -1
        val i1 = wasOriginal != z
        controller.setSelectIndexValue(i)
        if (i1) scope.launch { delay(100L); session.selectItem(currentEffect, scope) }
        else session.selectItem(currentEffect, scope)
    }

    /**
     * Portrait onStart counterpart of onFilterSelected that takes the session directly instead of
     * reading effectPresenter.
     */
    private fun onPortraitFilterSelected(session: PageSession, slider: SliderScope) {
        val controller = session.controller
        val scope = controller.getCoroutineScope() ?: return
        val m = currentEffect ?: return
        val i = if (wasOriginal) -1 else m.index
        val z = controller.getSelectIndexState().intValue == -1
        val i1 = wasOriginal != z
        controller.setSelectIndexValue(i)
        if (i1) scope.launch { delay(100L); session.selectItem(currentEffect, scope) }
        else session.selectItem(currentEffect, scope)
    }

    /**
     * Only changes flagged by z re-render, using launchRender(false). A drag to 45 sets
     * filterLevel to 0.45.
     */
    private fun onFilterLevelChanged(slider: SliderScope, f: Float, z: Boolean) {
        if (z) {
            getFaceData().filterLevel = f / 100f
            filterPanel.launchRender(false)
        }
    }

    private fun onLevelChanged(slider: SliderScope, f: Float, z: Boolean) {
        if (z) {
            getFaceData().filterLevel = f / 100f
            filterPanel.launchRender(false)
        }
    }

    /**
     * Reads the final slider value and renders with launchRender's default arguments. The saved
     * value is on the 1–100 scale, not the 0–1 level.
     */
    private fun onSliderFinished(slider: SliderScope) {
        getFaceData().filterLevel = slider.getValue() / 100f
        filterPanel.launchRender()
        currentFilter?.let { FilterEffectUtils.saveFilterLevel(it, slider.getValue()) }
    }

    private fun onSliderChanged(slider: SliderScope) {
        getFaceData().filterLevel = slider.getValue() / 100f
        filterPanel.launchRender()
        currentFilter?.let { FilterEffectUtils.saveFilterLevel(it, slider.getValue()) }
    }

    // --- 事件处理 ---

    fun onEffectSet(m: StableLayoutItem?) {
        // Items that are not FilterItem2 are treated like null, so they reset the filter.
        applyEffect(m as? FilterItem2)
    }

    /**
     * A null filter or an unset item restores the origin state and hides the panel selection. Any
     * other filter starts at level 0.7 with the slider at 70. It then becomes the render target
     * and is rendered.
     */
    fun applyEffect(effect: FilterItem2?) {
        currentEffect = effect
        val filter = effect?.item
        currentFilter = filter
        if (filter == null || effect.isUnset()) {
            resetFilter()
            setPanelVisible(false)
            return
        }

        val data = getFaceData()
        val name = filter.name
        data.filterName = name
        getFaceData().filterLevel = 0.7f

        sliderState.setValueProgrammatically(70.0f)
        setPanelVisible(true)
        filterPanel.setTarget(getFaceData()).launchRender()
    }

    /**
     * Touches faceData only when it exists. It then releases the render panel, restores the shared
     * filter's defaults and redraws.
     */
    private fun resetFilter() {
        faceData?.apply {
            filterName = "origin"
            filterLevel = 0.0f
        }
        filterPanel.release()
        cacheHolder.applyDefaultOptions()
        invalidate()
    }

    // --- 数据与资源 ---

    fun getFaceData(): FaceData = faceData ?: FaceData().also { faceData = it }

    /**
     * Built once from the current drawable's bitmap (or null when there is no drawable), the
     * shared filter and the panel helper. The result is cached until onDestroyView clears it.
     */
    fun getFilterParams(): FilterParams {
        return filterParams ?: run {
            val ctx = getHostContext()
            val drawable = proxy.getCurrentDrawable()
            FilterParams.create(ctx, if (drawable != null) drawable.bitmap else null, cacheHolder, filterPanel.getHelper(), null).also { filterParams = it }
        }
    }
    /**
     * Turns the adapter's pending change into an operate value according to the adaptive source's
     * type; onStop calls it on the IO dispatcher.
     */
    private suspend fun decodeEffect(adapter: BeautifyFilterAdapter): LayeredCache<*, *> {
        return MeasureType(adaptiveSource.type).process(adapter)
    }
    /**
     * Landscape layout: the shared slider with visibility taken from function, and selection
     * routed through applyEffectChange.
     */
    @androidx.compose.runtime.Composable
    fun LandscapeContent(session: PageSession, function: () -> Boolean) {
        LandscapeEffectUILayout(
            modifier = Modifier.fillMaxSize(),
            showHeader = false,
            session = session,
            sliderState = sliderState,
            isSliderVisible = function,
            onSelect = { applyEffectChange(session, it) }
        )
    }

    @androidx.compose.runtime.Composable
    fun PortraitContent(session: PageSession, function: () -> Boolean) {
        // The slider is composed only while function returns true and sits above the item list,
        // which is anchored to the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .consumeOtherPointers(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            if (function()) {
                horizontalSliderState(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .background(Color(0x99FFFFFF)),
                    slider = sliderState,
                    paddingValues = androidx.compose.foundation.layout.PaddingValues(horizontal = 18.dp),
                    onValueChange = ::onLevelChanged,
                    onStart = { onPortraitFilterSelected(session, it) },
                    onEnd = ::onSliderChanged
                )
            }

            EffectUILayout(
                modifier = Modifier.fillMaxWidth(),
                processor = session,
                onItemClick = { onEffectChanged(session, it) }
            )
        }
    }

    @androidx.compose.runtime.Composable
    override fun ControllerContent(i: Int) {
        WithNoRippleIndication {
            // Keyed on the controller, so the session and its FilterParams are created once per
            // controller and survive recomposition.
            val session = remember(this) { createPresenter(getFilterParams()) }
            // 当前效果含有激活的可调参数时才显示强度滑杆
            val state = remember { mutableStateOf(false) }
            // Both collectors are cancelled when the session changes or the content leaves
            // composition.
            LaunchedEffect(session) {
                launch { session.startCollecting() }
                launch {
                    snapshotFlow { currentEffect }.collect { m ->
                        setComposeEnabled(m?.measureFlag == true)
                        // The slider is shown only for a set, dynamic effect with at least one
                        // retained ClampedFloatState; only the existence of such an item matters.
                        if (m != null && m.hasDynamic && !m.isUnset()) {
                            var v: ResettableValue<*>? = null
                            m.items.forEach { b -> if (b is ClampedFloatState && b.retained) v = b }
                            setBooleanState(state, v != null)
                        } else {
                            setBooleanState(state, false)
                        }
                    }
                }
            }
            // Separate keys keep the saved state of the two layouts apart when the orientation
            // switches.
            val holder = rememberSaveableStateHolder()
            // Orientation code 1 selects the landscape layout; any other value selects portrait.
            if (i == 1) {
                holder.SaveableStateProvider(key = "FaceFilterLandscapeContent") {
                    LandscapeContent(session, { readFlagForLandscape(state) })
                }
            } else {
                holder.SaveableStateProvider(key = "FaceFilterPortraitContent") {
                    PortraitContent(session, { readFlagForPortrait(state) })
                }
            }
        }
    }

    // --- 生命周期 ---

    override fun onViewDestroyed() {
    }

    override fun setupComposeContent() {
        filterPanel.attach(this)
        // Reads the stored class names on IO and shows the tutorial view only when this
        // controller's title is among them; the visibility change is applied on Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val list =
                TelsaTecDatabase.getDatabase(rootBinding.root.context)
                    .getStickersIdDao()
                    .getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.visibility = if (list.contains(getTitle())) View.VISIBLE else View.GONE
            }
        }
        // Runs right after the panel is attached; the database check completes later on its own.
        super.setupComposeContent()
    }

    /**
     * Resets the shared filter's name to origin, since cacheHolder outlives this view, and drops
     * the per-view objects so the next view builds them again.
     */
    override fun onDestroyView() {
        filterPanel.detach()
        faceData = null
        filterParams?.getFaceBeautyFilter()?.setFilterName("origin")
        currentEffect = null
        this.filterParams = null
        effectPresenter = null
        invalidate()
    }

    /**
     * When the target has pending changes, a loader is shown and rendering is awaited. The
     * operation is then pushed and its value decoded on IO, and the result image is stored before
     * the parent onStop runs. The loader is hidden when the coroutine completes, whether it
     * finished, failed or was cancelled.
     */
    override fun onStop() {
        val c = filterPanel.getTarget()
        if (c is BeautifyFilterAdapter && !c.noChange()) {
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope
                .launch {
                    filterPanel.awaitReady()
                    val i = withContext(Dispatchers.IO) {
                            // Pushed before decoding; the decoded value is afterwards assigned to
                            // the stack's current entry.
                            BeautifyOperateStack.getInstance().pushOperate(proxy)
                            return@withContext decodeEffect(c)
                        }
                    BeautifyOperateStack.getInstance().current?.operate = i
                    with(HdRenderer) { proxy.storeResultWithMask(filterPanel.getResultImage(), null) }
                    super@FaceFilterController.onStop()
                }
                .invokeOnCompletion { onLiveEventError(it) }
        } else {
            super.onStop()
        }
    }

    /** Whether the current effect is one of the dynamic (personal) filters; no panel part reads it yet. */
    private var composeEnabled = false

    private fun setComposeEnabled(enabled: Boolean) {
        composeEnabled = enabled
    }

    private fun onLiveEventError(e: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(
            TutorialDetailFragment.newInstance(sign = getTitle())
        )
    }

    /**
     * Proxy mode uses the parent drawing. Otherwise the rendered result is drawn with the proxy's
     * matrix, falling back to the parent drawing while no result exists.
     */
    override fun draw(canvas: Canvas) {
        if (proxy.isProxyMode()) {
            super.draw(canvas)
            return
        }
        val dp = filterPanel.getResultImage()
        if (dp != null) {
            dp.draw(canvas, proxy.getDrawMatrix())
        } else {
            super.draw(canvas)
        }
    }

    // --- 回调接口 ---

    override fun getTitle() = "人脸滤镜"
    /**
     * A render result only triggers a redraw; draw fetches the image from filterPanel itself.
     */
    override fun onResult(image: ImageWrapper?) = invalidate()
    override fun isPreviewEnabled() = true
    /**
     * Every source gets the same shared filter, so settings made on cacheHolder apply to every
     * render.
     */
    override fun provideFilter(l: EffectSource<*>): GPUImageFilter = cacheHolder
    fun isEraserEnabled() = false
    override fun isCompareEnabled() = true

    /**
     * When FaceData exists, the primary selection follows whether its filter name differs from
     * origin, and z is not consulted; without FaceData, z decides.
     */
    fun setPanelVisible(z: Boolean) {
        faceData?.let {
            setPrimarySelected(it.filterName != "origin")
        } ?: setPrimarySelected(z)
    }
}
