/*
 * Builds a search screen: a caller-supplied header, then a white panel with an input row and,
 * below it, either search history or results. The SearchScaffoldState is shared by every part and
 * is the only place where state lives. Taps, accessibility clicks and focus gains in InputField
 * report focus as true, and the state then sets `expanded`. `expanded` decides whether the field
 * may take focus, and an effect requests or clears focus to match it, so expansion must happen
 * before a focus request can land. The keyboard's visibility also drives the state: showing it
 * animates the anchor and hiding it collapses the search.
 */
package com.ralbenex.stickers.background

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.database.bean.BackgroundBean

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import unnamed.Logger
import unnamed.SearchBarContents
import unnamed.SearchHistory
import unnamed.SearchResult
import unnamed.SearchTextField
import unnamed.TelsaTecColors
import unnamed.rememberSearchScaffoldState

/**
 * Runs a search for an explicit value, used when a history item is clicked. The safe cast turns a
 * null or non-ComponentActivity into null before it reaches the state.
 */
private fun submitQuery(
    state: SearchScaffoldState<*>,
    activity: Activity?,
    value: String
) {
    state.search(activity as? ComponentActivity, value)
}

/**
 * Bound to the row's TextButton; the reset is done entirely by the state.
 */
private fun clearSearch(state: SearchScaffoldState<*>) {
    state.resetSearch()
}

/**
 * Reports focus as lost, which collapses the bar; called from the outer Column's click.
 */
private fun unfocusSearch(state: SearchScaffoldState<*>) {
    state.onSearchFocusChanged(false)
}

/**
 * Unlike submitQuery, this searches with whatever query the state already holds, so it serves as
 * the field's onSearch with no argument.
 */
private fun bindActivity(
    state: SearchScaffoldState<*>,
    activity: Activity?
) {
    state.searchWithCurrentQuery(activity as? ComponentActivity)
}

/**
 * Registers the requester with the state and returns a result whose dispose releases that
 * registration. The DisposableEffect keyed on state therefore unregisters when the state instance
 * changes or leaves composition.
 */
private fun observeFocusEffect(
    state: SearchScaffoldState<*>,
    focusRequester: FocusRequester,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val disposable = state.registerFocusRequester(focusRequester)
    return object : DisposableEffectResult {
        override fun dispose() {
            disposable.dispose()
        }
    }
}

/**
 * Only a gain of focus is forwarded, while a loss is just logged. Collapsing must come from other
 * callers, such as the outer click or the keyboard hiding.
 */
private fun onInputFocusChanged(
    onFocusChange: (Boolean) -> Unit,
    expanded: Boolean,
    focusState: FocusState,
) {
    if (focusState.isFocused) {
        onFocusChange(true)
    }
    Logger.d(
        "InputField",
        "onFocusChanged: isFocused=${focusState.isFocused}, expanded=$expanded",
        focusState
    )
}

/**
 * While collapsed the field cannot take focus, so the first tap has to expand it through
 * onFocusChange before requestFocus can succeed.
 */
private fun setFocusable(
    expanded: Boolean,
    properties: FocusProperties,
) {
    properties.canFocus = expanded
}

/**
 * With the default no-op callback, nothing expands the field, so requestFocus is blocked by
 * canFocus while the field is collapsed.
 */
private fun semanticsFocusOnClick(
    focusRequester: FocusRequester,
    semanticsPropertyReceiver: SemanticsPropertyReceiver,
    onFocusChange: (Boolean) -> Unit = {},
) {
    // The accessibility click bypasses the pointer hook, so it reports focus first to expand the
    // field, then requests focus. Returning true marks the action as handled.
    semanticsPropertyReceiver.onClick(action = {
        onFocusChange(true)
        focusRequester.requestFocus()
        true
    })
}

/**
 * Returns the value unchanged; the query lambda calls it on each read, so it sees the latest value
 * from this composition.
 */
private fun passThrough(value: String): String {
    return value
}

