/*
 * Builds a 44dp header row with a back icon at the start and a group of actions pushed to the end:
 * a report button, a press-and-hold compare image, a next label and a save icon. AiExtensionHead
 * owns the layout and passes its callbacks down to three helpers, each of which applies
 * shadowModifier, then padding and a fixed size. The visible flag is split between two of those
 * actions: ReportTextButton receives its inverse, and the compare image is shown only while it is
 * true.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

@Composable
fun AiExtensionHead(
    modifier: Modifier,
    endPadding: Dp = 20.dp,
    onBack: () -> Unit,
    visible:Boolean,
    flag:Boolean,
    onToggle: (Boolean) -> Unit,
    onNext: () -> Unit,
    onSave: () -> Unit
) {
    Row(
        modifier = modifier.height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            ShadowClickImage(
                imageRes = R.drawable.icon_black_back,
                onClick = onBack)
        }
        // Weight 1f gives this row all the width left over after the back icon, so End arrangement
        // places the actions against the right edge.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            ReportTextButton(
                modifier = Modifier.padding(end = endPadding),visible=!visible
            )
            AnimatedVisibility(visible=visible){
                // While AnimatedVisibility plays its exit animation, this content is still
                // composed with visible false. That picks the unselected icon and passes enabled
                // false, so the fading image is not drawn and ignores touches.
                val imageRes = if (visible) R.drawable.ic_photo_compared_selected else R.drawable.ic_photo_compared_unselected
                ShadowTouchImage(
                    modifier = Modifier.padding(end = endPadding),
                    imageRes = imageRes,
                    enabled = visible,
                    onPress = { onToggle(true) },
                    onRelease = { onToggle(false) }
                )
            }
            ShadowClickText(
                modifier = Modifier.padding(end = endPadding),
                textRes = com.ralbenex.album.R.string.album_next,
                onClick = onNext)
            ShadowClickImage(
                imageRes = com.ralbenex.commont.R.drawable.ic_photo_save,
                onClick = onSave)
        }
    }
}

@Composable
fun ShadowClickImage(
    modifier: Modifier = Modifier,
    @DrawableRes imageRes: Int,
    onClick: () -> Unit
) {
    Image(
        painter = painterResource(imageRes),
        contentDescription = null,
        modifier = modifier
            .clickable(onClick = onClick)
            .shadowModifier()
            .padding(5.dp)
            .size(20.dp)
    )
}

@Composable
fun ShadowClickText(
    modifier: Modifier = Modifier,
    @StringRes textRes: Int,
    onClick: () -> Unit
) {
    val text = stringResource(textRes)
    Text(
        text = text,
        modifier = modifier
            .clickable(onClick = onClick)
            .shadowModifier(RoundedCornerShape(15.dp))
            .height(30.dp)
            .wrapContentHeight()
            .padding(vertical = 0.dp, horizontal = 14.dp),
        color = Color(0xCC0F172A),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
    )
}

@Composable
fun ShadowTouchImage(
    modifier: Modifier = Modifier,
    @DrawableRes imageRes: Int,
    enabled: Boolean,
    onPress: () -> Unit,
    onRelease: () -> Unit
) {
    // The pointerInput block restarts only when enabled changes. rememberUpdatedState lets that
    // long-lived gesture coroutine call the newest callbacks without being restarted.
    val currentOnPress by rememberUpdatedState(onPress)
    val currentOnRelease by rememberUpdatedState(onRelease)
    Image(
        painter = painterResource(imageRes),
        contentDescription = null,
        modifier = modifier
            .then(
                Modifier
                    .pointerInput(enabled) {
                        // Since the block is keyed on enabled, going from disabled to enabled
                        // relaunches it and starts gesture detection. While disabled, the block
                        // simply returns and no taps are handled.
                        if (!enabled) return@pointerInput
                        detectTapGestures(
                            onPress = {
                                currentOnPress()
                                tryAwaitRelease()
                                currentOnRelease()
                            }
                        )
                    }
            )
            // The image is only drawn while enabled
            .drawWithContent {
                if (enabled) drawContent()
            }
            .shadowModifier()
            .padding(5.dp)
            .size(20.dp)
    )
}
