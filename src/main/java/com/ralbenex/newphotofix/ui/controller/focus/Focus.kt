/*
 * Renders a focus adjustment panel and picks a landscape or portrait layout from an integer layout
 * mode. The host-backed entry point gets an AutoFocusSelection handle from the fragment, hands it
 * back when the composable leaves composition, and passes it down. Children read flags such as
 * isAutoEnabled, isSelected and isEnabled from that handle, and send free/auto selections and hide
 * requests back to it. One Transition driven by handle.mode coordinates the panels: at mode 0 or 5
 * the action button beside the slider shows, and at any other mode the row of AutoFocusBean items
 * shows instead.
 */
package com.ralbenex.newphotofix.ui.controller.focus

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandIn
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.newphotofix.R
import unnamed.AdjustSliderState2
import unnamed.AutoFocusBean
import unnamed.AutoFocusSelection
import unnamed.FocusPhotoFixFragment
import unnamed.LogUtils2
import unnamed.TelsaTecColors
import unnamed.AutoFocusBeanRow
import unnamed.FocusSlider
import unnamed.SegmentedSelector
import unnamed.WithNoRippleIndication
import unnamed.rememberAutoFocusBean

@Composable
fun Focus(
    state: State<Int>,
    host: FocusPhotoFixFragment,
    modifier: Modifier = Modifier
) {
    // Keyed by host, so the handle survives recomposition and a new one is created only when a
    // different fragment is passed in.
    val handle = remember(host) { host.createFocusState() }
    // The handle is handed back to its host when this leaves the composition.
    DisposableEffect(host) {
        onDispose {
            // The effect is keyed by host as well, so a host change disposes the old effect, and
            // the closure releases the handle that was created for that old host.
            host.releaseFocusState(handle)
        }
    }
    // Reading state.value here means a change to the layout mode recomposes this call and can
    // switch between the landscape and portrait trees.
    Focus(modifier, handle, state.value)
}

@Composable
fun Focus(
    modifier: Modifier = Modifier,
    handle: AutoFocusSelection,
    mode: Int
) {
    WithNoRippleIndication {
        FocusContent(handle = handle, mode = mode, modifier = modifier)
    }
}

@Composable
private fun FocusContent(
    handle: AutoFocusSelection,
    mode: Int,
    modifier: Modifier
) {
    // The transition targets handle.mode, so when that value changes every
    // transition.AnimatedVisibility below animates from the same state change.
    val transition = updateTransition(handle.mode, label = "AnimatedVisibility")
    val list = rememberAutoFocusBean()

    // Only mode 1 gives the landscape layout; 0, 2 and any other value fall through to portrait.
    if (mode == 1) {
        FocusLandscape(modifier, handle, transition, list)
    } else {
        FocusPortrait(modifier, handle, transition, list)
    }
}

@Composable
fun FocusLandscape(
    modifier: Modifier,
    handle: AutoFocusSelection,
    transition: Transition<Int>,
    list: List<AutoFocusBean>
) {

    // 0xE6 alpha is about 90% opaque white, drawn over the column's solid white background.
    val backgroundColor = Color(0xE6FFFFFF)
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val resources = LocalResources.current
        // Not keyed, so the strings are read once while this stays composed. Index 0 is free and
        // index 1 is auto, which the selectedIndex mapping and the index == 1 check below depend
        // on.
        val options = remember {
            listOf(
                resources.getString(R.string.imagefix_focus_free),
                resources.getString(R.string.imagefix_focus_auto)
            )
        }
        // Auto enabled maps to segment 1. Choosing segment 1 passes true to select and segment 0
        // passes false, with the same second argument the portrait tabs use.
        SegmentedSelector(
            Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(0.8f)
                .height(32.dp),
            options = options,
            selectedIndex = if (handle.isAutoEnabled) 1 else 0,
            onOptionSelected = { index, _ ->
                handle.select(index == 1, true)
            }
        )
        // This condition is the exact opposite of the one at the action button. For example, mode
        // 2 shows this bean row and hides the action, while mode 5 hides the row and shows the
        // action.
        transition.AnimatedVisibility(
            visible = {
                it != 5 && it != 0
            },
            modifier = Modifier,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            FocusLandscapeContent(list = list, handle = handle)
        }

        Row(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .background(backgroundColor),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the slider whatever width the animated action leaves, so it narrows
            // while the action expands in. Only the landscape slider gets the 10dp vertical
            // spacing.
            FocusSlider(
                Modifier
                    .weight(1f)
                    .padding(start = 18.dp, end = 18.dp),
                focusHandle = handle,
                adjustState = handle.config,
                transition = transition,
                vertical = Arrangement.spacedBy(10.dp)
            )
            transition.AnimatedVisibility(
                visible = {
                    it == 5 || it == 0
                },
                enter = expandIn() + fadeIn(),
                exit = shrinkOut() + fadeOut()
            ) {
                FocusLandscapeAction(handle)
            }
        }
    }
}

