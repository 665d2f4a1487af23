/*
 * Defines three small Compose buttons for a photo result screen. Two of them are 30 dp circular
 * icons whose taps are handled by raw pointer input, and the third is a wider icon-above-label
 * button using the standard clickable modifier. CircularIconButton fires once on each tap, while
 * CompareButton reports press-down and release as a Boolean so callers can show an alternate view
 * only while a finger is held.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.beautycamera.R
import com.ralbenex.commont.R as commontR

/**
 * Draws a tappable icon inside a circle and calls onClick once per completed tap.
 */
@Composable
fun CircularIconButton(
    @DrawableRes iconRes: Int,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The tap detector starts once, so it reads the latest onClick through this state.
    val currentOnClick by rememberUpdatedState(onClick)
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(Color(0xB3FFFFFF))
            .pointerInput(Unit) {
                // Because the pointerInput key is Unit, this detector is not restarted when the
                // caller passes a new lambda.
                detectTapGestures {
                    currentOnClick.invoke()
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The cross icon gets 8 dp padding on every side, so it is drawn in a 14 dp area (30 minus
        // 16), whereas other icons get 5 dp and fill 20 dp.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            modifier = Modifier
                .padding(if (iconRes == R.drawable.ic_bc_cross) 8.dp else 5.dp)
        )
    }
}

/**
 * Reports true while the button is held down and false once it is let go.
 */
@Composable
fun CompareButton(
    modifier: Modifier = Modifier,
    onPressedChange: (Boolean) -> Unit,
) {
    val currentOnPressedChange by rememberUpdatedState(onPressedChange)
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(Color(0xB3FFFFFF))
            .pointerInput(Unit) {
                // Only onPress is given, so taps trigger nothing beyond the press and release
                // callbacks.
                detectTapGestures(
                    onPress = {
                        currentOnPressedChange(true)
                        try {
                            // Wait for the press to be released or cancelled
                            tryAwaitRelease()
                        } finally {
                            // This is in finally so false is still sent if the gesture is
                            // cancelled or the coroutine ends mid-press, which keeps the caller
                            // from being left in the pressed state.
                            currentOnPressedChange(false)
                        }
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_bc_compare_two),
            contentDescription = "Compare",
            modifier = Modifier.padding(5.dp)
        )
    }
}


/**
 * Lays out an icon above a small label, with the whole column acting as one click target.
 */
@Composable
fun TextIconButton(
    @DrawableRes iconRes: Int,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The clickable modifier picks up a new onClick on recomposition, so no rememberUpdatedState
    // is needed here.
    Column(
        modifier = modifier
            .widthIn(min = 60.dp)
            .padding(horizontal = 5.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        // The icon has no content description because the label text below names the action. The 7
        // dp top padding falls inside the 32 dp size, leaving a 25 dp tall drawing area.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(top = 7.dp)
        )
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            modifier = Modifier.padding(bottom = 12.dp),
            text = label,
            color = colorResource(id = commontR.color.white_alpha_54),
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}
