/*
 * Lays out an editing screen with a ConstraintLayout that holds StackHead at the top, a
 * ControllerRender area, a ControllerUI panel, a ControllerNavigation strip and, in some cases, an
 * AiCutout button. Placement switches on whether screenWidthClass is 1, through the three
 * ConstrainScope helpers. Every user action is forwarded to the OneClickCutoutViewModel passed in,
 * and its flags decide which optional parts compose: isBusyValue adds the colour picker and a back
 * handler, and isDialogVisible adds a tip popup that closes itself. The root modifier paints a
 * white strip over the bottom padding and a checkerboard behind the content.
 */
package com.telsatec.oneclickcutout.ui

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.composeex.PreviewApplication
import com.ralbenex.commont.widget.colorpicker.widget.ColorHistoryState
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import unnamed.AiCutout
import unnamed.ColorPicker
import unnamed.ControllerNavigation
import unnamed.ControllerRender
import unnamed.ControllerUI
import unnamed.StackHead
import unnamed.BitmapGenerator
import unnamed.debugArea
import unnamed.debugAreaContainer
import unnamed.excludeSides
import unnamed.includeSides

/**
 * Builds a real view model over a preview Application inside the composable, which the lint
 * suppression allows, and previews with zero padding and the width class from
 * rememberAdaptiveUiValuesState.
 */
@SuppressLint("ViewModelConstructorInComposable")
@Composable
@Preview(locale = "it")
fun OneClickCutoutHomePreview() {
    OneClickCutoutHome(
        model = OneClickCutoutViewModel(PreviewApplication.create()),
        screenWidthClass = rememberAdaptiveUiValuesState().value,
        innerPadding = PaddingValues.Zero,
    )
}

