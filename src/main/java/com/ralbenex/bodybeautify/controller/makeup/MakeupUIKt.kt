/*
 * Builds a makeup editing screen in Jetpack Compose by handing four slot lambdas to
 * MakeupScaffold, each of which draws one part (action buttons, intensity slider, material panel,
 * type menu) from one shared MakeupState. The parts read that state through getters and write back
 * through calls such as selectType, startEditing and updateIntensityForFaces.
 * WindowMode.Companion.getWPA(mode) switches between two layouts everywhere. When it is true, the
 * screen gets a white background, the panels drop their translucent backgrounds, and the type menu
 * becomes a segmented selector. Otherwise the type menu is a row of text buttons.
 */
package com.ralbenex.bodybeautify.controller.makeup

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.bodybeautify.controller.makeup.lipstick.LipstickUI
import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.WindowMode

import unnamed.ActionButtonsTheme
import unnamed.BlushUI
import unnamed.FreckleUI
import unnamed.HorizontalTextSlider
import unnamed.MakeupScaffold
import unnamed.TelsaTecColors
import unnamed.SegmentedSelector
import unnamed.SimpleIcon


@Composable
fun MakeupUI(
    modifier: Modifier = Modifier,
    state: MakeupState,
    mode: Int,
) {
    // Each slot lambda forwards the Int the scaffold passes it as the mode for that part, together
    // with the same state, so all parts pick their layout from that value.
    MakeupScaffold(
        modifier = modifier.then(
            if (WindowMode.Companion.getWPA(mode)) {
                Modifier.background(Color.White)
            } else {
                Modifier
            }
        ),
        mode = mode,
        buttonsContent = { ActionButtonsContent(it, state) },
        intensitySliderContent = { IntensitySliderContent(it, state) },
        materialPanelContent = { MaterialPanelContent(it, state) },
        subControllerContent = { SubControllerContent(it, state) },
    )
}

