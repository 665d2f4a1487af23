/*
 * Composes the photo result screen as one ConstraintLayout: a full-screen image layer with an exit
 * button, a compare toggle and a control bar placed over it. The positions of the toggle and the
 * bar, and the bar's flex direction, all come from isLandscape through ToggleConstraintsAction,
 * BottomBarConstraintsAction and FlexDirectionConfig, each remembered per orientation. Every user
 * action goes unchanged to a caller-supplied callback. The screen keeps no state of its own beyond
 * these remembered helper objects.
 */
package com.ralbenex.beautycamera.ui

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.ralbenex.beautycamera.R
import unnamed.CircularIconButton
import unnamed.CompareButton
import unnamed.TextIconButton
import unnamed.resultImage

@Composable
fun PhotoResultScreen(
    isLandscape: Boolean,
    bitmap: ImageBitmap?,
    compareBitmap: ImageBitmap?,
    isCompare: Boolean,
    values: PaddingValues = PaddingValues.Zero,
    onLayoutToggled: (isChecked: Boolean) -> Unit,
    onBackPressed: () -> Unit,
    onBackClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onRepeatClick: () -> Unit,
    onPreciseClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (image, exitBtn, compareBtn, controlContainer) = createRefs()

            // The image layer is a Spacer stretched to all four parent edges. It is composed
            // first, so the controls composed after it sit on top. The picture comes from the
            // resultImage modifier, which is given both bitmaps, the compare flag and the padding
            // values.
            Spacer(
                modifier = Modifier
                    .constrainAs(image) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    }
                    .resultImage(bitmap, compareBitmap, isCompare, values),
            )

            CircularIconButton(
                iconRes = R.drawable.ic_bc_cross,
                contentDescription = stringResource(id = com.ralbenex.commont.R.string.describe_back),
                modifier = Modifier.constrainAs(exitBtn) {
                    // The exit button sits top-left in both orientations, and absoluteLeft keeps
                    // it there under right-to-left layouts.
                    top.linkTo(parent.top, margin = 10.dp)
                    absoluteLeft.linkTo(parent.absoluteLeft, margin = 15.dp)
                },
                onClick = onBackClick,
            )

            // Keyed on isLandscape, so a new constraint object is built only when the orientation
            // flips and the same instance is reused across other recompositions.
            val compareBtnConstrainAction = remember(isLandscape) { ToggleConstraintsAction(isLandscape) }

            // Press state changes go straight to onLayoutToggled with the new pressed value.
            CompareButton(
                modifier = Modifier.constrainAs(compareBtn, compareBtnConstrainAction),
                onPressedChange = onLayoutToggled,
            )

            val constraintAction = remember(isLandscape) { BottomBarConstraintsAction(isLandscape) }
            // Uses the same key as the bar constraints, so the flex direction always matches where
            // the bar is placed.
            val flexBoxConfig = remember(isLandscape) { FlexDirectionConfig(isLandscape) }
            FlexBox(
                config = flexBoxConfig,
                modifier = Modifier.constrainAs(controlContainer, constraintAction),
            ) {
                // All four labelled buttons share the same grow and basis settings, so free space
                // along the main axis is split evenly between them.
                TextIconButton(
                    iconRes = R.drawable.ic_bc_setting,
                    label = stringResource(id = R.string.bc_setting),
                    modifier = Modifier
                        .flex(SettingsGrowAction)
                        .wrapContentSize(),
                    onClick = onSettingsClick,
                )
                TextIconButton(
                    iconRes = R.drawable.ic_bc_back,
                    label = stringResource(id = R.string.bc_repeat_track_photo),
                    modifier = Modifier
                        .flex(RepeatGrowAction)
                        .wrapContentSize(),
                    onClick = onRepeatClick,
                )
                // Keyed on the callback, so a new handler wraps onBackPressed whenever the caller
                // passes a different lambda.
                val tapGestureHandler = remember(onBackPressed) { TapGestureHandler(onBackPressed) }
                // The download icon has no flex settings and keeps a fixed 46dp size. A tap on it
                // calls onBackPressed through the remembered handler.
                Image(
                    painter = painterResource(id = R.drawable.ic_bc_download),
                    contentDescription = stringResource(id = com.ralbenex.commont.R.string.describe_save),
                    modifier = Modifier
                        .size(46.dp)
                        .pointerInput(Unit, tapGestureHandler),
                )
                TextIconButton(
                    iconRes = R.drawable.ic_bc_precise,
                    label = stringResource(id = R.string.bc_precise),
                    modifier = Modifier
                        .flex(PreciseGrowAction)
                        .wrapContentSize(),
                    onClick = onPreciseClick,
                )
                TextIconButton(
                    iconRes = R.drawable.ic_bc_share,
                    label = stringResource(id = com.ralbenex.commont.R.string.v_dialog_share_app),
                    modifier = Modifier
                        .flex(ShareGrowAction)
                        .wrapContentSize(),
                    onClick = onShareClick,
                )
            }
        }
    }
}

/**
 * Previews the screen on a landscape Pixel 5 with the pt-rBR locale. isLandscape is read from the
 * preview configuration so it follows the device spec, and both bitmaps are null.
 */
@Preview(
    device = "spec:parent=pixel_5,orientation=landscape",
    locale = "pt-rBR",
)
@Composable
fun PhotoResultScreenPreview() {

    PhotoResultScreen(
        bitmap = null,
        compareBitmap = null,
        isCompare = false,
        onBackPressed = {},
        isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE,
        onLayoutToggled = {},
        onBackClick = {},
        onSettingsClick = {},
        onRepeatClick = {},
        onPreciseClick = {},
        onShareClick = {},
    )
}