@Composable
fun InputField(
    value: String,
    focusRequester: FocusRequester,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    expanded: Boolean,
    onFocusChange: (Boolean) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    trailingContent: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
) {

    val focusManager = LocalFocusManager.current
    // A remembered fallback keeps one source across recompositions, and `focused` is collected
    // from the same source the text field uses, so the two agree.
    val finalInteractionSource = interactionSource
        ?: remember { MutableInteractionSource() }
    val focused by finalInteractionSource.collectIsFocusedAsState()


    SearchTextField(
        modifier = modifier
            .pointerInput(Unit) {
                // On the Initial pass this runs before the text field sees the event and consumes
                // nothing, so focus is reported once per gesture while the tap still reaches the
                // field.
                awaitEachGesture {
                    awaitPointerEvent(PointerEventPass.Initial)
                    onFocusChange(true)
                }
            }
            .focusProperties { setFocusable(expanded, this) }
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                onInputFocusChanged(onFocusChange, expanded, focusState)
            }
            .semantics {
                semanticsFocusOnClick(
                    focusRequester = focusRequester,
                    semanticsPropertyReceiver = this,
                    onFocusChange = onFocusChange
                )
            },
        query = { passThrough(value) },
        onQueryChange = onValueChange,
        onSearch = onSearch,
        onCancel = onClear,
        interactionSource = finalInteractionSource, // 直接传递给 SearchTextField
        placeholder = trailingContent
    )

    // Computed during composition and captured when the effect launches; the effect is keyed only
    // on `expanded`, so a change in `focused` alone does not relaunch it.
    val shouldClearFocus = !expanded && focused
    LaunchedEffect(expanded) {
        Logger.d(
            "InputField",
            "LaunchedEffect: expanded = $expanded, focused=$focused, shouldClearFocus=$shouldClearFocus"
        )

        // A tap on a collapsed field calls onFocusChange(true), the state flips `expanded` to
        // true, and the effect relaunches with focused false, so focus is requested here.
        if (expanded && !focused) {
            // Once expanded, canFocus is true, so a focus request made while collapsed can land.
            focusRequester.requestFocus()
        }


        if (shouldClearFocus) {
            // If `expanded` changes again within these 100 ms, the effect is cancelled and the
            // focus is not cleared.
            delay(100)
            focusManager.clearFocus()
        }
    }

}

@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    state: SearchScaffoldState<*>,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable () -> Unit = SearchBarContents.defaultContent
) {


    // May be null, as in a preview; every consumer tolerates that through the safe cast.
    val activity = LocalActivity.current

    // A click with no ripple that collapses the search when a tap lands on part of the bar that no
    // inner clickable handles.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(interactionSource = null, indication = null) {
                unfocusSearch(state)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        content()

        // weight(1f) gives this panel all the height left below the header content.
        Column(
            modifier = Modifier
                .background(Color.White)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 18.dp)
                    .height(56.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Remembered so the requester registered with the state is the same object that is
                // attached to the field.
                val focusRequester = remember { FocusRequester() }
                DisposableEffect(state) {
                    observeFocusEffect(state, focusRequester, this)
                }

                // `expanded` mirrors state.isSearchFocused, so every focus callback passes through
                // the state before the field reacts.
                InputField(
                    value = state.currentQuery,
                    focusRequester = focusRequester,
                    onValueChange = state::setQueryText,
                    onSearch = { bindActivity(state, activity) },
                    modifier = Modifier.weight(1f),
                    expanded = state.isSearchFocused,
                    onFocusChange = state::onSearchFocusChanged,
                    onClear = state::clearQueryAndFocus,
                    trailingContent = SearchBarContents.inputTrailingContent,
                    interactionSource = interactionSource
                )

                // Tinted with the app's primary colour; the click resets the whole search, not
                // just the text.
                TextButton(
                    onClick = { clearSearch(state) },
                    modifier = Modifier.padding(horizontal = 4.dp),
                    colors = ButtonDefaults.textButtonColors(contentColor = TelsaTecColors.primaryColor),
                    content = SearchBarContents.actionButtonContent,
                )
            }

            // 监听 ime 的变化
            val imeInsets = WindowInsets.ime
            val density = LocalDensity.current
            // The keyboard's bottom inset in pixels becomes a visibility flag, and
            // distinctUntilChanged reacts only to transitions. For example, insets of 0, 300 and
            // 600 emit false then true. The first value is also handled, so a hidden keyboard at
            // launch collapses the search.
            LaunchedEffect(state) {
                snapshotFlow { imeInsets.getBottom(density) }
                    .map { it > 0 }
                    .distinctUntilChanged()
                    .collect { isImeVisible ->
                        if (isImeVisible) {
                            Logger.d("SearchBar", "IME is visible, padding applied")
                            state.anchorState().animateTo(true)
                        } else {
                            Logger.d("SearchBar", "IME is not visible, no padding")
                            state.onSearchFocusChanged(false)
                        }
                    }
            }

            // Stage 0 shows history and stage 1 shows results; any other value renders nothing,
            // and changes between stages are animated.
            AnimatedContent(state.currentStage) {
                when (it) {
                    0 -> {
                        // A history entry is searched directly by its key rather than first being
                        // placed in the field.
                        SearchHistory(
                            modifier = Modifier.padding(18.dp),
                            store = state.getHistoryConfig(),
                            onItemClick = { key ->
                                submitQuery(state, activity, key)
                            }
                        )
                    }

                    1 -> {
                        SearchResult(Modifier, state)
                    }

                    else -> {}
                }
            }
        }
    }
}

/**
 * The sample query is set in the composition body, so it is reapplied on every recomposition of
 * the preview.
 */
@Preview
@Composable
fun SearchBarPreview() {


    // 创建一个模拟状态，包含测试数据
    val state = rememberSearchScaffoldState()
    state.setQueryText("测试搜索词")
    SearchBar(state = state)
}