/**
 * Called only by the landscape action; the portrait action calls hide directly, so both buttons
 * end in the same call.
 */
private fun hideFocusPanel(handle: AutoFocusSelection) {
    handle.hide()
}

@Composable
fun FocusPortrait(
    modifier: Modifier,
    handle: AutoFocusSelection,
    transition: Transition<Int>,
    list: List<AutoFocusBean>
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // Driven by isEraserActive rather than the mode transition. An offset of the full height
        // slides the slider body in from just below itself and back out the same way. The
        // landscape layout has no such gate, so its slider is always shown.
        AnimatedVisibility(
            visible = handle.isEraserActive,
            enter = slideInVertically(
                initialOffsetY = { it }
            ),
            exit = slideOutVertically(
                targetOffsetY = { it }
            )
        ) {
            FocusPortraitBody(handle = handle, transition = transition)
        }

        // Same mode rule as in landscape: the item row is hidden only at modes 0 and 5.
        transition.AnimatedVisibility(
            visible = {
                it != 5 && it != 0
            },
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            FocusPortraitContent(list = list, handle = handle)
        }
        // 0x0F alpha is about 6%, which gives a faint line above the tab row.
        HorizontalDivider(color = Color(0x0F0F172A))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            val free = stringResource(R.string.imagefix_focus_free)
            // Exactly one of the two tabs gets the primary color, since both read the same
            // isAutoEnabled flag with opposite tests.
            val freeTextColor = if (!handle.isAutoEnabled) TelsaTecColors.primaryColor
            else TelsaTecColors.textColor
            Text(
                text = free,
                modifier = Modifier
                    .padding(20.dp)
                    .clickable { handle.select(false, true) },
                color = freeTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            val auto = stringResource(R.string.imagefix_focus_auto)
            val autoTextColor = if (handle.isAutoEnabled) TelsaTecColors.primaryColor
            else TelsaTecColors.textColor
            Text(
                text = auto,
                modifier = Modifier
                    .padding(20.dp)
                    .clickable {
                        LogUtils2.e("Focus", "Auto clicked")
                        handle.select(true, true)
                    },
                color = autoTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * The AnimatedVisibilityScope receiver means this can only be called from inside an
 * AnimatedVisibility content block, as it is in FocusPortrait.
 */
@Composable
private fun AnimatedVisibilityScope.FocusPortraitBody(
    handle: AutoFocusSelection,
    transition: Transition<Int>
) {
    val backgroundColor = Color(0xE6FFFFFF)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        FocusSlider(
            Modifier
                .weight(1f)
                .padding(start = 18.dp, end = 18.dp),
            focusHandle = handle,
            adjustState = handle.config,
            transition = transition
        )
        // The action button appears beside the slider only at modes 0 and 5, so it never shows
        // together with the item row.
        transition.AnimatedVisibility(
            visible = {
                it == 5 || it == 0
            },
            enter = expandIn() + fadeIn(),
            exit = shrinkOut() + fadeOut()
        ) {
            FocusPortraitAction(handle = handle)
        }
    }
}

@Composable
private fun AnimatedVisibilityScope.FocusPortraitAction(
    handle: AutoFocusSelection
) {
    VerticalDivider(
        modifier = Modifier.height(50.dp),
        color = Color(0x1A0F172A)
    )
    // The container is transparent whether the button is enabled or not, so the disabled state
    // shows only through the icon's reduced alpha.
    Button(
        onClick = { handle.hide() },
        enabled = handle.isEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent
        ),
        contentPadding = PaddingValues(18.dp)
    ) {
        FocusPortraitEraserIcon(handle)
    }
}

@Composable
private fun AnimatedVisibilityScope.FocusLandscapeAction(
    handle: AutoFocusSelection
) {
    VerticalDivider(
        modifier = Modifier.height(50.dp),
        color = Color(0x1A0F172A)
    )
    Button(
        onClick = { hideFocusPanel(handle) },
        enabled = handle.isEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent
        ),
        contentPadding = PaddingValues(18.dp)
    ) {
        FocusLandscapeEraserIcon(handle = handle)
    }
}

