/*
 * Builds the puzzle editing screen in Compose: one ConstraintLayout holds the puzzle canvas, a
 * shape editor overlay, a header, a controller, a navigation list, an animated sub panel, an edit
 * panel and, while the model is busy, a colour picker. The land argument picks between two
 * arrangements. When it is 1, the navigation list becomes a 340dp column at the right and the
 * controller and edit panel sit inside that column; otherwise the list and panels are anchored
 * along the bottom edge. The screen reads all its state from PuzzleViewModel and its touchRender,
 * and writes changes back through click and picker callbacks. A TouchLock shared across the layout
 * gates background clicks, and leaving composition resets the model.
 */
package com.ralbenex.puzzle.ui

import android.content.Context
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.Visibility
import com.ralbenex.commont.widget.colorpicker.widget.ColorHistoryState
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.shape.BasePuzzleShape
import unnamed.ColorPicker
import unnamed.ControllerNavigation
import unnamed.ControllerUI
import unnamed.PuzzleHead
import unnamed.showPuzzleTip
import unnamed.PuzzleView
import unnamed.ShapeEditor
import unnamed.SingleJobLauncher
import unnamed.TouchLock
import unnamed.paddingExcept
import unnamed.paddingOnly
import unnamed.LogUtils2
import unnamed.launchIfIdle
import unnamed.solidBorder
import unnamed.singleTouch
import unnamed.singleTouchGroup
import unnamed.singleTouchKey

@Composable
fun PuzzleMain(
    model: PuzzleViewModel,
    land: Int = -1,
    contentPadding: PaddingValues = PaddingValues.Zero
) {
    val lifecycleOwner = LocalOnBackPressedDispatcherOwner.current
    val context = LocalContext.current

    // Keyed on the dispatcher owner and the model, so if either changes the old effect is disposed
    // first, which calls model.reset(), before the callbacks are installed again.
    DisposableEffect(lifecycleOwner, model) {
        // A back gesture from gestureHelper is routed through the activity dispatcher, so it
        // reaches the same handlers as system back, including the BackHandler registered below
        // while busy.
        model.gestureHelper.setOnBack {
            backPressHandler(lifecycleOwner)
        }
        model.gestureHelper.setOnSaved {
            loadInitialData(model, context)
        }

        onDispose {
            model.reset()
        }
    }

    // Remembered once per composition and shared by singleTouch on the root and by
    // onPuzzleBodyClick, which ignores background taps while the lock is held.
    val touchLock = remember {
        TouchLock()
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding.paddingExcept(2))
            // 点击背景取消选中状态
            .clickable {
                onPuzzleBodyClick(model, touchLock)
            }
            .singleTouch(touchLock)
    ) {

        // 创建布局引用
        val (head, controller, controllerList, puzzle, editor, editPanel, subPanel, colorPicker) = createRefs()

        // The tip stays composed while touchEnabled is true; its close callback clears the flag so
        // it is not shown again on recomposition.
        if (model.touchEnabled.value) {
            showPuzzleTip(model) {
                model.touchEnabled.value = false
            }
        }

        // The canvas is only composed once shapes have been loaded; until then that area stays
        // empty.
        model.shapes.value?.let { shapes ->
            PuzzleView(
                Modifier.constrainAs(puzzle) {
                    constrainTopPanel(land, head, controllerList)
                },
                shapes,
                model
            )
        }

        // Uses the same constraints as the canvas, so the editor for the dragged shape lies
        // exactly over it.
        model.touchRender.dragShape.value?.let { shape ->
            ShapeEditor(
                Modifier.constrainAs(editor) {
                    constrainTopPanel(land, head, controllerList)
                },
                shape,
                model.touchRender
            )
        }

        Head(model, land, head, contentPadding)

        ControllerUI(
            Modifier
                .constrainAs(controller) {
                    constrainController(land, controllerList)
                }
                .singleTouchGroup("controller", true),
            land,
            model.controller,
            model
        )

        // The sub panel only appears in the bottom arrangement (land != 1), sitting directly above
        // the navigation list and sliding up by its own height.
        AnimatedVisibility(
            visible = model.locked && model.contentBuilder != null && land != 1,
            modifier = Modifier.constrainAs(subPanel) {
                bottom.linkTo(controllerList.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
            },
            enter = slideInVertically { it } + expandVertically(),
            exit = slideOutVertically { it } + shrinkVertically()
        ) {
            ControllerSubPanel(model, contentPadding)
        }

        ControllerNavigation(
            Modifier
                .constrainAs(controllerList) {
                    // constrainHead positions this navigation list, not the header: under the head
                    // reference as a right column when land is 1, otherwise along the bottom edge.
                    constrainHead(land, head)
                }
                .solidBorder(4.dp, 0.dp, (-1).dp, Color(0x0D333333), Color.White)
                .singleTouchKey("controllerList"),
            land,
            model,
            land == 1,
            model.templates,
            model.controller.getType(),
            { ControllerSwitchHandler(model)(it) },
            { model.controller.setVisible(false) }
        )

        // Shown whenever a shape is selected; the slide offset uses the panel's own height, so it
        // enters from just below its final position.
        AnimatedVisibility(
            visible = model.touchRender.shapeState.value != null,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(editPanel) {
                    constrainMain(land, controllerList)
                },
            enter = slideIn { IntOffset(0, it.height) },
            exit = slideOut { IntOffset(0, it.height) }
        ) {
            PuzzleBodyContent(model, land)(this)
        }

        // The BackHandler exists only while busy; being registered later, it takes priority over
        // earlier back callbacks, so back closes the picker via reset instead of leaving the
        // screen.
        if (model.busy) {
            BackHandler {
                model.reset()
            }
            AdapterColorPickerContent(
                Modifier.constrainAs(colorPicker) {
                    top.linkTo(head.bottom)
                    // The picker spans the controller's width, from below the header to the
                    // bottom, so it covers the controller area in either arrangement.
                    start.linkTo(controller.start)
                    end.linkTo(controller.end)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                },
                land,
                model
            )
        }
    }

}

