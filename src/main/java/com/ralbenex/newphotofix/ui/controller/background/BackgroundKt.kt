/*
 * Builds the background-editing panel. Background makes a BackgroundState from the controller and
 * binds it for as long as that controller stays the same. It then wraps everything in a search
 * scaffold whose search bar and body read the same state. The Int in `state` chooses the layout: 1
 * gives a full-size column with the navigator on top, and any other value gives a column with the
 * navigator at the bottom. Navigator changes the mode index held in BackgroundState, and
 * FunctionContent animates between nothing, ProportionSelector and ColorSelector to match it.
 */
package com.ralbenex.newphotofix.ui.controller.background

import androidx.activity.compose.LocalActivity
import androidx.annotation.DrawableRes
import coil3.compose.AsyncImage
import com.ralbenex.newphotofix.R
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.newphotofix.controller.background.BackgroundController
import com.ralbenex.stickers.background.SearchBar
import com.ralbenex.stickers.background.SearchScaffoldState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import unnamed.BackgroundState
import unnamed.ProportionSelector
import unnamed.SearchExpendLayout
import unnamed.TelsaTecColors
import unnamed.ColorSelector
import unnamed.rememberBackgroundState
import unnamed.searchScaffold

@Composable
fun Background(
    state: State<Int>,
    modifier: Modifier = Modifier,
    controller: BackgroundController
) {

    // workScope is passed as a lambda, so getWorkScope runs only when BackgroundState invokes it,
    // not while this line composes.
    val backgroundState = rememberBackgroundState(
        isWide = controller.isWide(),
        workScope = { controller.getWorkScope() }
    )

    // This scope is cancelled when Background leaves composition, and it is the scope handed to
    // attach below.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on controller: passing a different controller runs onDispose for the old binding, then
    // attaches and binds again. Leaving composition runs the same teardown.
    DisposableEffect(controller) {
        backgroundState.attach(coroutineScope)
        val binding = controller.setupState(backgroundState)
        onDispose {
            backgroundState.detachScope()
            binding.dispose()
        }
    }

    val searchState = backgroundState.getSearchState()

    // Turns true only after results have stayed non-empty for a second; turns false at once
    // Results (or the blank page) show from stage 1, the stage of a submitted query.
    val searchOrBlankVisible by produceState(
        initialValue = searchState.currentStage == 1
    ) {
        // The initial value already reads stage 1 on first composition, so a panel that opens at
        // stage 1 skips the one-second wait. collectLatest cancels a pending delay when the stage
        // changes again. For example, if the stage becomes 1 and then leaves it 0.4 s later, the
        // delay is dropped and the value never becomes true.
        snapshotFlow { searchState.currentStage == 1 }
            .distinctUntilChanged()
            .collectLatest { hasResults ->
                if (hasResults) delay(1_000)
                value = hasResults
            }
    }

    // This amount is excluded from the IME inset, and the padding is whatever keyboard height
    // remains. With a 300dp keyboard, the bar gets 100dp of padding while results show (300−200)
    // and none otherwise, because 300−340 is clamped to zero.
    val keyboardOffset = if (searchOrBlankVisible) {
        WindowInsets(bottom = 200.dp)
    } else {
        WindowInsets(bottom = 340.dp)
    }

    // derivedStateOf re-runs when snapshot values it reads change. Mode 1 always fills the space.
    // In other modes the column fills only while search is active and the anchor progress is
    // nonzero, and it stays unsized when the progress is exactly 0f.
    val emojiFillModifier by remember(state) {
        derivedStateOf {
            when (state.value) {
                1 -> Modifier.fillMaxSize()
                else -> when {
                    backgroundState.getSearchState().isSearchActive -> {
                        if (backgroundState.getSearchState().anchorState().progress(false, true) == 0f) Modifier
                        else Modifier.fillMaxSize()
                    }
                    else -> Modifier
                }
            }
        }
    }

    // This holder lives outside AnimatedVisibility, so saveable state under the
    // "backgroundContent" key is kept while the content is hidden and restored when it reappears.
    val contentHolder = rememberSaveableStateHolder()

    // The content is hidden only when search is active, the sheet is visible, and the mode is not
    // 1. Mode 1 always keeps it shown.
    val shouldShowMainContent =
        !backgroundState.getSearchState().isSearchActive || !backgroundState.isSheetVisible || state.value == 1

    AnimatedVisibility(
        visible = shouldShowMainContent,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        contentHolder.SaveableStateProvider("backgroundContent") {
            Column(
                modifier = emojiFillModifier,
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,
            ) {
                searchScaffold(
                    modifier = Modifier,
                    state = backgroundState.getSearchState(),
                    searchBar = {
                        AdaptiveSearchExpendLayout(mode = state.value, state = backgroundState.getSearchState()) { isFullScreen ->
                            SearchBar(
                                modifier = Modifier.then(
                                    if (isFullScreen) {
                                        // isFullScreen is true only in mode 1. In that mode the
                                        // bar fills all space with no keyboard padding; otherwise
                                        // it is 400dp tall and padded by the keyboard height left
                                        // after excluding keyboardOffset.
                                        Modifier.fillMaxSize()
                                    } else {
                                        Modifier
                                            .windowInsetsPadding(WindowInsets.ime.exclude(keyboardOffset))
                                            .height(400.dp)
                                    }
                                ),
                                state = backgroundState.getSearchState()
                            )
                        }
                    },
                    content = {
                        BackgroundContent(
                            modifier = Modifier,
                            state = backgroundState,
                            mode = state.value
                        )
                    }
                )
            }
        }
    }
}


