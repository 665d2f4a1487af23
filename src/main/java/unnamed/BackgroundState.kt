/*
 * Holds the UI state of a background editor: the crop-ratio tab, the tool mode, sheet and search
 * visibility, and the current background, which is a palette colour, a custom colour, a search
 * result or a picked image. Each selection goes through applyContent. It launches on the attached
 * scope and runs under a shared MutatorMutex. The listener applies the value, and the value
 * becomes the content only if the listener returns true. attach and setListener may come in either
 * order, because each replays the current content once both are present. The repository reports
 * search picks back through onBackgroundPicked.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.newphotofix.R
import com.ralbenex.stickers.background.SearchScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BackgroundState(
    context: Context,
    mode: Int = MODE_SEARCH,
    imagePickEnabled: Boolean,
    private val repository: BackgroundSearchDataFactory
) : BackgroundSearchDataFactory.BackgroundListener, ColorSelectorState {

    // region State Fields
    private val defaultTab = NoneTab()
    private val tabState = mutableStateOf<CropRatio>(defaultTab)
    /**
     * This is the same MutableState object as tabState, so every setTab write shows up through
     * selectedTab.
     */
    private val selectedTab = tabState
    /**
     * This is a getter, so it reads contentState on each access even though contentState is
     * declared further down.
     */
    private val currentContent: StabilityBase2 get() = contentState.value
    private var mode = mutableIntStateOf(mode)
    /**
     * The list order matches the mode constants: import at index 0, proportion at 1, search at 2.
     */
    private val toolItems = listOf(
        BackgroundToolItem(
            iconRes = R.drawable.imagefix_bg_import_image,
            titleRes = R.string.imagefix_bg_import_image,
            mode = MODE_IMPORT
        ),
        BackgroundToolItem(
            iconRes = R.drawable.imagefix_bg_proportion,
            titleRes = R.string.imagefix_bg_proportion,
            mode = MODE_PROPORTION
        ),
        BackgroundToolItem(
            iconRes = R.drawable.imagefix_bg_color,
            titleRes = R.string.imagefix_bg_color,
            mode = MODE_SEARCH,
            selectedIconRes = R.drawable.imagefix_bg_color_selected
        )
    )
    private val tabs: List<CropRatio> = CropRatios.buildCropRatios(null, imagePickEnabled)
    /**
     * Each packed ARGB int from the resource array becomes a Compose Color.
     */
    private val palette = context.resources.getIntArray(R.array.color_imagefix).map(::Color)
    /**
     * The first palette colour is the starting background, so an empty colour array throws here.
     */
    private val contentState = mutableStateOf<StabilityBase2>(ColorBackground(palette.first()))
    private val searchState = SearchScaffoldState<BackgroundBean>(Density(context), repository)
    // endregion

    // region Listener
    private var listener: BackgroundStateListener? = null

    /**
     * The mode and tab are pushed to the new listener at once. Content is only replayed if attach
     * has already supplied a scope. A null listener gets no callbacks and stops later applies.
     */
    fun setListener(listener: BackgroundStateListener?) {
        this.listener = listener
        listener?.onModeChange(getModeIndex())
        listener?.onTabSelected(getSelectedTab())
        if (listener != null) launchApply()
    }

    /**
     * The apply methods return true on success, and only then does applyContent store the value as
     * current content.
     */
    interface BackgroundStateListener {
        suspend fun applyColor(value: Color): Boolean
        suspend fun applyImageSource(source: ImageSource): Boolean
        suspend fun applyBackground(value: BackgroundBean): Boolean
        fun onModeChange(mode: Int)
        fun onTabSelected(tab: CropRatio)
        fun onBackgroundClosed()
        fun onSearchOpened()
    }
    // endregion

    // region Search
    private val searchVisible = mutableStateOf(true)
    fun setSearchVisible(value: Boolean) {
        searchVisible.value = value
    }

    val isSearchVisible: Boolean get() = searchVisible.value

    /**
     * This does nothing until attach has supplied a scope.
     */
    fun launchSearch() {
        scope?.launch {
            logPinned { AppLog.warn("BackgroundState", "search invoked") }
            searchState.flashSearchBar()
        }
    }
    // endregion

    // region Bottom Sheet Visibility
    private val sheetVisible = mutableStateOf(false)
    val isSheetVisible: Boolean get() = sheetVisible.value

    fun showSheet() {
        setSheetVisible(true)
    }

    fun hideSheet() {
        setSheetVisible(false)
    }

    fun setSheetVisible(value: Boolean) {
        sheetVisible.value = value
    }

    /**
     * If startInteraction is called twice without endInteraction, the second call records the
     * already hidden state.
     */
    private var sheetBeforeInteraction = false

    /** The image is being moved: the sheet hides until [endInteraction] puts it back as it was. */
    fun startInteraction() {
        sheetBeforeInteraction = isSheetVisible
        hideSheet()
    }

    fun endInteraction() {
        setSheetVisible(sheetBeforeInteraction)
    }
    // endregion

    // region Apply Content Flow
    private val mutex = lazy { MutatorMutex() }
    private var scope: CoroutineScope? = null
    /**
     * This holds the value of the apply that is still in flight, so repeated requests for it are
     * dropped.
     */
    private var pendingContent: StabilityBase2? = null

    /**
     * The request is silently ignored without a scope or listener, or when it equals the pending
     * value.
     */
    private inline fun <reified T : StabilityBase2> applyContent(
        value: T,
        crossinline apply: suspend BackgroundStateListener.(T) -> Boolean
    ) {
        val s = scope ?: return
        val l = listener ?: return
        if (value == pendingContent) return

        // The marker is set before launching, so a second identical call made before the job
        // finishes is filtered out.
        pendingContent = value
        s.launch {
            // mutateWith passes the listener as receiver, so apply(value) calls it. A newer
            // mutation of equal priority cancels this one, so the latest selection wins.
            mutex.value.mutateWith(l) {
                try {
                    if (apply(value)) {
                        setContent(value)
                    } else {
                        logPinned {
                            AppLog.debug("BackgroundState", "applyBackgroundContent($value) apply failed")
                        }
                    }
                } catch (e: Exception) {
                    logPinned { AppLog.warn("BackgroundState", "applyBackgroundContent($value) error", e) }
                }
            }
        }.invokeOnCompletion {
            // Runs however the job ends, including cancellation, so the same value can be
            // requested again later. A newer request's marker is left in place.
            if (pendingContent === value) pendingContent = null
        }
    }

    /**
     * This re-sends whatever content is current and ignores the Boolean result. Using mutate also
     * cancels any apply still running.
     */
    fun launchApply() {
        val s = scope ?: return
        val l = listener ?: return
        s.launch {
            mutex.value.mutate {
                try {
                    when (val c = currentContent) {
                        is ColorBackground -> l.applyColor(c.color)
                        is CustomColorContent -> l.applyColor(c.colorValue)
                        is BackgroundContent -> l.applyBackground(c.backgroundBean)
                        is ImageBackground -> l.applyImageSource(c.source)
                    }
                } catch (e: Exception) {
                    logPinned { AppLog.warn("BackgroundState", "initFirstSource error", e) }
                }
            }
        }
    }

    private fun onImagePicked(uri: Uri?) {
        // A null uri, for example a cancelled pick, changes nothing.
        uri?.let {
            val source = ImageSource.wrap(it)
            applyContent(ImageBackground(source)) { value ->
                applyImageSource(value.source)
            }
        }
    }

    /**
     * This registers for repository picks, then replays the current content if a listener is
     * already set.
     */
    fun attach(scope: CoroutineScope) {
        this.scope = scope
        repository.setListener(this)
        launchApply()
    }

    /**
     * After this, applyContent, launchApply and launchSearch all return early until attach is
     * called again.
     */
    fun detachScope() {
        scope = null
        repository.setListener(null)
    }
    // endregion

    // region Selection Logic
    fun selectTab(tab: CropRatio) {
        // Selecting the tab that is already selected toggles it before setting it again, and the
        // listener is told in both cases.
        if (tab == getSelectedTab()) {
            tab.toggle()
        }
        setTab(tab)
        listener?.onTabSelected(tab)
    }

    fun resetTab() {
        selectTab(defaultTab)
    }

    override fun selectColor(color: Color) {
        val current = currentContent
        // The check is made against stored content, not the pending request.
        if (current is ColorBackground && current.color == color) {
            return
        }
        applyContent(ColorBackground(color)) { value ->
            applyColor(value.color)
        }
    }

    fun selectPaletteColor(color: Color) {
        val current = currentContent
        if (current is CustomColorContent && current.colorValue == color) {
            return
        }
        applyContent(CustomColorContent(color)) { value ->
            applyColor(value.colorValue)
        }
    }

    override fun isColorSelected(color: Color): Boolean {
        val current = currentContent
        // A CustomColorContent with the same colour still reports false here.
        return current is ColorBackground && current.color == color
    }
    // endregion

    // region UI Callbacks
    // The picker tile: the listener shows the colour picker (ViewDisplayEvent.COLOR_PICKER).
    override fun goPickerColor() {
        listener?.onSearchOpened()
    }

    // The palette tile: the listener asks the palette for a colour.
    override fun goPaletteColor() {
        listener?.onBackgroundClosed()
    }

    /** A colour from the palette or the picker, as a packed Compose colour (Color.value). */
    fun updateColor(value: Long) {
        // toULong keeps the bits, so the Long is read as Color's packed representation.
        selectPaletteColor(Color(value.toULong()))
    }

    fun onModeChanged(activity: BaseActivity<*>?, mode: Int) {
        // Pressing the active tool again only toggles search visibility in search mode; any other
        // mode ignores it.
        if (mode == this.mode.intValue) {
            if (mode == MODE_SEARCH) setSearchVisible(value = isSearchVisible.not())
            return
        }
        when (mode) {
            // Import is never stored as the mode. For example, in mode 2 an import press leaves
            // getModeIndex at 2, so the next press takes this branch again.
            MODE_IMPORT -> {
                listener?.onModeChange(mode)
                if (activity != null) {
                    activity.registerUriCallback { uri ->
                        onImagePicked(uri)
                    }
                }
            }

            MODE_SEARCH -> {
                // Switching to search always shows the search, whatever its visibility was before.
                setSearchVisible(true)
                this.mode.intValue = mode
                listener?.onModeChange(mode)
            }

            else -> {
                this.mode.intValue = mode
                listener?.onModeChange(mode)
            }
        }
    }
    // endregion

    // region BackgroundListener Implementation
    override fun onBackgroundPicked(backgroundBean: BackgroundBean) {
        // Re-picking the shown background does nothing, with no haptic and no apply.
        if (isBackgroundSelected(backgroundBean)) return
        logPinned { AppLog.debug("BackgroundState", "onClickSearchResult: $backgroundBean") }
        Haptics.vibrate(100)
        // On success the search sheet is animated closed inside the mutex block, before setContent
        // runs, and a newer apply can cancel it.
        applyContent(BackgroundContent(backgroundBean)) { value ->
            applyBackground(value.backgroundBean).also { result ->
                if (result) searchState.anchorState().animateTo(false)
            }
        }
    }

    override fun isBackgroundSelected(backgroundBean: BackgroundBean): Boolean {
        val current = currentContent
        return current is BackgroundContent && current.backgroundBean == backgroundBean
    }
    // endregion

    // region Getters & Setters
    fun getTabs(): List<CropRatio> = tabs
    fun getContent(): StabilityBase2 = currentContent
    /**
     * This stores the value directly, without asking the listener.
     */
    fun setContent(value: StabilityBase2) {
        contentState.value = value
    }

    override val colors: List<Color> get() = palette

    fun getSelectedTab(): CropRatio = selectedTab.value
    fun setTab(value: CropRatio) {
        tabState.value = value
    }

    fun getModeIndex(): Int = mode.intValue

    fun getToolItems(): List<BackgroundToolItem> = toolItems
    fun getSearchState(): SearchScaffoldState<BackgroundBean> = searchState
    /**
     * This creates the lazy mutex if needed. Callers share it, so their mutations and the applies
     * cancel each other by priority.
     */
    fun getMutex() = mutex.value

    val isNoneTabSelected: Boolean get() = selectedTab.value is NoneTab
    // endregion

    companion object {
        const val MODE_IMPORT = 0
        const val MODE_PROPORTION = 1
        const val MODE_SEARCH = 2
    }

}

/**
 * Logs through [log] with the logger's current priority and offset pinned for the call,
 * then puts back the previous values unless they were changed meanwhile.
 */
private inline fun logPinned(log: () -> Unit) {
    // The values are read before the enabled check. When logging is disabled the lambda never
    // runs.
    val config = AppLog.config
    val priority = config.priority
    val offset = config.offset
    if (!config.isEnabled) return
    // The values are snapshotted under the config lock so they can be restored after the call.
    val (savedPriority, savedOffset) = synchronized(config) { config.priority to config.offset }
    config.priority = priority
    config.offset = offset
    try {
        log()
    } finally {
        synchronized(config) {
            // The values are restored only if nothing changed priority or offset during the log
            // call.
            if (config.priority == priority && config.offset == offset) {
                config.priority = savedPriority
                config.offset = savedOffset
            }
        }
    }
}
