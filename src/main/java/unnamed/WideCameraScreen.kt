/*
 * Lays out the landscape camera screen as three stacked layers in one Box: the caller's preview
 * content, a MotionLayout with the shutter bar and the sliding panel, and a ConstraintLayout with
 * the top bar and side settings on top. Whether the panel shows follows uiState.getTimerSeconds()
 * being non-null. That flag sets a motion target, which an animated float carries into the
 * MotionLayout's progress. A LayoutPositionTracker collects the preview box's coordinates and the
 * top bar's layout and is given to the camera view as its preview limit listener. Every button
 * forwards to handler objects built from uiState and the view.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.MotionLayout
import androidx.constraintlayout.compose.layoutId
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.ui.AspectRatioHandler
import com.ralbenex.beautycamera.ui.BeautyClickHandler
import com.ralbenex.beautycamera.ui.CameraSelectionHandler
import com.ralbenex.beautycamera.ui.CaptureRestartAction
import com.ralbenex.beautycamera.ui.CaptureStartAction
import com.ralbenex.beautycamera.ui.ConditionalRunAction
import com.ralbenex.beautycamera.ui.FilterClickHandler
import com.ralbenex.beautycamera.ui.GridToggleAction
import com.ralbenex.beautycamera.ui.GuardedCallback
import com.ralbenex.beautycamera.ui.IdleShowAction
import com.ralbenex.beautycamera.ui.PrimaryIndexHandler
import com.ralbenex.beautycamera.ui.ResetSelectionHandler
import com.ralbenex.beautycamera.ui.SecondaryIndexHandler
import com.ralbenex.beautycamera.ui.SecondaryLayoutReporter
import com.ralbenex.beautycamera.ui.ShortTypeChangeHandler
import com.ralbenex.beautycamera.ui.SimpleActionDelegate
import com.ralbenex.beautycamera.ui.StateResetAction
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView

/**
 * The camera screen of a wide (landscape) window: the preview fills the screen, the shutter with
 * the filter and beauty buttons stands in a bar at the end, and an open panel slides in before the
 * shutter. Moves between createStartConstraintSetLandscape (no panel) and
 * createEndConstraintSetLandscape (panel open) as the portrait screen does with its own sets.
 */
object WideCameraScreen {