/**
 * Chooses the layout for the mode: 1 gives LandscapeLayout at full size, and any other value gives
 * PortraitLayout. The default state is a freshly remembered BackgroundState that no controller is
 * bound to, as used by the preview. The holder here is separate from the one in Background, so
 * selector state is saved under this composable.
 */
@Composable
fun BackgroundContent(
    modifier: Modifier = Modifier,
    state: BackgroundState = rememberBackgroundState(),
    mode: Int,
) {

    val contentHolder = rememberSaveableStateHolder()

    if (mode == 1) {
        LandscapeLayout(modifier = modifier.fillMaxSize(), state = state, holder = contentHolder)
    } else {
        PortraitLayout(modifier = modifier, state = state, holder = contentHolder)
    }

}


/**
 * Mode 0 renders the portrait layout with an unbound default state.
 */
@Preview
@Composable
fun BackgroundPreview() {
    BackgroundContent(mode = 0)
}

/**
 * AnimatedContent animates on the mode index. 0 shows nothing, 1 shows ProportionSelector, 2 shows
 * ColorSelector, and any other value composes nothing. Each selector is saved in the shared holder
 * under a key that includes the orientation, so portrait and landscape keep separate saved state
 * ("port_color" versus "land_color").
 */
@Composable
fun FunctionContent(
    modifier: Modifier,
    state: BackgroundState,
    holder: SaveableStateHolder,
    isLandscape: Boolean,
    proportionModifier: Modifier,
    colorModifier: Modifier,
) {

    AnimatedContent(
        targetState = state.getModeIndex(),
        modifier = modifier,
    ) { mode ->

        when (mode) {

            0 -> {}

            1 -> {
                holder.SaveableStateProvider(key = buildStateKey(isLandscape, "proportion")) {
                    ProportionSelector(
                        modifier = proportionModifier
                            .background(Color(0xE6FFFFFF)),
                        backgroundState = state,
                        isGrid = isLandscape
                    )
                }
            }

            2 -> {
                // In landscape the color selector is always visible. In portrait it follows
                // isSearchVisible.
                val visible = state.isSearchVisible || isLandscape

                // slideInVertically { it } starts the selector one full height below its place,
                // and the exit slides it back down by its full height.
                AnimatedVisibility(
                    visible = visible,
                    enter = fadeIn() + slideInVertically { it },
                    exit = fadeOut() + slideOutVertically { it },
                ) {
                    holder.SaveableStateProvider(key = buildStateKey(isLandscape, "color")) {
                        ColorSelector(
                            modifier = colorModifier
                                .background(Color(0xE6FFFFFF)),
                            state = state
                        )
                    }
                }

            }
        }
    }
}

/**
 * 带文本的按钮
 */
@Composable
fun IconTextButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    colors: ButtonColors = TelsaTecColors.createButtonColorsAuto(
        containerColor = Color.Transparent,
        contentColor = if (selected) TelsaTecColors.primaryColor else TelsaTecColors.textColor
    ),
    @DrawableRes unselectedIcon: Int,
    @DrawableRes selectedIcon: Int = unselectedIcon,
    contentPadding: PaddingValues = PaddingValues(),
    text: String,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        val content = LocalContentColor.current
        // A tint is applied only when one icon serves both states and the button is selected. A
        // separate selected icon is drawn in its own colors.
        val isTheme = selectedIcon == unselectedIcon && selected

        // Icon 颜色过滤器
        val colorFilter = remember(content, isTheme) {
            when {
                // An unspecified content color leaves the icon untinted rather than tinting it
                // with Color.Unspecified.
                isTheme && content != Color.Unspecified -> ColorFilter.tint(content)
                else -> null
            }
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The selected flag chooses which drawable is loaded, and the label text doubles as
            // the content description.
            Image(
                painter = painterResource(if (selected) selectedIcon else unselectedIcon),
                contentDescription = text,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .size(24.dp),
                colorFilter = colorFilter
            )
            // Step-based auto size shrinks the label from 11sp down to as small as 4sp until it
            // fits in two lines. The style's 11sp size and line height match the upper bound.
            BasicText(
                modifier = Modifier
                    .padding(top = 6.dp),
                text = text,
                style = LocalTextStyle.current.copy(
                    color = content,
                    fontSize = 11.sp,
                    lineHeight = 11.sp,
                ),
                maxLines = 2,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 4.sp,
                    maxFontSize = 11.sp,
                ),
            )
        }
    }
}

