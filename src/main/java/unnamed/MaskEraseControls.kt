/*
 * Builds the mask-erase control panel for a skin-tone editing screen with Jetpack Compose, and
 * every state read and user action goes through one SkinToneController. The entry point picks a
 * landscape or portrait layout from the window mode. Both layouts share the same pieces: a 100dp
 * strip with two sliders, a divider and the mask toggle, plus two mirrored redo-style icons and a
 * hold-to-compare icon. Portrait puts the icons above the strip and adds a cancel/confirm row
 * below it. Landscape pushes the icons to the bottom-end corner. Each press-and-hold on the
 * compare icon calls markActive when the finger goes down and markIdle when it comes up.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.bodybeautify.controller.skintone.SkinToneController
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * Picks the selected drawable when isEnabled is true and the unselected one otherwise. Both action
 * icons use this same drawable pair, and the second icon is only mirrored, so the flag is the only
 * visual difference between states.
 */
@DrawableRes
@Stable
fun getActionIcon(isEnabled: Boolean): Int = if (isEnabled) {
    com.ralbenex.commont.R.drawable.ic_photo_redo_selected
} else {
    com.ralbenex.commont.R.drawable.ic_photo_redo_unselected
}

@Composable
internal fun MaskEraseControls(modifier: Modifier = Modifier, controller: SkinToneController, windowMode: Int) {
    // When getWPA returns true for the given mode, the landscape layout is shown; any other value
    // falls back to portrait.
    if (WindowMode.Companion.getWPA(windowMode)) MaskEraseControlsLandscape(modifier,controller)
    else MaskEraseControlsPortrait(modifier,controller)

}
@Composable
internal fun MaskEraseControlsPortrait(
    modifier: Modifier = Modifier,
    controller: SkinToneController
) {
    // Arrangement.Bottom stacks the three rows against the bottom edge if the caller gives this
    // column more height than its content needs.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            MaskEraseTopActionRow(controller)
        }
        // The background is white at alpha 0x99, about 60% opacity, so the image shows through
        // behind the sliders.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0x99FFFFFF))
                .height(100.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Because of weight(1f), the sliders get whatever width is left after the divider and
            // the toggle are measured, so the toggle keeps its natural size at the right.
            MaskErasePenSliders(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 18.dp),
                controller = controller
            )

            // With a 100dp row, 0.6f makes the divider 60dp tall and vertically centred. Its
            // colour alpha is 0x1A, about 10% opacity.
            VerticalDivider(
                modifier = Modifier.fillMaxHeight(0.6f),
                color = Color(0x1A0F172A)
            )

            MaskEraseModeToggle(
                modifier = Modifier.padding(horizontal = 6.dp),
                controller = controller
            )

        }
        // This row is drawn at alpha 0xE6, about 90% white, which is more opaque than the slider
        // strip above it.
        MaskEraseConfirmRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xE6FFFFFF))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            controller = controller
        )
    }
}
@Composable
internal fun MaskEraseConfirmRow(
    modifier: Modifier = Modifier,
    controller: SkinToneController
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cancel and confirm call the same controller method and differ only in the boolean they
        // pass: false here and true on the right-hand button.
        IconButton(onClick = { controller.finishProcessing(false) }) {
            Image(
                painter = painterResource(com.ralbenex.body.R.drawable.ic_ctl_cancel),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        // SpaceBetween pins the two buttons to the row's edges and leaves this label centred
        // between them.
        Text(
            text = stringResource(com.ralbenex.body.R.string.whiten_fix_manual),
            color = TelsaTecColors.primaryColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        IconButton(onClick = { controller.finishProcessing(true) }) {
            Image(
                painter = painterResource(com.ralbenex.body.R.drawable.ic_ctl_confirm),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

@Composable
internal fun MaskEraseControlsLandscape(
    modifier: Modifier = Modifier,
    controller: SkinToneController
) {
    // fillMaxSize lets the weighted Spacer below take all the vertical space between the slider
    // strip and the action icons.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0x99FFFFFF))
                .height(100.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            MaskErasePenSliders(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 18.dp),
                controller = controller
            )

            VerticalDivider(
                modifier = Modifier.fillMaxHeight(0.6f),
                color = Color(0x1A0F172A)
            )

            MaskEraseModeToggle(
                modifier = Modifier.padding(horizontal = 6.dp),
                controller = controller
            )

        }
        // The Spacer takes up the leftover height, which drops the icon row to the bottom. The
        // 60dp bottom padding then lifts it off the edge.
        Spacer(modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier
                .padding(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 60.dp)
                .align(Alignment.End),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Passing a null interactionSource and a null indication means no ripple is shown. The
            // drawable is chosen from isLoading() each time this composes.
            SimpleIcon(Modifier.clickable(
                interactionSource = null,
                indication = null,
                onClick = controller::scheduleAnalyze
            ), 1, getActionIcon(controller.isLoading()),iconSize = 24.dp, 54.dp, 0.dp)

            // scale(-1f, 1f) flips the icon horizontally. It is placed before clickable, so the
            // touch target matches the drawn icon.
            SimpleIcon(Modifier.scale(-1f,1f).clickable(
                interactionSource = null,
                indication = null,
                onClick = controller::dispatchPreview
            ), 1, getActionIcon(controller.isBlocking()),iconSize = 24.dp, 54.dp, 0.dp)

            // Keying pointerInput on controller restarts the gesture detector if a different
            // controller instance is passed in. The finally block also runs if the pointer
            // coroutine is cancelled mid-press, so markActive is always paired with markIdle.
            SimpleIcon(Modifier.pointerInput(controller){
                // Held press: starts on down, markIdle runs on release or cancellation
                detectTapGestures (onPress = {
                    controller.markActive()
                    try {
                        tryAwaitRelease()
                    } finally {
                        controller.markIdle()
                    }
                })
            }, controller.previewStage ,com.ralbenex.commont.R.drawable.ic_photo_compared_selected, iconSize = 24.dp, 54.dp, 0.dp, strokeColor = TelsaTecColors.primaryColor)

        }
    }
}

/**
 * This is declared on RowScope so the inner Row can take weight(1f). That weight pushes the
 * compare icon, added after the inner Row, to the far end of the caller's row.
 */
@Composable
internal fun RowScope.MaskEraseTopActionRow(controller: SkinToneController) {
    Row(
        modifier = Modifier.weight(1f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SimpleIcon(
            Modifier.clickable(
                interactionSource = null,
                indication = null,
                onClick = controller::scheduleAnalyze
            ),
            1,
            getActionIcon(controller.isLoading()),
            iconSize = 24.dp
        )
        SimpleIcon(
            Modifier.scale(-1f, 1f).clickable(
                interactionSource = null,
                indication = null,
                onClick = controller::dispatchPreview
            ),
            1,
            getActionIcon(controller.isBlocking()),
            iconSize = 24.dp
        )
    }
    // This icon sits outside the weighted inner Row, so it always lands at the right edge while
    // the two action icons stay grouped at the start.
    SimpleIcon(
        Modifier.pointerInput(controller) {
            // Held press: starts on down, markIdle runs on release or cancellation
            detectTapGestures(onPress = {
                controller.markActive()
                try {
                    tryAwaitRelease()
                } finally {
                    controller.markIdle()
                }
            })
        },
        controller.previewStage,
        com.ralbenex.commont.R.drawable.ic_photo_compared_selected,
        iconSize = 24.dp,
        strokeColor = TelsaTecColors.primaryColor
    )
}

/**
 * Both sliders follow the same pattern: their values come from controller getters through lambdas,
 * and changes are written back through controller setters. The preview is shown when a drag starts
 * and hidden when it finishes, so it is visible only during the gesture.
 */
@Composable
internal fun MaskErasePenSliders(modifier: Modifier, controller: SkinToneController) {
    Column(modifier = modifier, verticalArrangement = Arrangement.SpaceAround, horizontalAlignment = Alignment.Start) {
        // Here stateProvider is a lambda rather than a value, so the slider reads the current
        // value from the controller when it needs it instead of holding a snapshot from
        // composition time.
        SkinToneSlider(
            modifier = Modifier.fillMaxWidth(),
            title = com.ralbenex.body.R.string.size,
            parameter = controller.sliderRange,
            stateProvider = { controller.getSliderValue() },
            onValueChange = controller::updateSliderValue,
            onValueChangeStarted = { controller.setPreviewVisible(true) },
            onValueChangeFinished = { controller.setPreviewVisible(false) }
        )
        SkinToneSlider(
            modifier = Modifier.fillMaxWidth(),
            title = com.ralbenex.body.R.string.hardness,
            parameter = controller.presetRange,
            stateProvider = { controller.getPresetValue() },
            onValueChange = controller::updatePresetValue,
            onValueChangeStarted = { controller.setPreviewVisible(true) },
            onValueChangeFinished = { controller.setPreviewVisible(false) }
        )
    }
}
@Composable
internal fun MaskEraseModeToggle(modifier: Modifier = Modifier, controller: SkinToneController) {
    IconButton(
        onClick = controller::toggleShowMask,
        modifier = modifier
    ) {
        // The drawable reflects isShowMask() at composition time. A tap only calls toggleShowMask,
        // and the icon changes on the next recomposition that sees the new flag.
        AsyncImage(
            model = if (controller.isShowMask()){
                com.ralbenex.body.R.drawable.ic_bb_erase_selected
            } else {
                com.ralbenex.body.R.drawable.ic_bb_erase_unselected
            },
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
