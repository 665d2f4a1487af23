/*
 * Draws a drawable resource as a clickable circular image, framed by a translucent circular border
 * from solidBorder.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CircleShadowButton(
    modifier: Modifier = Modifier,
    size: Dp = 15.dp,
    padding: Dp = 5.dp,
    @DrawableRes icon: Int,
    onClick: () -> Unit
) {
    // Modifier order matters: the click area and border span the whole size*2 box, and padding
    // only insets the icon, so the defaults give a 30dp box with a 20dp icon.
    Image(
        modifier = modifier
            .size(size * 2)
            .clickable(onClick = onClick)
            .withShadow()
            .padding(padding),
        painter = painterResource(id = icon),
        contentDescription = null
    )
}

/**
 * Applied before padding in CircleShadowButton, so it sees the full-size box.
 */
fun Modifier.withShadow(): Modifier = this.solidBorder(
    6.dp, 0.dp, 6.dp, Color(0x0F000000), Color(0xB3FFFFFF), CircleShape
)