/**
 * Stacks the navigator, a divider and FunctionContent from the top down. Its weight(1f) gives
 * FunctionContent all the height left over, and both selectors fill that area. isLandscape is
 * true, so the color selector stays visible and the proportion selector is laid out as a grid.
 */
@Composable
fun LandscapeLayout(
    modifier: Modifier,
    state: BackgroundState,
    holder: SaveableStateHolder
) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Navigator(state = state)
        HorizontalDivider(
            color = Color(0x1A000000)
        )

        FunctionContent(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = state,
            holder = holder,
            isLandscape = true,
            proportionModifier = Modifier.fillMaxSize(),
            colorModifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * Draws the tool bar: a search button that calls launchSearch, a divider, and one IconTextButton
 * per tool item, spread evenly over the remaining width. A button is selected when its item's mode
 * equals the current mode index. A click passes the current activity cast to BaseActivity, or null
 * when it is not one, together with the item's mode.
 */
@Composable
fun Navigator(
    modifier: Modifier = Modifier,
    state: BackgroundState,
) {
    val inActivity = LocalActivity.current
    // The background is applied before the padding, so it covers the full 90dp: 68dp of content
    // height plus 22dp of bottom padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xE6FFFFFF))
            .padding(bottom = 22.dp)
            .height(68.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        IconButton(
            onClick = { state.launchSearch() },
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .align(Alignment.CenterVertically),
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = Color(0xFF3F4555),
            ),
            content = {
                AsyncImage(
                    model = R.drawable.imagefix_bg_search,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        )
        VerticalDivider(
            modifier = Modifier
                .height(34.dp)
                .align(Alignment.CenterVertically),
            color = Color(0x1A0F172A),
        )

        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {

            state.getToolItems().forEach {
                IconTextButton(
                    modifier = Modifier.padding(top = 4.dp),
                    selected = state.getModeIndex() == it.mode,
                    unselectedIcon = it.iconRes,
                    selectedIcon = it.selectedIconRes,
                    text = stringResource(id = it.titleRes),
                    onClick = { state.onModeChanged(inActivity as? BaseActivity<*>, it.mode) }
                )
            }
        }
    }
}

/**
 * Reverses LandscapeLayout: FunctionContent sits on top, then the divider, then the navigator at
 * the bottom. The color selector is fixed at 200dp high and the proportion selector only fills the
 * width. isLandscape is false, so the color selector appears only while isSearchVisible is true.
 */
@Composable
fun PortraitLayout(
    modifier: Modifier,
    state: BackgroundState,
    holder: SaveableStateHolder
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FunctionContent(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            holder = holder,
            isLandscape = false,
            proportionModifier = Modifier.fillMaxWidth(),
            colorModifier = Modifier
                .fillMaxWidth()
                .height(200.dp),
        )
        HorizontalDivider(
            color = Color(0x1A000000)
        )
        Navigator(state = state)
    }
}

/**
 * Prefixes the base key with the orientation, for example (true, "color") gives "land_color" and
 * (false, "proportion") gives "port_proportion", so the two layouts never share saved state.
 */
@Stable
fun buildStateKey(isLandscape: Boolean, baseKey: String) =
    if (isLandscape) "land_$baseKey" else "port_$baseKey"

/**
 * 搜索布局包裹
 */
@Composable
fun AdaptiveSearchExpendLayout(
    modifier: Modifier = Modifier,
    mode: Int,
    state: SearchScaffoldState<*>,
    content: @Composable (Boolean) -> Unit,
) {
    // In mode 1, content is called directly with true and no SearchExpendLayout is composed. Any
    // other mode wraps content in SearchExpendLayout and passes false.
    val isFullScreenOnly = mode == 1
    if (isFullScreenOnly) {
        content(true)
    } else {
        SearchExpendLayout(modifier, state = state) {
            content(false)
        }
    }
}
