/*
 * Holds the UI state for a hairstyle picker on top of the hair color state: a paged list of
 * HairBean rows read from the database through a Pager whose remote mediator and paging source
 * both depend on the man flag. prepare() must run inside composition before anything reads
 * lazyPagingItems, because refresh, setMan and the selection callback use it. A selection is
 * tracked twice: selectedHairFlow moves as soon as a bean is chosen, while selectedHair changes
 * only once the bean's callback reports success, and the flow is rolled back on failure. The mode
 * flag decides which detail label is sent to the purchase tracker.
 */
package unnamed

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.filter
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.BodyViewModel
import com.ralbenex.bodybeautify.controller.hairstyle.data.HairRemoteMediator
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.database.bean.HairBean
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class HairstyleState(
    private val viewModel: BodyViewModel,
    private val scope: CoroutineScope,
    hairColorConfig: HairColorConfig = HairColorConfig(),
    onReset: () -> Unit = {},
    private val selectionCallbackFactory: (Boolean) -> () -> Unit = { {} },
    hairSliderConfig: HairSliderConfig = HairSliderConfig(),
    private var initialHair: HairBean? = null,
) : HairColorState(hairColorConfig, onReset, hairSliderConfig) {

    @Stable
    lateinit var lazyPagingItems: LazyPagingItems<HairBean>
    // Becomes true the first time selectedHair is set to a non-null bean and is never cleared in
    // this class; isSelectable reads it.
    private var hasSelection: Boolean = false

    // The pending flag and the tag are written only by applySelection.
    val pendingFlow by lazy { MutableStateFlow(false) }
    val tagFlow by lazy { MutableStateFlow<String?>(null) }

    private var selectedHairState: MutableState<HairBean?> = mutableStateOf(null)
    // Holds the bean being selected before its callback confirms it; setSelectedHair compares it
    // with selectedHair to ignore repeats.
    private val selectedHairFlow by lazy { MutableStateFlow<HairBean?>(null) }

    var isProcessing by mutableStateOf(false)

    val lazyState by lazy { AdapterLazyState() }

    // Each invalidate() builds a new DAO paging source filtered by the mediator's current man and
    // domestic values, so changing those fields takes effect only after an invalidation or
    // refresh.
    private val pagingSourceFactory: InvalidatingPagingSourceFactory<Int, HairBean> by lazy {
        InvalidatingPagingSourceFactory {
            viewModel.database.getHairDao().getPagingSource(
                remoteMediator.man,
                remoteMediator.domestic
            )
        }
    }

    val isManState: MutableState<Boolean> = mutableStateOf(false)

    val hairStyleModeState: MutableState<Boolean> = mutableStateOf(true)

    // Guarded by the paging source factory, which is created eagerly here
    private val remoteMediator: HairRemoteMediator by lazy(pagingSourceFactory) {
        HairRemoteMediator(
            isManState.value,
            AppFeatures.isDomestic(),
            viewModel.database
        )
    }


    // Application-scoped Glide request manager, so preloads are not tied to any activity
    // lifecycle.
    private val glideManager = Glide.with(viewModel.getApplication<Application>())

    @Stable
    private val pagingDataFlow by lazy {
        val cachedItems = Pager(
            PagingConfig(pageSize = 20), // 每页加载 20 个 item
            remoteMediator = remoteMediator,
            pagingSourceFactory = pagingSourceFactory
        ).flow

        // The filter keeps every item because its predicate always returns true; it only starts a
        // thumbnail preload for each bean as pages pass through, on the IO dispatcher set by
        // flowOn.
        cachedItems.map { pagingData ->
            pagingData.filter { hairBean ->
                preloadHair(hairBean, glideManager)
                true
            }
        }.flowOn(Dispatchers.IO)
    }


    // Starts loading the bean's thumbnail into Glide's cache so the list shows it without a wait.
    private fun preloadHair(bean: HairBean, requestManager: RequestManager) {
        requestManager.load(bean.small).preload()
    }

    @Composable
    fun prepare(): HairstyleState {
        // collectAsLazyPagingItems remembers its result across recompositions, so each call
        // reassigns the same collector; it must run once before refresh, setMan or a successful
        // selection callback reads lazyPagingItems.
        lazyPagingItems = pagingDataFlow.collectAsLazyPagingItems(Dispatchers.Default)
        return this
    }


    // Sets the confirmed and the pending selection at once, bypassing the bean callback and the
    // duplicate check in setSelectedHair.
    fun selectHair(bean: HairBean?) {
        selectedHair = bean
        selectedHairFlow.value = bean
    }


    fun refresh() {
        Logger3.log(TAG, "refresh")

        // Skips the reload when the mediator reports that the current gender's data needs no
        // refresh, and does nothing before prepare() has run.
        if (HairRemoteMediator.needsRefresh(isManState.value)) {
            Logger3.log(TAG, "refresh invalidate")
            if (this::lazyPagingItems.isInitialized) {
                lazyPagingItems.refresh()
            }
        }
    }

    fun switchToHairColor() {
        hairStyleModeState.value = false
        sliderState.pending.value = true
        InAppPurchaseTracker.setDetail("发色")
    }

    override fun isSelectable(choice: ColorChoice): Boolean {
        // Shows a toast and returns true when no hair has been selected yet and the choice is
        // anything other than NoneColor; every other case returns false.
        if (!hasSelection && choice !is ColorChoice.NoneColor) {
            ToastUtils.show(R.string.hair_no_hair_bean)
            return true
        }
        return false
    }


    fun applySelection(
        bean: HairBean?,
        choice: ColorChoice,
        hue: Float,
        saturation: Float,
        lightness: Float,
        z: Boolean,
        tag: String?
    ) {
        selectedHair = bean
        selectedHairFlow.value = bean
        pendingFlow.value = z
        tagFlow.value = tag
        setColorWithHsl(choice, hue, saturation, lightness)
    }

    fun setMan(z: Boolean) {

        // A repeated call with the same value returns at once, so no reload is triggered.
        if (z == isManState.value) return
        remoteMediator.man = z
        // When the mediator needs fresh data, refreshing the items runs the remote mediator again;
        // otherwise invalidating the factory re-queries the database with the new man filter.
        // Before prepare() has run, the invalidate branch is always taken.
        if (HairRemoteMediator.needsRefresh(z) && this::lazyPagingItems.isInitialized) {
            lazyPagingItems.refresh()
        } else {
            pagingSourceFactory.invalidate()
        }

        Logger3.log(TAG, "setMan: $z")
        // isManState is updated last, after the mediator already carries the new value.
        isManState.value = z
    }


    fun setSelectedHair(bean: HairBean?, z: Boolean = false) {
        val logState = Logger3.state
        val depth = logState.depth
        // The level is raised to 10 for this one log line; depth is read before the lock and
        // reused as the marker that the finally block checks.
        if (logState.enabled) {
            val savedDepth: Int
            val savedLevel: Int
            synchronized(logState) {
                savedDepth = logState.depth
                savedLevel = logState.level
            }
            logState.depth = depth
            logState.level = 10
            try {
                Logger3.log("setSelectedHair", "hairBean: $bean")
            } finally {
                // Restore the previous log state unless it was changed meanwhile
                synchronized(logState) {
                    if (logState.depth == depth && logState.level == 10) {
                        logState.depth = savedDepth
                        logState.level = savedLevel
                    }
                }
            }
        }
        // Ignores a bean whose id matches either the confirmed or the pending selection; with
        // nothing selected, a null bean also has a null id and returns here.
        if (bean?.id == selectedHair?.id) return
        if (bean?.id == selectedHairFlow.value?.id) return

        bean?.formUser = true
        // Clearing resets the colors and sets both selection holders and the color choice to none,
        // without waiting for any callback.
        if (bean == null) {
            reset()
            selectedHair = null
            selectedHairFlow.value = null
            selectedFlow.value = ColorChoice.NoneColor()
            return
        }
        // The previous pending bean is kept so the flow can roll back if the callback reports
        // failure. Example: with A confirmed and B chosen, the flow shows B at once; on failure it
        // returns to A, and selectedHair stays A either way.
        val function = selectionCallbackFactory(z)
        val value = selectedHairFlow.value
        selectedHairFlow.value = bean
        bean.setCallback { success ->
            if (success) {
                selectedHair = bean
                function()
                // Scrolls only when the bean is among the currently loaded items; indexOf matches
                // by HairBean equality.
                val indexOf = lazyPagingItems.itemSnapshotList.items.indexOf(bean)
                if (indexOf != -1) {
                    this.scope.launch {
                        lazyState.animateScrollToCenterItem2(indexOf)
                    }
                }
            } else {
                selectedHairFlow.value = value
            }
        }
    }

    var selectedHair: HairBean?
        @JvmName("getSelectedHairState1")
        get() = selectedHairState.value
        @JvmName("setSelectedHairState1")
        private set(value) {
            // hasSelection is set only to true here, so clearing the selection does not clear it.
            if (value != null) {
                hasSelection = true
            }
            val logState = Logger3.state
            // The level is set to 10 for this log call and then to 1.
            logState.level = 10
            Logger3.log(TAG, "selectedHair: $value")
            logState.level = 1
            selectedHairState.value = value
        }

    // Read-only view of the pending selection.
    val selectedHairStateFlow: StateFlow<HairBean?> get() = selectedHairFlow


    fun switchToHairStyleTab() {
        hairStyleModeState.value = true

        InAppPurchaseTracker.setDetail("发型")
    }

    fun applyInitialHair(hair: HairBean?) {
        // Applies only once, while no initial hair is recorded, and only for beans whose pay is 0;
        // passing true makes setSelectedHair use the callback from selectionCallbackFactory(true).
        if (initialHair == null && hair != null) {
            if (hair.pay == 0) {
                initialHair = hair
                setSelectedHair(hair, true)
            }
        }
    }

    @Stable
    fun getMarginFor(z: Boolean): Color =
        if (z) getDataSource().borderColor else getDataSource().tertiaryColor

    @Stable
    fun getRatioFor(z: Boolean): Color = getDataSource().pickColor(z)

    @Stable
    fun getMaxMarginFor(z: Boolean): Color =
        if (z) getDataSource().backgroundColor else getDataSource().secondaryColor


    @Stable
    val defaultPadding: Color = hairColorConfig.surfaceColor

    @Stable
    val placeholderColor = Color(183, 185, 193)


    companion object {
        const val TAG = "HairstyleState"
    }


    override fun start() {
        // After the superclass starts, the tracker detail is set again to match the current mode,
        // using the same labels as the two switch methods.
        super.start()

        if (hairStyleModeState.value) {
            InAppPurchaseTracker.setDetail("发型")
        } else {
            InAppPurchaseTracker.setDetail("发色")
        }
    }
}