@Composable
fun OneClickCutoutHome(
    model: OneClickCutoutViewModel,
    screenWidthClass: Int,
    innerPadding: PaddingValues,
) {
    // Remembered once for the whole screen and handed only to ControllerUI.
    val stateHolder = rememberSaveableStateHolder()
    // Modifier order matters: drawWithContent comes before padding, so its size is the full layout
    // and the white bar lands in the bottom padding strip, while the checkerboard comes after
    // padding and covers only the padded area.
    val modifier = Modifier
        .fillMaxSize()
        .drawWithContent { drawBottomPaddingBar(innerPadding, this) }
        .padding(innerPadding.excludeSides(2))
        .chessBoardBackground()
        .debugAreaContainer()
    // When screenWidthClass is 1, the navigation strip sits at the top end under the head and the
    // controller fills the space below it, beside the edit area. Otherwise everything stacks full
    // width, with navigation at the bottom and both the edit area and the controller ending at
    // navigation's top.
    ConstraintLayout(modifier = modifier) {
        val (topBar, editArea, controller, navigation, aiCutout, colorPicker) = createRefs()

        // Composed first, so the children composed after it draw over it.
        ControllerRender(
            Modifier
                .fillMaxWidth()
                .constrainAs(editArea) {
                    constrainMainLayout(screenWidthClass, topRef = topBar, bottomRef = navigation)
                }
                .debugArea("\u7f16\u8f91\u533a\u57df", true),
            model.mode,
        )

        StackHead(
            Modifier
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .debugArea(),
            screenWidthClass,
            innerPadding.includeSides(2),
            model.binder,
            model.tracker,
        )

        // The button composes only when the model allows switching and screenWidthClass is not 1;
        // it is anchored at the start, just above the controller.
        if (model.canSwitch && screenWidthClass != 1) {
            // The scope belongs to this branch, so anything launched in it is cancelled once the
            // branch leaves composition.
            val scope = rememberCoroutineScope()
            AiCutout(
                Modifier
                    .constrainAs(aiCutout) {
                        start.linkTo(parent.start)
                        bottom.linkTo(controller.top)
                    }
                    .padding(start = 14.dp, bottom = 14.dp)
                    .debugArea("AiCutout"),
            ) {
                model.startCutout(scope)
            }
        }

        ControllerUI(
            Modifier
                .constrainAs(controller) {
                    constrainEditArea(screenWidthClass, childRef = navigation)
                }
                .debugArea("\u63a7\u5236\u5668\u533a\u57df"),
            screenWidthClass,
            model.mode,
            model,
            stateHolder,
        )

        ControllerNavigation(
            Modifier
                .constrainAs(navigation) {
                    constrainTipBox(screenWidthClass, childRef = topBar)
                }
                .debugArea("\u5bfc\u822a\u533a\u57df"),
            screenWidthClass,
            model.tools,
            model.mode.config,
        ) {
            model.selectNavItem(it)
        }

        // While the model is busy, a back press cancels the colour pick; the handler exists only
        // inside this branch.
        if (model.isBusyValue) {
            BackHandler {
                model.cancelColorPick()
            }
            // The picker spans the controller's width and runs from below the head to the
            // controller's bottom, so it covers the controller.
            AdapterColorPickerContent(
                Modifier.constrainAs(colorPicker) {
                    start.linkTo(controller.start)
                    end.linkTo(controller.end)
                    top.linkTo(topBar.bottom)
                    bottom.linkTo(controller.bottom)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
                screenWidthClass,
                model,
            )
        }
    }

    // Placed outside the ConstraintLayout; the lambdas mean the tip text and visibility are read
    // only inside Tip.
    Tip(
        screenWidthClass,
        { model.tipRes },
        { model.isDialogVisible },
        model::dismissDialog,
    )
}

// Fills the area covered by the bottom inner padding with white.
private fun DrawScope.drawBottomPaddingBar(innerPadding: PaddingValues, contentDrawScope: ContentDrawScope) {
    contentDrawScope.drawContent()

    // Worked case: with a height of 2000 px and a bottom padding of 48 px, the rect covers y from
    // 1952 to 2000 across the full width.
    val padding = contentDrawScope.run { innerPadding.calculateBottomPadding().toPx() }

    // No bar is drawn when the bottom padding is zero.
    if (padding > 0f) {
        contentDrawScope.drawRect(
            color = Color.White,
            topLeft = Offset(0f, this.size.height - padding),
            size = Size(this.size.width, padding),
        )
    }
}

@Stable
private fun ConstrainScope.constrainMainLayout(
    screenWidthClass: Int,
    topRef: ConstrainedLayoutReference,
    bottomRef: ConstrainedLayoutReference,
) {
    // Edit area sits between the parent's start and bottomRef's start, under topRef, reaching the
    // parent's bottom.
    if (screenWidthClass == 1) {
        start.linkTo(parent.start)
        end.linkTo(bottomRef.start)
        top.linkTo(topRef.bottom)
        bottom.linkTo(parent.bottom)
    } else {
        // Edit area spans the full width, between topRef's bottom and bottomRef's top.
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        top.linkTo(topRef.bottom)
        bottom.linkTo(bottomRef.top)
    }

    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}

@Stable
private fun ConstrainScope.constrainEditArea(
    screenWidthClass: Int,
    childRef: ConstrainedLayoutReference,
) {
    // Aligns with childRef's start, sits below it and stretches to the parent's bottom and end.
    if (screenWidthClass == 1) {
        start.linkTo(childRef.start)
        end.linkTo(parent.end)
        top.linkTo(childRef.bottom)
        bottom.linkTo(parent.bottom)
        height = Dimension.fillToConstraints
    } else {
        // Full width, bottom-anchored to childRef's top, with wrapped height.
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        bottom.linkTo(childRef.top)
    }
    width = Dimension.fillToConstraints
}

@Stable
private fun ConstrainScope.constrainTipBox(
    screenWidthClass: Int,
    childRef: ConstrainedLayoutReference,
) {
    // Pinned to the parent's end below childRef at a fixed 340 dp; otherwise it spans the full
    // width at the parent's bottom.
    if (screenWidthClass == 1) {
        end.linkTo(parent.end)
        top.linkTo(childRef.bottom)
        width = Dimension.value(340.dp)
    } else {
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        bottom.linkTo(parent.bottom)
        width = Dimension.fillToConstraints
    }
}

@Composable
internal fun ColorPickerContent(
    modifier: Modifier,
    colorHistory: ColorHistoryState,
    model: OneClickCutoutViewModel,
    backgroundColor: Color = Color.Transparent,
) {
    // A plain remember, not rememberSaveable, so the tab resets to 0 whenever this picker leaves
    // composition.
    var selectedTab by remember {
        mutableIntStateOf(0)
    }
    val selectedColor = model.selectedColor
    ColorPicker(
        modifier = modifier,
        color = selectedColor,
        modeGetter = {
            selectedTab
        },
        modeSetter = {
            selectedTab = it
        },
        state = colorHistory,
        background = backgroundColor,
        // The pencil picks a colour from the image.
        onEdit = {
            model.startColorPicking()
        },
        onClose = {
            model.cancelColorPick()
        },
        onConfirm = {
            model.finishColorPick()
        },
        onColorChange = {
            model.setSelectedColor(it)
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AdapterColorPickerContent(modifier: Modifier, screenWidthClass: Int, model: OneClickCutoutViewModel) {
    // Remembered above both branches so either layout uses the same history; it is recreated when
    // the picker branch leaves composition.
    val colorHistory = remember { ColorHistoryState() }
    if (screenWidthClass == 1) {
        ColorPickerContent(
            modifier, colorHistory, model, backgroundColor = Color(0xFFEEEEEE),
        )
    } else {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
            // Skipping partial expansion and rejecting any change to PartiallyExpanded leaves the
            // sheet only expanded or hidden.
            val sheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = {
                    it != SheetValue.PartiallyExpanded
                }
            )
            // Any dismissal of the sheet cancels the colour pick, the same as a back press.
            ModalBottomSheet(
                onDismissRequest = { model.cancelColorPick() },
                modifier = Modifier,
                sheetState = sheetState,
                shape = RoundedCornerShape(
                    topStart = 12.dp,
                    topEnd = 12.dp,
                ),
                containerColor = Color(0xFFEEEEEE),
                dragHandle = {},
            ) {
                ColorPickerContent(
                    Modifier, colorHistory, model,
                )
            }
        }
    }
}

@Composable
private fun Tip(
    screenWidthClass: Int,
    tipResId: () -> Int,
    isShowTip: () -> Boolean,
    onDismiss: () -> Unit,
) {
    if (isShowTip()) {
        val density = LocalDensity.current

        // Keyed on Unit, the 3-second timer starts when the popup enters composition; it restarts
        // only after the popup leaves composition and returns, not when the tip text changes.
        LaunchedEffect(Unit) {
            delay(3.seconds)
            onDismiss()
        }
        // Worked case at density 2: with screenWidthClass 1 the offset is (-340 px, 200 px), and
        // otherwise (0, 200 px).
        val offset = IntOffset(
            if (screenWidthClass == 1) with(density) { -170.0f.dp.roundToPx() } else 0,
            with(density) { 100.0f.dp.roundToPx() },
        )
        Popup(
            alignment = Alignment.TopCenter,
            offset = offset,
            onDismissRequest = onDismiss,
        ) {
            // fillMaxWidth caps the box at 80% of the popup width, and wrapContentWidth lets it
            // shrink to the text, so the translucent background hugs the text up to that cap.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.80f)
                    .wrapContentWidth()
                    .background(
                        color = Color(0xB3000000),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(tipResId()),
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

// Draws a checkerboard pattern behind the content.
fun Modifier.chessBoardBackground(
    cellSize: Dp = 7.dp,
    lightColor: Color = Color.White,
    darkColor: Color = Color(0xFFEDEEEF),
): Modifier = composed {
    val density = LocalDensity.current
    // The paint is rebuilt only when the density, cell size or either colour changes; for example,
    // 7 dp at density 3 gives cells of 21 px.
    val paint = remember(density, cellSize, lightColor, darkColor) {
        BitmapGenerator.createChesspaint(
            with(density) { cellSize.roundToPx() },
            lightColor.toArgb(),
            darkColor.toArgb(),
        )
    }
    drawWithContent {
        // The pattern is drawn over the layout bounds only, behind the content.
        drawContext.canvas.nativeCanvas.drawRect(0f, 0f, size.width, size.height, paint)
        drawContent()
    }
}
