/*
 * Builds the portrait camera screen in Compose: a MotionLayout animates the camera preview and
 * controller area between a collapsed and an expanded arrangement, and a ConstraintLayout on top
 * holds the top control bar and the right-side controls. The panel counts as open whenever
 * uiState.getTimerSeconds() is non-null. That flag sets a target progress of 0 or 1, which is
 * animated over 400 ms and fed to MotionLayout. One remembered LayoutPositionTracker collects
 * coordinates from the preview box, the beauty switch and the top bar, and is registered with the
 * BeautyCameraXView while it stays in composition. User actions go to handler objects built from
 * uiState and view.
 */
@file:JvmName("BeautyCameraPortraitScreenKt")

package com.ralbenex.beautycamera.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ExperimentalMotionApi
import androidx.constraintlayout.compose.MotionLayout
import androidx.constraintlayout.compose.layoutId
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyControllerContent
import unnamed.CameraUiState
import unnamed.CustomBeautySwitch
import unnamed.GridControlState
import unnamed.AspectRatioControlState
import unnamed.FlashControlState
import unnamed.DelayControlState
import unnamed.LayoutPositionTracker
import unnamed.ModeSelector
import unnamed.MotionEasing
import unnamed.RightSideControls
import unnamed.TopControlBar
import unnamed.VipManager
import unnamed.createEndConstraintSet
import unnamed.createStartConstraintSet
import unnamed.FilterControllerContent

/**
 * Reads uiState afresh on every recomposition. The caller supplies the preview content and two
 * callbacks, and a tap on the shutter image calls onTakePhoto.
 */
