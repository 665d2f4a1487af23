/*
 * Builds the body of the cutout editing screen's constraint layout as a composable function
 * object. Each call resets the shared layout scope, creates six references and emits the edit
 * area, image header, optional AI cutout button, controller panel, navigation bar and, while busy,
 * a color picker, each tied to references through constrainAs. The navigation callback either
 * refreshes the current mode or stops it and starts a newly created controller. After composition,
 * a side effect copies the gathered constraints and either sends them on the channel or seeds the
 * pending and last states.
 */
package com.telsatec.oneclickcutout.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralbenex.commont.base.activity.BaseActivity
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import kotlinx.coroutines.channels.Channel
import unnamed.AiCutout
import unnamed.ControllerNavigation
import unnamed.ControllerRender
import unnamed.EditActionPage
import unnamed.Logger3
import unnamed.SingleTouchKeys
import unnamed.StackHead
import unnamed.controllerUi
import unnamed.includeSides

class ConstraintLayoutContent2(
  private val readyState: MutableState<Unit>,
  private val compositionSource: Ref<CompositionSource>,
  private val layoutScope: ConstraintLayoutScope,
  private val constraintSetChannel: Channel<RawConstraintSet>,
  private val pendingState: MutableState<RawConstraintSet?>,
  private val lastState: MutableState<RawConstraintSet?>,
  private val index: Int,
  private val viewModel: OneClickCutoutViewModel,
  private val padding: PaddingValues,
  private val saveableStateHolder: SaveableStateHolder
) :
  @Composable() (() -> Unit) {
  @Composable
  override fun invoke() {
    // Written on every call, so anything observing readyState sees that the content was composed
    // again.
    readyState.value = Unit

    // Only the first call moves the source from Unknown to Content; a value already set is left
    // alone.
    if (compositionSource.value == CompositionSource.Unknown) {
      compositionSource.value = CompositionSource.Content
    }
    // Clearing the scope first stops references and constraints from the previous pass leaking
    // into this one.
    layoutScope.reset()
    // The reference names do not match their users: cutoutButton places the AI cutout button,
    // aiCutout places the color picker, tipBoxWrapper places the controller panel and ll places
    // the navigation bar.
    val (imageBox, editBox, tipBoxWrapper, ll, cutoutButton, aiCutout) = layoutScope.createRefs()
    ControllerRender(
      SingleTouchKeys.labeled(
        with(layoutScope) {
          Modifier.fillMaxWidth().constrainAs(editBox) {
            applyMainLayoutConstraints(this, index, imageBox, ll)
          }
        },
        "编辑区域",
        true
      ),
      viewModel.mode
    )


    val imageBoxModifier = SingleTouchKeys.withLabel(with(layoutScope) {
      // The image box is pinned to the top of the parent, and other areas are placed relative to
      // its bottom.
      Modifier.constrainAs(imageBox) {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
      }
    })

    StackHead(
      modifier = imageBoxModifier,
      mode = index,
      containerPadding = padding.includeSides(2),
      activitiesBinder = viewModel.binder,
      tracker = viewModel.tracker
    )

    // The scope is remembered here, so cutout work started by the button is tied to this
    // composition.
    if (viewModel.canSwitch() && index != 1) {
      val scope = rememberCoroutineScope()
      AiCutout(
        modifier = SingleTouchKeys.withLabel(
          with(layoutScope) {
            Modifier.constrainAs(cutoutButton) {
              // Sits above the controller panel at the start edge, inset by 14 dp on both sides.
              bottom.linkTo(tipBoxWrapper.top)
              start.linkTo(parent.start)
            }
          }.padding(start = 14.dp, bottom = 14.dp),
          "AiCutout"
        ),
        onCutout = {
          if (BaseActivity.isFastClick()) return@AiCutout
          Logger3.logEvent("AiCutout")
          viewModel.launchCutout(scope)
        }
      )
    }

    controllerUi(
      modifier = SingleTouchKeys.withLabel(
        with(layoutScope) {
          Modifier.constrainAs(tipBoxWrapper) {
            constrainEditArea(this, index, ll)
          }
        },
        "控制器区域"
      ),
      mode = index,
      modelType = viewModel.mode,
      viewModel = viewModel,
      saveableStateHolder = saveableStateHolder
    )

    ControllerNavigation(
      modifier = SingleTouchKeys.withLabel(
        with(layoutScope) {
          Modifier.constrainAs(ll) {
            constrainTipBoxWrapper(this, index, imageBox)
          }
        },
        "导航区域"
      ),
      index,
      viewModel.items,
      viewModel.mode.config
    ) { mType ->
      viewModel.mode.apply {
        // A controller is created here only to read its title, even when the chosen type matches
        // the current mode.
        EditActionPage.recordAndNavigate(mType.createController().title)
        // For the same type, the current controller is kept and only prepareFrame runs. Otherwise
        // the old session stops before setMode, and the new one starts after it.
        if (mType.type == this.type) {
          this.prepareFrame()
        } else {
          this.stopSession()
          val newMode = mType.createController()
          viewModel.setMode(newMode)
          newMode.startSession()
        }
      }
    }

    if (viewModel.isBusyValue()) {
      // Only while busy, back cancels the color pick instead of doing the default back action.
      BackHandler {
        viewModel.cancelColorPick()
      }
      val editModifier = with(layoutScope) {
        // Fills the region from the controller panel's start edge to the parent's end, between the
        // image bottom and the parent bottom.
        Modifier.constrainAs(aiCutout) {
          start.linkTo(tipBoxWrapper.start)
          end.linkTo(parent.end)
          top.linkTo(imageBox.bottom)
          bottom.linkTo(parent.bottom)
          width = Dimension.fillToConstraints
          height = Dimension.fillToConstraints
        }
      }
      showAdapterColorPicker(editModifier, index, viewModel)
    }

    // Publish the constraints gathered in this composition to the layout.
    SideEffect {
      // The clone keeps the published set unchanged when the next reset edits containerObject.
      val constraintSet = RawConstraintSet(layoutScope.containerObject.clone())
      // Once both states hold a set, later sets go through the channel without suspending. The
      // first pass stores the set in pendingState and copies it to lastState.
      if (pendingState.value != null && lastState.value != null) {
        constraintSetChannel.trySend(constraintSet)
      } else {
        pendingState.value = constraintSet
        lastState.value = pendingState.value
      }
    }


  }

}