@Composable
private fun ConstraintLayoutScope.Head(
    model: PuzzleViewModel,
    land: Int,
    reference: ConstrainedLayoutReference,
    contentPadding: PaddingValues
) {
    // 横屏或未选中图形时显示
    val visible = !(model.touchRender.shapeState.value != null && land != 1)
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Back and save share one launcher, recreated only if the coroutine scope changes.
    val singleJobLauncher = remember(coroutineScope) {
        SingleJobLauncher(coroutineScope)
    }
    PuzzleHead(
        Modifier.constrainAs(reference) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.fillToConstraints
            // Invisible rather than Gone keeps the header's measured height, so the canvas and
            // editor, which link to head.bottom, do not jump when it hides.
            visibility = if (visible) Visibility.Visible else Visibility.Invisible
        },
        land,
        contentPadding.paddingOnly(2),
        model.hasImages.value != 0,
        model.history.textColor(),
        {
            singleJobLauncher.launchIfIdle {
                model.gestureHelper.back()
            }
        },
        {
            singleJobLauncher.launchIfIdle {
                model.checkAndSave(context)
            }
        }
    )
}

fun ConstrainScope.constrainHead(land: Int, guideLine: ConstrainedLayoutReference) {
    if (land == 1) {
        top.linkTo(anchor = guideLine.bottom)
        end.linkTo(anchor = parent.end)
        // Fixed-width right column starting under the given reference; nothing constrains its
        // start, so it stays attached to the right edge.
        width = Dimension.value(340.dp)
    } else {
        bottom.linkTo(anchor = parent.bottom)
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
        width = Dimension.fillToConstraints
    }
}

fun ConstrainScope.constrainController(land: Int, list: ConstrainedLayoutReference) {
    // With land 1 the controller fills the column from the list's bottom to the parent's bottom at
    // the list's width; otherwise it sits directly above the list across the full width.
    if (land == 1) {
        top.linkTo(anchor = list.bottom)
        start.linkTo(anchor = list.start)
        end.linkTo(anchor = list.end)
        bottom.linkTo(anchor = parent.bottom)
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    } else {
        bottom.linkTo(anchor = list.top)
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
        width = Dimension.fillToConstraints
    }
}

/**
 * Fills the space left for the canvas with the same margin on every edge; with the default 20dp, a
 * 1000dp-wide parent and a 340dp right column, the width is 1000 - 340 - 20 - 20 = 620dp.
 */
fun ConstrainScope.constrainTopPanel(
    land: Int,
    topWithPanel: ConstrainedLayoutReference,
    leftWithPanel: ConstrainedLayoutReference,
    margin: Dp = 20.dp
) {
    top.linkTo(anchor = topWithPanel.bottom, margin = margin)
    start.linkTo(anchor = parent.start, margin = margin)

    if (land == 1) {
        bottom.linkTo(anchor = parent.bottom, margin = margin)
        end.linkTo(anchor = leftWithPanel.start, margin = margin)
    } else {
        bottom.linkTo(anchor = leftWithPanel.top, margin = margin)
        end.linkTo(anchor = parent.end, margin = margin)
    }
    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}