@Composable
private fun RowScope.FocusPortraitEraserIcon(handle: AutoFocusSelection) {
    // tintColor holds a drawable resource id, not a color: the _sel variant when the handle is
    // selected, the plain eraser otherwise.
    val tintColor = if (handle.isSelected) R.drawable.imagefix_common_restore_eraser_sel
    else R.drawable.imagefix_common_restore_eraser
    // Alpha drops to 0.4 when isEnabled is false, which is the same flag that disables the
    // enclosing button.
    Image(
        painter = painterResource(id = tintColor),
        contentDescription = null,
        modifier = Modifier
            .size(24.dp)
            .alpha(if (handle.isEnabled) 1f else 0.4f)
    )
}

@Composable
private fun RowScope.FocusLandscapeEraserIcon(handle: AutoFocusSelection) {
    // Uses the same selection and alpha rules as the portrait icon, so the two orientations look
    // the same.
    val iconRes = if (handle.isSelected) R.drawable.imagefix_common_restore_eraser_sel
    else R.drawable.imagefix_common_restore_eraser
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier
            .size(24.dp)
            .alpha(if (handle.isEnabled) 1f else 0.4f)
    )
}

@Composable
private fun FocusLandscapeContent(
    list: List<AutoFocusBean>,
    handle: AutoFocusSelection
) {
    // The 20dp top padding separates the row from the segmented selector, and the background here
    // is opaque, unlike the translucent portrait variant.
    AutoFocusBeanRow(
        modifier = Modifier
            .padding(top = 20.dp)
            .background(Color(0xFFFBFBFB)),
        list = list,
        state = handle
    )
}

@Composable
private fun AnimatedVisibilityScope.FocusPortraitContent(
    list: List<AutoFocusBean>,
    handle: AutoFocusSelection
) {
    // There is no top padding in portrait, where the row sits directly above the divider and tab
    // row.
    AutoFocusBeanRow(
        modifier = Modifier
            .background(Color(0xE6FFFFFF)),
        list = list,
        state = handle
    )
}

@Preview(showBackground = true, locale = "zh", device = "id:pixel_5")
@Composable
fun FocusPreview() {
    // The stub fixes mode at 2, so the preview shows the item row and hides the action button.
    // isEraserActive is false, so the portrait slider body stays hidden. getItemConfig returns one
    // shared config for every index, and selectType and hide do nothing.
    class PreviewFocusHandle : AutoFocusSelection {
        override var isAutoEnabled: Boolean = true
        override var isSelected: Boolean = false
        override var isEraserActive: Boolean = false
        override val isEnabled: Boolean = true
        override val config: AdjustSliderState2 = AdjustSliderState2()
        override val mode: Int = 2

        override val selectedType: Int = 0

        override fun getItemConfig(index: Int): AdjustSliderState2 {
            return config
        }

        override fun selectType(type: Int) {}

        override fun hide() {}
    }

    // Remembered so the stub and its mutable flags are not rebuilt on each preview recomposition.
    val handle = remember { PreviewFocusHandle() }
    val mode by rememberAdaptiveUiValuesState()
    // The adaptive value is truncated to Int; only a result of 1 renders the landscape layout.
    Focus(handle = handle, mode = mode.toInt())
}
