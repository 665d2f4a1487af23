/*
 * Draws a full-width, 50dp-high pill-shaped pay button whose label sits centered and whose arrow
 * icon at the end slides side to side forever. The first overload builds the button and its
 * animation, and the second accepts a plain String and wraps it before delegating to the first.
 * The arrow's motion comes from an infinite transition whose pixel value is read only when the
 * icon is placed.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.billingcommon.R
import com.ralbenex.billingcommon.retain.pingPongEasing

@Composable
fun PayButton(
    modifier: Modifier,
    text: AnnotatedString,
    onClick: () -> Unit
)
{
    // The caller's modifier comes first, with the 50dp height and full width chained after it. The
    // disabled colors repeat the enabled ones with alpha 0x7F, which is about half opacity.
    Button(
        onClick = onClick,
        modifier = modifier.height(50.dp).fillMaxWidth(),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3D73FF), contentColor = Color.White, disabledContainerColor = Color(0x7F3D73FF), disabledContentColor = Color(0x7FFFFFFF)),
        contentPadding = PaddingValues(horizontal = 20.dp)
    )
    {
        // The full-width Box lets the centered label and the end-aligned arrow share the same row
        // independently.
        Box(modifier = Modifier.fillMaxWidth())
        {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.Center),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )

            // 箭头的动画偏移
            val density = LocalDensity.current
            // The distance is converted to pixels because IntOffset works in pixels; at density
            // 2.0 this gives 10f.
            val maxDistance = with(density) { 5.dp.toPx() }
            val infiniteTransition = rememberInfiniteTransition(label = "arrow offset x")
            // Reverse mode runs from -maxDistance to maxDistance and back, each pass 400ms after a
            // 200ms delay, with pingPongEasing(2, LinearEasing) shaping each pass.
            val arrowOffset = infiniteTransition.animateFloat(
                initialValue = -maxDistance,
                targetValue = maxDistance,
                animationSpec = infiniteRepeatable<Float>(
                    animation = tween(400, 200, easing = pingPongEasing(2, LinearEasing)),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "arrow offset x",
            )

            // The lambda form of offset reads arrowOffset.value during placement, and toInt
            // truncates toward zero, so at density 2.0 the arrow shifts between -10 and 10 pixels.
            Image(
                painter = painterResource(R.mipmap.ic_arrow),
                contentDescription = "Arrow",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(24.dp)
                    .offset { IntOffset(arrowOffset.value.toInt(), 0) }
            )
        }
    }
}

@Composable
fun PayButton(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit
)
{
    // The text becomes an AnnotatedString with no styling, so both overloads render the same
    // button.
    PayButton(
        modifier,
        text = AnnotatedString(text),
        onClick = onClick
    )
}
