/*
 * Holds the observable state behind a search bar: whether it is active, the query text, an integer
 * stage, focus, and a two-anchor drag state whose pixel offsets depend on the current density. The
 * class is itself a Density that forwards to a replaceable density, so updateDensity changes every
 * conversion and rebuilds the anchors. Focus flows through updateFocus, which a lockFocus flag can
 * hold on during flashSearchBar. search trims the text, may wait for an unlock on the main
 * dispatcher, then calls submitQuery, which sets the query, drops focus and moves to stage 1.
 */
package com.ralbenex.stickers.background

import androidx.activity.ComponentActivity
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.DraggableAnchorsConfig
import androidx.compose.foundation.gestures.snapTo
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.Logger
import unnamed.SearchDataSource

/**
 * Members of SearchDataSource not written here are delegated to source, and Density members not
 * overridden, such as Dp.toPx used in configureAnchors, go through density and fontScale below.
 */
class SearchScaffoldState<T : Any>(
    initialDensity: Density,
    private val source: SearchDataSource<T>
) : SearchDataSource<T> by source, Density {

    /**
     * Swapped only by updateDensity; every conversion below reads it at call time, so results
     * follow the latest density.
     */
    private var densityScope: Density = initialDensity

    override val density: Float get() = densityScope.density
    override val fontScale: Float get() = densityScope.fontScale

    override fun TextUnit.toDp(): Dp = with(densityScope) { this@toDp.toDp() }
    override fun Int.toDp(): Dp = with(densityScope) { this@toDp.toDp() }
    override fun Float.toDp(): Dp = with(densityScope) { this@toDp.toDp() }
    override fun Size.toDpSize(): DpSize = with(densityScope) { this@toDpSize.toDpSize() }
    override fun DpSize.toSize(): Size = with(densityScope) { this@toSize.toSize() }
    override fun Dp.toSp(): TextUnit = with(densityScope) { this@toSp.toSp() }
    override fun Int.toSp(): TextUnit = with(densityScope) { this@toSp.toSp() }
    override fun Float.toSp(): TextUnit = with(densityScope) { this@toSp.toSp() }

    private val _isSearchActive = mutableStateOf(false)
    val isSearchActive: Boolean get() = _isSearchActive.value

    private val _searchQuery = mutableStateOf("")
    val currentQuery: String get() = _searchQuery.value

    /**
     * Set to 0 when the field gains focus, is cleared, or gets a blank search, and to 1 after a
     * successful submitQuery.
     */
    private val _searchStage = mutableIntStateOf(0)
    val currentStage: Int get() = _searchStage.intValue

    private var _focusRequester: FocusRequester? = null
    private val _isSearchFocused = mutableStateOf(false)
    /**
     * Set only for the duration of flashSearchBar and cleared again by its finally block or by
     * resetSearch.
     */
    private var lockFocus = false

    val isSearchFocused: Boolean get() = _isSearchFocused.value

    private val dragOffset = 150.dp
    /**
     * Lazy, so the first call to anchorState builds the anchors with whatever density is current
     * at that moment.
     */
    private val draggableState by lazy {
        AnchoredDraggableState(
            initialValue = true,
            anchors = buildAnchors()
        )
    }

    fun anchorState(): AnchoredDraggableState<Boolean> = draggableState
    fun anchorOffsetValue(): Dp = dragOffset
    fun setQueryText(value: String) = setQuery(value)
    fun setActive(value: Boolean) {
        _isSearchActive.value = value
    }

    fun updateDensity(newDensity: Density) {
        // Same density means the pixel anchors would not change, so the rebuild is skipped.
        if (densityScope == newDensity) return
        densityScope = newDensity
        // Anchors are stored in pixels, so they must be rebuilt, e.g. at density 2 the true anchor
        // moves from -150f at density 1 to -300f.
        anchorState().updateAnchors(buildAnchors())
    }


    fun onSearchFocusChanged(focused: Boolean) {
        updateFocus(focused)
        if (focused) {
            setStage(0)
        }
    }

    fun updateFocus(focused: Boolean) {
        // While lockFocus is set, focus can only be gained, not lost.
        if (!lockFocus) {
            _isSearchFocused.value = focused
        } else if (focused) {
            _isSearchFocused.value = true
        }
        val offset = Logger.settings.stackOffset
        if (!Logger.settings.enabled) return
        // Adjust the logger's stack-trace settings for this call and restore them afterwards.
        val savedOffset: Int
        val savedDepth: Int
        synchronized(Logger.settings) {
            savedOffset = Logger.settings.stackOffset
            savedDepth = Logger.settings.stackDepth
        }
        Logger.settings.stackOffset = offset
        Logger.settings.stackDepth = 6
        try {
            Logger.d(
                "SearchScaffoldState",
                "isSearchFocused: $focused",
                "lockFocus=$lockFocus",
                "actual=${_isSearchFocused.value}"
            )
        } finally {
            synchronized(Logger.settings) {
                // Restores only if the settings still hold the values this call wrote, so a change
                // made meanwhile by other code is kept.
                if (Logger.settings.stackOffset == offset && Logger.settings.stackDepth == 6) {
                    Logger.settings.stackOffset = savedOffset
                    Logger.settings.stackDepth = savedDepth
                }
            }
        }
    }

    fun setQuery(value: String) {
        _searchQuery.value = value
    }

    fun setStage(value: Int) {
        _searchStage.intValue = value
    }

    fun submitQuery(query: String) {
        // An invalid query leaves query, focus and stage untouched.
        if (!isValidQuery(query)) return
        setQuery(query)
        // While lockFocus is set this call cannot clear focus.
        updateFocus(false)
        setStage(1)
    }

    suspend fun flashSearchBar() {
        setStage(0)
        // Snaps to the true anchor at -dragOffset pixels without animation before the bar is
        // activated.
        anchorState().snapTo(true)
        setQuery("")
        // Raised before updateFocus(true) so that focus-loss events during the 500 ms delay are
        // ignored and the bar stays marked focused.
        lockFocus = true
        try {
            updateFocus(true)
            setActive(true)
            delay(500)
            // Does nothing if no requester is registered when the delay ends.
            _focusRequester?.requestFocus()
        } finally {
            // Runs even if the coroutine is cancelled during the delay, so focus cannot stay
            // locked.
            lockFocus = false
        }
    }

    private fun buildAnchors() =
        DraggableAnchors { configureAnchors() }

    private fun DraggableAnchorsConfig<Boolean>.configureAnchors() {
        false at 0f
        // With dragOffset 150.dp at density 3 the true anchor sits at -450f, above the false
        // anchor at 0f.
        true at -dragOffset.toPx()
    }

    fun registerFocusRequester(requester: FocusRequester): DisposableHandle {
        // A later registration replaces an earlier one; only the latest requester receives
        // requestFocus calls.
        _focusRequester = requester
        val offset = Logger.settings.stackOffset
        val depth = Logger.settings.stackDepth
        if (Logger.settings.enabled) {
            // Adjust the logger's stack-trace settings for this call and restore them afterwards.
            val savedOffset: Int
            val savedDepth: Int
            synchronized(Logger.settings) {
                savedOffset = Logger.settings.stackOffset
                savedDepth = Logger.settings.stackDepth
            }
            Logger.settings.stackOffset = offset
            Logger.settings.stackDepth = depth
            try {
                Logger.d(
                    "SearchScaffoldState",
                    "setFocusRequester: $requester , isSearchFocused=$isSearchFocused"
                )
            } finally {
                synchronized(Logger.settings) {
                    if (Logger.settings.stackOffset == offset && Logger.settings.stackDepth == depth) {
                        Logger.settings.stackOffset = savedOffset
                        Logger.settings.stackDepth = savedDepth
                    }
                }
            }
        }
        // Re-applies focus that state already records, for example when the field's requester is
        // registered again after the bar was focused.
        if (isSearchFocused) {
            requester.requestFocus()
        }
        return object : DisposableHandle {
            override fun dispose() {
                // Identity check keeps an old handle from clearing a requester registered after
                // it.
                if (_focusRequester === requester) {
                    _focusRequester = null
                }
            }
        }
    }

    fun resetSearch() {
        setActive(false)
        // Clearing the lock here lets focus loss be recorded again even if flashSearchBar is still
        // waiting.
        lockFocus = false
    }


    fun clearQueryAndFocus() {
        setQuery("")
        setStage(0)
        // Focus is requested but the query and stage are reset first, and onSearchFocusChanged
        // will set stage 0 again when focus arrives.
        _focusRequester?.requestFocus()
    }

    fun searchWithCurrentQuery(activity: ComponentActivity?) {
        search(activity, currentQuery)
    }

    fun search(activity: ComponentActivity?, s: String) {
        val offset = Logger.settings.stackOffset
        val depth = Logger.settings.stackDepth
        if (Logger.settings.enabled) {
            // Adjust the logger's stack-trace settings for this call and restore them afterwards.
            val savedOffset: Int
            val savedDepth: Int
            synchronized(Logger.settings) {
                savedOffset = Logger.settings.stackOffset
                savedDepth = Logger.settings.stackDepth
            }
            Logger.settings.stackOffset = offset
            Logger.settings.stackDepth = depth
            try {
                Logger.d("SearchScaffoldState", "search: $s")
            } finally {
                synchronized(Logger.settings) {
                    if (Logger.settings.stackOffset == offset && Logger.settings.stackDepth == depth) {
                        Logger.settings.stackOffset = savedOffset
                        Logger.settings.stackDepth = savedDepth
                    }
                }
            }
        }
        // Surrounding whitespace is dropped, so "  cat " is submitted as "cat" and "   " counts as
        // blank.
        val query = s.trim()
        if (query.isBlank()) {
            setStage(0)
            return
        }

        if (getClickGate().isSearchUnlockEnabled()) {
            // The unlock check runs asynchronously on the main dispatcher, so submitQuery happens
            // after search returns and only when unlockSearch reports true.
            getScope().launch(Dispatchers.Main) {
                val b = getClickGate().unlockSearch(activity)
                if (b) {
                    submitQuery(query)
                } else {
                    Logger.w("SearchScaffoldState", "Search is locked, cannot search: $query")
                }
            }
        } else {
            // With the unlock check disabled the query is submitted at once, still subject to
            // isValidQuery inside submitQuery.
            submitQuery(query)
        }
    }
}