@OptIn(ExperimentalMotionApi::class)
@Composable
fun BeautyCameraPortraitScreen(
    view: BeautyCameraXView,
    uiState: CameraUiState,
    cameraPreview: @Composable () -> Unit,
    onTopAction: () -> Unit,
    onTakePhoto: () -> Unit
) {
    val density = LocalDensity.current
    // remember has no key, so a single tracker lives for the whole composition. Its density lambda
    // returns the density captured when it was created, and the two 10.dp values are passed to it
    // as given.
    val positionTracker = remember {
        LayoutPositionTracker(
            { provideDensity(density) },
            10.dp,
            10.dp
        )
    }
    // Any non-null value opens the panel, including values other than the 0 and 1 handled below.
    val showControlPanel = uiState.getTimerSeconds() != null

    // Keyed on view: if a different view instance arrives, the old view's provider is cleared in
    // onDispose before the tracker is registered with the new one.
    DisposableEffect(view) {
        observeCameraPreviewLimit(view, positionTracker, this)
    }

    // Target progress of the motion between the collapsed and the expanded controller layout
    val motionProgressState =
        remember { mutableFloatStateOf(0f) }
    // animateFloatAsState starts a new animation each time the target read from
    // motionProgressState changes. It continues from the current animated value, so closing the
    // panel halfway through opening reverses smoothly from there.
    val motionProgress = readAnimatedProgress(
        animateFloatAsState(
            targetValue = readMotionProgress(motionProgressState),
            animationSpec = tween(400, easing = MotionEasing),
            label = "motionProgress"
        )
    )


    // Runs on first composition and again each time showControlPanel flips. For example, opening
    // the panel sets the target to 1f, and progress then moves from 0 to 1 over 400 ms.
    LaunchedEffect(showControlPanel) {
        setMotionProgress(
            motionProgressState,
            if (showControlPanel) {
                1f
            } else {
                0f
            }
        )

    }

    // MotionLayout shows the start set at progress 0 and the end set at progress 1, interpolating
    // the children's positions in between.
    val startConstraintSet = createStartConstraintSet()
    val endConstraintSet = createEndConstraintSet()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Each child is placed by the constraint sets through its layoutId string, not by its
        // order in this block.
        MotionLayout(
            start = startConstraintSet,
            end = endConstraintSet,
            progress = motionProgress,
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0F172A))
        ) {
            // Reports the preview's coordinates to the tracker each time this box is positioned.
            Box(
                modifier = Modifier
                    .layoutId("beautyCameraView")
                    .fillMaxSize()
                    .onGloballyPositioned { coordinates ->
                        positionTracker.reportCoordinates(coordinates)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                cameraPreview()
            }

            // Translucent backdrop (alpha 0xBF over the screen background) behind the controller
            // content, placed by the constraint sets.
            Box(
                modifier = Modifier
                    .layoutId("controllerBg")
                    .background(Color(0xBF0F172A))
                    .pointerInput(Unit) {}
            )

            // zIndex 1 draws the controller content above siblings at the default 0, while the
            // back arrow at zIndex 2 draws above this.
            Box(
                modifier = Modifier
                    .layoutId("controllerLayout")
                    .zIndex(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Enabled only while the panel is open, so system back then resets the selection
                // instead of falling through to other back handlers.
                BackHandler(showControlPanel, ResetSelectionHandler(uiState))

                if (showControlPanel) {
                    // A value of 0 shows the filter controls and 1 shows the beauty controls. Any
                    // other non-null value leaves the panel open but empty.
                    when (uiState.getTimerSeconds()) {
                        0 -> {
                            FilterControllerContent(view, uiState.sensorController)
                        }

                        1 -> {
                            BeautyControllerContent(view, uiState.histogram)

                        }
                    }
                }
            }

            Text(
                text = stringResource(R.string.bc_beauty),
                modifier = Modifier.layoutId("tvBeauty"),
                color = Color(0x8AFFFFFF),
                fontSize = 12.sp
            )

            Box(
                modifier = Modifier
                    .layoutId("beautySwitch")
                    .onGloballyPositioned { coordinates ->
                        positionTracker.reportPrimary(coordinates)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The switch is enabled only when the lock is off and the panel is closed. For
                // example, lock off with the panel open gives false && ... = disabled.
                CustomBeautySwitch(
                    uiState.isAutoFocusEnabled(),
                    ToggleStateHandler(uiState, view),
                    !uiState.isLockEnabled() && !showControlPanel
                )
            }

            // The VIP variant of the shutter icon is shown when isGridEnabled() is true and the
            // user is not VIP. The click handler still calls onTakePhoto in both cases, with no
            // ripple, because indication is null.
            Image(
                painter = painterResource(
                    id = if (uiState.isGridEnabled() && !VipManager.getInstance().isVip()) {
                        R.drawable.ic_bc_tack_photo_vip
                    } else {
                        R.mipmap.ic_bc_tack_photo
                    }
                ),
                contentDescription = "Take Photo",
                modifier = Modifier
                    .layoutId("tvTake")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null

                    ) {
                        onTakePhoto()
                    },
                contentScale = ContentScale.Fit
            )
            // The filter entry uses the same enable rule as the switch: no clicks while the panel
            // is open or the lock is on. Each remembered MutableInteractionSource keeps its
            // identity across recompositions.
            Column(
                modifier = Modifier
                    .layoutId("stvFilter")
                    .padding(10.dp, 7.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = !showControlPanel && !uiState.isLockEnabled(),
                        onClick = FilterClickHandler(uiState)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally


            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_bc_filter),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = stringResource(R.string.bc_filter),
                    fontSize = 11.sp,
                    color = Color(0x8AFFFFFF)
                )
            }

            // Same enable rule as the filter entry; this handler also receives the view.
            Column(
                modifier = Modifier
                    .layoutId("stvBeauty")
                    .padding(10.dp, 7.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = !showControlPanel && !uiState.isLockEnabled(),
                        onClick = BeautyClickHandler(uiState, view)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally

            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_bc_beauty),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(stringResource(R.string.bc_beauty), fontSize = 11.sp, color = Color(0x8AFFFFFF))
            }

            Box(
                modifier = Modifier.layoutId("modeSelector"),
                contentAlignment = Alignment.TopStart
            ) {
                // ModeSelector gets the current getCountdown() value and a handler that has both
                // uiState and view.
                ModeSelector(uiState.getCountdown(), ShortTypeChangeHandler(uiState, view))
            }

            Image(
                painter = painterResource(id = R.drawable.ic_back_controller),
                contentDescription = "Back",
                modifier = Modifier
                    .layoutId("ivBackController")
                    .zIndex(2f)
                    .padding(10.dp)
                    .clickable {
                        // The arrow stays clickable at all times, with the default ripple, but
                        // only acts while the panel is open. It builds a fresh
                        // ResetSelectionHandler and calls it, the same reset the BackHandler uses.
                        if (showControlPanel) {
                            ResetSelectionHandler(uiState)()
                        }
                    },
                contentScale = ContentScale.Fit
            )
        }

        // As the Box's second child, this layout draws above the whole MotionLayout, so the top
        // bar and right controls sit over both the preview and the controller.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
        ) {
            val (topControls, rightControls) = createRefs()

            Box(
                modifier = Modifier.constrainAs(topControls) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                contentAlignment = Alignment.TopStart
            ) {
                // onTopAction is wrapped in GuardedCallback, not passed directly. The top bar's
                // layout reaches the same tracker through SecondaryLayoutReporter.
                TopControlBar(
                    uiState.getItems(),
                    uiState.getErrorMessage(),
                    uiState.isMeteringEnabled(),
                    GuardedCallback(onTopAction),
                    IdleShowAction(uiState, view),
                    CameraSelectionHandler(uiState, view),
                    CaptureRestartAction(uiState, view),
                    CaptureStartAction(view, uiState),
                    SecondaryLayoutReporter(positionTracker)
                )
            }

            // Each control state bundles values read from uiState in this recomposition with the
            // handlers for that control, so a state change in uiState rebuilds them.
            RightSideControls(
                modifier = Modifier.constrainAs(rightControls) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                },
                flashControl = FlashControlState(
                    uiState.getExposureIndex(),
                    uiState.isHdrEnabled(),
                    uiState.isStabilizationEnabled(),
                    ConditionalRunAction(uiState),
                    PrimaryIndexHandler(uiState, view)
                ),
                delayControl = DelayControlState(
                    uiState.getBrightness(),
                    uiState.isRecordingActive(),
                    StateResetAction(uiState),
                    SecondaryIndexHandler(uiState, view)
                ),
                aspectRatioControl = AspectRatioControlState(
                    uiState.getAspectRatio(),
                    uiState.isVideoMode(),
                    SimpleActionDelegate(uiState),
                    AspectRatioHandler(uiState, view)
                ),
                gridControl = GridControlState(
                    uiState.isFlashEnabled(),
                    GridToggleAction(uiState, view)
                )
            )
        }

    }
}