/**
 * The parameter named top shadows ConstrainScope.top, so the scope's own anchor is reached through
 * this.top.
 */
fun ConstrainScope.constrainMain(
    land: Int,
    top: ConstrainedLayoutReference,
) {
    // With land 1 the panel covers the list reference from its top to the parent's bottom;
    // otherwise it is a 190dp strip at the bottom.
    if (land == 1) {
        start.linkTo(anchor = top.start)
        end.linkTo(anchor = top.end)
        this.top.linkTo(anchor = top.top)
        bottom.linkTo(anchor = parent.bottom)
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    } else {
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
        bottom.linkTo(anchor = parent.bottom)
        width = Dimension.fillToConstraints
        this.height = Dimension.value(190.dp)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AdapterColorPickerContent(
    modifier: Modifier,
    land: Int,
    model: PuzzleViewModel,
) {
    // Remembered here so both the inline and the sheet variants share one colour history, which
    // lasts only while the picker stays composed.
    val colorState = remember {
        ColorHistoryState()
    }
    if (land == 1) {
        ColorPickerContent(
            modifier = modifier,
            colorState = colorState,
            model = model,
            backgroundColor = Color(0xFFEEEEEE)
        )
    } else {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
            // Rejecting PartiallyExpanded, together with skipPartiallyExpanded, leaves the sheet
            // only fully expanded or hidden.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true, confirmValueChange = {
                it != SheetValue.PartiallyExpanded })
            // Dismissing the sheet by swipe or scrim tap resets the model, the same as the
            // picker's close action.
            ModalBottomSheet(
                onDismissRequest = {
                    onCloseColorPicker(model)
                },
                modifier = Modifier,
                sheetState = sheetState,
                shape = RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp),
                containerColor = Color(0xFFEEEEEE),
                dragHandle = {}
            ) {
                ColorPickerContent(
                    modifier = Modifier,
                    colorState = colorState,
                    model = model
                )
            }
        }
    }
}

@Composable
fun ColorPickerContent(
    modifier: Modifier,
    colorState: ColorHistoryState,
    model: PuzzleViewModel,
    backgroundColor: Color = Color.Transparent
) {
    // The picker's mode starts at 0 every time this content enters composition and is held only
    // here.
    var currentLevel by remember {
        mutableIntStateOf(0)
    }
    // The picker shows the model's selected colour, and onColorChange writes each change straight
    // back to the model.
    val pureColor = model.selectedColor
    ColorPicker(
        modifier = modifier,
        color = pureColor,
        modeGetter = {
            currentLevel
        },
        modeSetter = {
            currentLevel = it
        },
        state = colorState,
        background = backgroundColor,
        onEdit = {
            onStartColorPick(model)
        },
        onClose = {
            onCloseColorPicker(model)
        },
        onConfirm = {
            onDismissColorPicker(model)
        },
        onColorChange = {
            model.selectedColor = it
        }
    )
}

/**
 * Confirm calls dismissColorPicker on the view model.
 */
private fun onDismissColorPicker(
    viewModel: PuzzleViewModel
) {
    viewModel.dismissColorPicker()
}

/**
 * Close uses reset, the same call the sheet dismissal and the busy back handler make.
 */
private fun onCloseColorPicker(
    viewModel: PuzzleViewModel
) {
    viewModel.reset()
}

private fun onStartColorPick(
    viewModel: PuzzleViewModel
) {
    viewModel.startColorPick()
}

/**
 * Does nothing unless a shape is selected.
 */
private fun onPuzzleBodyClick(model: PuzzleViewModel, lock: TouchLock) {
    if (model.touchRender.shapeState.value != null) {
        if (lock.isLocked()) {
            LogUtils2.log("clickable return, because manager is locked")
            return
        }
        // A gesture still in progress is finished first and the selection is kept, so a second tap
        // is needed to deselect.
        val editor = model.touchRender.gestureHandler
        if (editor != null) {
            // 结束正在进行的编辑
            editor.finish()
            return
        }
        // The shape is read before the state is cleared, so it can still be unselected and redrawn
        // afterwards.
        val basePuzzle = model.touchRender.shapeState.value as BasePuzzleShape?
        model.touchRender.shapeState.value = null
        model.touchRender.dragShape.value = null
        basePuzzle?.isSelected = false
        basePuzzle?.invalidate()
    }
}

private fun loadInitialData(
    viewModel: PuzzleViewModel,
    context: Context
) {
}

/**
 * A null owner or dispatcher makes this a no-op.
 */
private fun backPressHandler(owner: OnBackPressedDispatcherOwner?) {
    owner?.onBackPressedDispatcher?.onBackPressed()
}