    @Composable
    fun Content(
        view: BeautyCameraXView,
        uiState: CameraUiState,
        content: @Composable () -> Unit,
        onBackClick: () -> Unit,
        onTakePhoto: () -> Unit
    ) {
        val density = LocalDensity.current
        // Remembered without keys, so one tracker instance keeps receiving coordinates for as long
        // as this screen stays composed.
        val positionTracker = remember { LayoutPositionTracker({ density }, 10.dp, 10.dp) }
        // As in portrait: 0 opens the filter panel, 1 the beauty panel.
        val showControlPanel = uiState.getTimerSeconds() != null

        // Keyed on view: if another camera view arrives, the old one gets clearPreviewSizeProvider
        // on dispose before the new one gets the tracker, and leaving the screen clears it too.
        DisposableEffect(view) {
            view.setCameraPreviewViewLimitListener(positionTracker)
            onDispose { view.clearPreviewSizeProvider() }
        }

        // Progress runs from 0 (start set, no panel) to 1 (end set, panel open) over 400 ms. The
        // target is only written from the LaunchedEffect, so when the screen first composes with a
        // panel already open, the first frame uses progress 0 and the panel then slides in.
        val motionTarget = remember { mutableFloatStateOf(0f) }
        val motionProgress = animateFloatAsState(
            targetValue = motionTarget.floatValue,
            animationSpec = tween(400, easing = MotionEasing),
            label = "wideMotionProgress"
        )
        LaunchedEffect(showControlPanel) {
            motionTarget.floatValue = if (showControlPanel) 1f else 0f
        }

        // Later children draw above earlier ones, so the preview stays at the bottom and the top
        // bar and side controls sit over the motion layer.
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F172A))) {
            // Every global positioning of the preview box is reported to the tracker that the
            // camera view listens on.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { positionTracker.reportCoordinates(it) }
            ) {
                content()
            }

            // Children are placed by layoutId, so these id strings have to match the ids used in
            // both landscape constraint sets.
            MotionLayout(
                start = createStartConstraintSetLandscape(),
                end = createEndConstraintSetLandscape(),
                progress = motionProgress.value,
                modifier = Modifier.fillMaxSize()
            ) {
                // The empty pointerInput makes this background a touch target, so taps on the bar
                // are not passed to the preview beneath it.
                Box(
                    modifier = Modifier
                        .layoutId("rightControlBackground")
                        .background(Color(0xBF0F172A))
                        .pointerInput(Unit) {}
                )
                // Holds no content; it only gives the constraint sets a rightControlBar reference.
                Box(modifier = Modifier.layoutId("rightControlBar"))

                // zIndex 1 lifts the panel above the bar buttons while it slides in; the back
                // button uses 2 to stay above the panel.
                Box(
                    modifier = Modifier
                        .layoutId("controllerContent")
                        .background(Color(0xBF0F172A))
                        .zIndex(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // Enabled only while a panel is open, so system back then closes the panel
                    // through ResetSelectionHandler; with no panel open, back goes to whatever
                    // handler lies below.
                    BackHandler(showControlPanel, ResetSelectionHandler(uiState))
                    if (showControlPanel) {
                        // Any value other than 0 or 1 leaves the panel box empty even though it is
                        // shown.
                        when (uiState.getTimerSeconds()) {
                            0 -> FilterControllerContent(view, uiState.sensorController)
                            1 -> BeautyControllerContent(view, uiState.histogram)
                        }
                    }
                }

                // The filter and beauty buttons are both disabled while a panel is open or while
                // isLockEnabled is true.
                WideButton(
                    modifier = Modifier.layoutId("filterButton"),
                    icon = R.mipmap.ic_bc_filter,
                    label = stringResource(R.string.bc_filter),
                    enabled = !showControlPanel && !uiState.isLockEnabled(),
                    onClick = FilterClickHandler(uiState)
                )

                // The shutter icon switches to the VIP variant when isGridEnabled is true and the
                // user is not VIP; in both cases a tap calls onTakePhoto, with no ripple.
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
                        .layoutId("takePhotoButton")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onTakePhoto() },
                    contentScale = ContentScale.Fit
                )

                WideButton(
                    modifier = Modifier.layoutId("beautyButton"),
                    icon = R.mipmap.ic_bc_beauty,
                    label = stringResource(R.string.bc_beauty),
                    enabled = !showControlPanel && !uiState.isLockEnabled(),
                    onClick = BeautyClickHandler(uiState, view)
                )

                // ModeSelector shows getCountdown's value and reports changes through
                // ShortTypeChangeHandler.
                Box(modifier = Modifier.layoutId("modeSelector")) {
                    ModeSelector(uiState.getCountdown(), ShortTypeChangeHandler(uiState, view))
                }

                // A tap acts only while a panel is open, then invokes ResetSelectionHandler
                // directly, the same handler system back uses; otherwise it does nothing.
                Image(
                    painter = painterResource(id = R.drawable.ic_back_controller),
                    contentDescription = "Back",
                    modifier = Modifier
                        .layoutId("backButton")
                        .zIndex(2f)
                        .padding(10.dp)
                        .clickable { if (showControlPanel) ResetSelectionHandler(uiState)() },
                    contentScale = ContentScale.Fit
                )
            }

            // Drawn after the motion layer, so these controls stay on top of the panel and the
            // shutter bar.
            ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                val (topControls, sideControls) = createRefs()
                Box(
                    modifier = Modifier.constrainAs(topControls) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                ) {
                    // onBackClick reaches the bar wrapped in GuardedCallback;
                    // SecondaryLayoutReporter sends the bar's layout to the same tracker as the
                    // preview box.
                    TopControlBar(
                        uiState.getItems(),
                        uiState.getErrorMessage(),
                        uiState.isMeteringEnabled(),
                        GuardedCallback(onBackClick),
                        IdleShowAction(uiState, view),
                        CameraSelectionHandler(uiState, view),
                        CaptureRestartAction(uiState, view),
                        CaptureStartAction(view, uiState),
                        SecondaryLayoutReporter(positionTracker)
                    )
                }
                // The shutter bar holds the end edge, so the camera settings stand at the start.
                RightSideControls(
                    modifier = Modifier.constrainAs(sideControls) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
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
     * A tappable icon over a small label; with enabled false the clickable ignores taps, but the
     * button looks the same.
     */
    @Composable
    private fun WideButton(modifier: Modifier, icon: Int, label: String, enabled: Boolean, onClick: () -> Unit) {
        Column(
            modifier = modifier
                .padding(10.dp, 7.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = enabled,
                    onClick = onClick
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(5.dp))
            // The label keeps one fixed colour whether or not the button is enabled.
            Text(label, fontSize = 11.sp, color = Color(0x8AFFFFFF))
        }
    }
}