/**
 * Returns its argument unchanged. The tracker's lambda calls it to hand over the captured density.
 */
private fun provideDensity(density: androidx.compose.ui.unit.Density) = density

/**
 * Registers the tracker as the view's preview limit listener. It returns the dispose result that
 * clears the view's preview size provider, so registration happens on entering composition and
 * clearing on leaving it or on a change of view.
 */
private fun observeCameraPreviewLimit(
    view: BeautyCameraXView,
    ul: LayoutPositionTracker,
    scope: androidx.compose.runtime.DisposableEffectScope
): androidx.compose.runtime.DisposableEffectResult {
    view.setCameraPreviewViewLimitListener(ul)


    return scope.onDispose {
        view.clearPreviewSizeProvider()
    }
}

/**
 * Reading floatValue during composition records a snapshot read, so later writes to the state
 * trigger recomposition here.
 */
private fun readMotionProgress(motionProgressState: androidx.compose.runtime.MutableFloatState): Float {
    return motionProgressState.floatValue
}

/**
 * Called from the LaunchedEffect coroutine. The snapshot write changes the animation target on the
 * next recomposition.
 */
private fun setMotionProgress(motionProgressState: androidx.compose.runtime.MutableFloatState, value: Float) {
    motionProgressState.floatValue = value
}

/**
 * Returns the animated value for the current frame, which becomes the MotionLayout progress.
 */
private fun readAnimatedProgress(motionProgress: State<Float>): Float {
    return motionProgress.value
}
