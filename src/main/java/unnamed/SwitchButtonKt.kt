/*
 * Draws a mode switch as a column holding an optional tip, an apply/eraser icon pair and a label,
 * all driven by the integer `selected`. The caller owns `selected` and gets new values back
 * through `onCLick`: 1 for apply and 2 for eraser. `SwitchButton` maps `selected` to drawables,
 * label color and the eraser's visibility. `AnimatedSwitchImage` lays out the icons and animates
 * the divider and the eraser icon in and out.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.body.R
import com.ralbenex.commont.widget.compose.PopTextTip

@Composable
fun SwitchButton(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    selected: Int,
    onCLick: (Int) -> Unit,
    shouldTipShow: () -> Boolean,
    tipDone: () -> Unit
) {
    // A tap on the whole column works only while enabled with `selected` at 0, and it asks for
    // mode 1. Once a mode is active, only the individual icons respond.
    val isEditEnabled = enabled && selected == 0
    Column(
        modifier = modifier
            .clickable(enabled = isEditEnabled) {
                onCLick(1)
            }
            .graphicsLayer {
                // The layer alpha halves the opacity of everything in the column, including the
                // tip and the label, while disabled; the content is still drawn.
                alpha = if (enabled) 1.0f else 0.5f
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // `shouldTipShow` is read during composition. Dismissing the tip only calls `tipDone`, so
        // the tip stays until `shouldTipShow` returns false.
        if (shouldTipShow()) {
            PopTextTip(
                text = stringResource(R.string.hair_apply_tip),
                showClose = false,
                onDismiss = tipDone
            )
        }
        // For example, `selected` = 2 gives the plain apply drawable, the enabled eraser drawable,
        // and a visible eraser. `selected` = 0 shows only the plain apply icon.
        AnimatedSwitchImage(
            modifier = Modifier,
            enabled = enabled,
            applyDrawable = if (selected == 1) R.drawable.ic_hair_apply_enabled else R.drawable.ic_hair_apply,
            setEraser = if (selected == 2) R.drawable.ic_hair_eraser_enabled else R.drawable.ic_hair_eraser,
            showEraser = selected != 0,
            // true selects the apply mode (1), false the eraser mode (2)
            onClick = { isApply -> onCLick(if (isApply) 1 else 2) }
        )

        // The color is ARGB: for 0 it is dark with a 0xCC alpha, and for any other value it is an
        // opaque blue.
        Text(
            text = stringResource(R.string.hair_apply),
            modifier = Modifier.padding(top = 3.dp),
            color = Color(if (selected == 0) 0xCC0F172A else 0xFF3D73FF),
            fontSize = 11.sp
        )
    }
}

@Composable
fun AnimatedSwitchImage(
    modifier: Modifier,
    enabled: Boolean,
    @DrawableRes applyDrawable: Int,
    @DrawableRes setEraser: Int,
    showEraser: Boolean,
    onClick: (Boolean) -> Unit,
) {
    // Order is the apply icon, then the divider, then the eraser icon; the last two share
    // `showEraser`, so they appear and disappear together.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The apply icon is always present and reports true. When `selected` is 0 this gives the
        // same result, mode 1, as a tap on the column.
        Image(
            painterResource(id = applyDrawable),
            contentDescription = null,
            modifier = Modifier
                .clickable(enabled) {
                    onClick(true)
                }
                .padding(start = 5.dp, end = 5.dp, bottom = 5.dp)
                .size(24.dp)
        )
        // The divider fades while growing from, or shrinking toward, its horizontal center.
        AnimatedVisibility(
            visible = showEraser,
            enter = fadeIn(initialAlpha = 0f) + expandHorizontally(
                expandFrom = Alignment.CenterHorizontally
            ),
            exit = fadeOut(targetAlpha = 0f) + shrinkHorizontally(
                shrinkTowards = Alignment.CenterHorizontally
            )
        ) {
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(18.dp)
                    .background(Color.White.copy(alpha = 0.6f))
            )
        }

        // The eraser slides in from, and collapses toward, its end edge without fading.
        AnimatedVisibility(
            visible = showEraser,
            enter = expandHorizontally(expandFrom = Alignment.End),
            exit = shrinkHorizontally(shrinkTowards = Alignment.End)
        ) {
            // Reports false, which `SwitchButton` turns into mode 2.
            Image(
                painterResource(id = setEraser),
                contentDescription = null,
                modifier = Modifier
                    .clickable(enabled) {
                        onClick(false)
                    }
                    .padding(start = 5.dp, end = 5.dp, bottom = 5.dp)
                    .size(24.dp)
            )
        }
    }
}