// 按钮
@Composable
fun ActionButtonsContent(mode: Int, state: MakeupState) {
    // Keyed on mode, so the theme is rebuilt only when mode changes and not on every
    // recomposition. The two variants differ only in padding, circle size (54 vs 36 dp) and click
    // extension (0 vs 2 dp).
    val theme = remember(mode) {
        if (WindowMode.Companion.getWPA(mode)) {
            ActionButtonsTheme(
                layoutPadding = PaddingValues(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 60.dp),
                buttonSpacing = 12,
                faceButtonIconSize = 30.dp,
                comparedButtonIconSize = 24.dp,
                buttonCircleShadowSize = 54.dp,
                buttonClickExtensionSize = 0.dp,
            )
        } else {
            ActionButtonsTheme(
                layoutPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                buttonSpacing = 12,
                faceButtonIconSize = 30.dp,
                comparedButtonIconSize = 24.dp,
                buttonCircleShadowSize = 36.dp,
                buttonClickExtensionSize = 2.dp,
            )
        }
    }

    Row(
        modifier = Modifier.padding(theme.layoutPadding),
        horizontalArrangement = Arrangement.spacedBy(theme.buttonSpacing.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The toggle's value is true only while getIntensityLevel() is 2, so a tap passes false to
        // updateIntensityForFaces at level 2 and true at any other level.
        SimpleIcon(
            modifier = Modifier
                .clip(CircleShape)
                .toggleable(
                    value = state.getIntensityLevel() == 2,
                    onValueChange = { state.updateIntensityForFaces(it) },
                ),
            mode = state.getIntensityLevel(),
            iconRes = com.ralbenex.body.R.drawable.ic_bb_face_edit,
            iconSize = theme.faceButtonIconSize,
            boxSize = theme.buttonCircleShadowSize,
            strokeWidth = theme.buttonClickExtensionSize,
            strokeColor = TelsaTecColors.instance.primaryColor,
        )

        SimpleIcon(
            modifier = Modifier
                .clip(CircleShape)
                .pointerInput(state) {  // 使用 pointerInput 检测按下与松开
                    // onPress runs for each press. stopEditing sits in finally, so it runs whether
                    // the finger lifts, the gesture is cancelled, or the coroutine is cancelled,
                    // and startEditing is never left without a matching stopEditing. Because
                    // pointerInput is keyed on state, a new state instance restarts this detector.
                    detectTapGestures(
                        onPress = {
                            state.startEditing()
                            try {
                                // 等待用户松开手指
                                tryAwaitRelease()
                            } finally {
                                // 在手指松开时执行的代码
                                state.stopEditing()
                            }
                        }
                    )
                },
            mode = state.getEditState(),
            iconRes = R.drawable.ic_photo_compared_selected,
            iconSize = theme.comparedButtonIconSize,
            boxSize = theme.buttonCircleShadowSize,
            strokeWidth = theme.buttonClickExtensionSize,
            strokeColor = TelsaTecColors.instance.primaryColor,
        )
    }
}


//滑块条
@Composable
fun IntensitySliderContent(mode: Int, state: MakeupState) {
    // The slider shows only while the current controller's isLocked is true, and it fades and
    // expands in or out when that changes.
    AnimatedVisibility(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .backgroundUnlessLarge(mode, color = Color(0x99FFFFFF))
            .padding(horizontal = 18.dp),
        visible = state.getCurrentController().isLocked,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        // The slider is bound directly to the current controller's configSource, so it edits
        // whichever controller is current at composition time.
        HorizontalTextSlider(
            modifier = Modifier,
            label = stringResource(id = R.string.level),
            sliderState = state.getCurrentController().configSource,
            verticalArrangement = Arrangement.Center,
        )
    }
}


//材质
@Composable
fun MaterialPanelContent(mode: Int, state: MakeupState) {
    // The holder keeps separate saved state for keys 0, 1 and 2, so switching type and back
    // restores each panel's remembered state instead of starting it fresh.
    val holder = rememberSaveableStateHolder()
    Box(
        modifier = Modifier.backgroundUnlessLarge(mode, color = Color(0xE6FFFFFF)),
        contentAlignment = Alignment.TopStart
    ) {
        // Only types 0, 1 and 2 have a panel. Any other value leaves the Box empty.
        when (state.getSelectedType()) {
            0 -> holder.SaveableStateProvider(0) {
                LipstickUI(
                    modifier = Modifier.fillMaxWidth(),
                    controller = state.getEngineStatus(),
                    windowMode = mode,
                )
            }

            1 -> holder.SaveableStateProvider(1) {
                BlushUI(
                    Modifier.fillMaxWidth(),
                    controller = state.getEngineData(),
                    index = mode,
                )
            }

            2 -> holder.SaveableStateProvider(2) {
                FreckleUI(
                    modifier = Modifier.fillMaxWidth(),
                    controller = state.getEngineOptions(),
                    index = mode,
                )
            }
        }
    }
}

// 二级菜单
@Composable
fun SubControllerContent(mode: Int, state: MakeupState) {
    if (WindowMode.Companion.getWPA(mode)) {
        val res = LocalResources.current
        // Pairs each type id with its title by position, e.g. type 1 sits at index 1 with the
        // blush string. The strings are read once when this branch first composes.
        val keys = remember {
            listOf(0, 1, 2) to listOf(
                res.getString(com.ralbenex.body.R.string.makeup_lipstick),
                res.getString(com.ralbenex.body.R.string.makeup_blush),
                res.getString(com.ralbenex.body.R.string.makeup_freckles),
            )
        }


        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            SegmentedSelector(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .fillMaxWidth(fraction = 0.8f)
                    .padding(vertical = 20.dp)
                    .height(32.dp),
                options = keys.second,
                selectedIndex = keys.first.indexOf(state.getSelectedType()),
                onOptionSelected = { index, _ ->
                    state.selectType(keys.first[index])
                }
            )
        }
    } else {
        Row(
            modifier = Modifier
                .backgroundUnlessLarge(mode, color = Color(0xE6FFFFFF))
                .fillMaxWidth()
                .height(44.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // forEachMakeupMode is inline, so its lambda may call the composable MakeupModeItem.
            // Items appear in the order it lists them, spread by SpaceAround.
            forEachMakeupMode { type, titleRes ->
                MakeupModeItem(
                    modifier = Modifier,
                    mode = titleRes,
                    selected = state.getSelectedType() == type,
                    onClick = {
                        state.selectType(type)
                    }
                )
            }
        }
    }
}


@Composable
fun MakeupModeItem(
    modifier: Modifier = Modifier,
    @StringRes mode: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        Text(
            text = stringResource(id = mode),
            color = if (selected) {
                TelsaTecColors.instance.primaryColor
            } else {
                TelsaTecColors.instance.textColor
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Calls function once per makeup type with its id and title resource, in the fixed order 0, 1, 2.
 * That order and these pairs match the list used by the segmented selector.
 */
inline fun forEachMakeupMode(
    function: (Int, Int) -> Unit
) {
    function(0, com.ralbenex.body.R.string.makeup_lipstick)
    function(1, com.ralbenex.body.R.string.makeup_blush)
    function(2, com.ralbenex.body.R.string.makeup_freckles)
}

/**
 * Returns the receiver unchanged when getWPA(mode) is true, and otherwise appends a background of
 * color clipped to shape (a rectangle by default).
 */
@Stable
fun Modifier.backgroundUnlessLarge(
    mode: Int,
    color: Color,
    shape: Shape = RectangleShape
): Modifier {
    return if (WindowMode.Companion.getWPA(mode)) {
        this
    } else {
        this.background(color, shape)
    }
}
