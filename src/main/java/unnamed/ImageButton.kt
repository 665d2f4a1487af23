/*
 * Draws a drawable resource as a fixed 30dp clickable image, tinted by an optional color filter
 * and passed through solidBorder with a circle shape.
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * 带颜色滤镜的圆按钮
 */
@Composable
fun CircleShowButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    filter: ColorFilter? = null,
    onClick: () -> Unit
) {
    // Modifier order matters: clickable and solidBorder cover the whole 30dp box, while the
    // trailing 5dp padding insets only the painted icon, leaving 30 − 2×5 = 20dp for it.
    Image(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = modifier
            .size(30.dp)
            .clickable(
                onClick = onClick
            )
            .solidBorder(
                6.dp,
                0.dp,
                6.dp,
                Color(0x0F000000),
                Color(0xB3FFFFFF),
                CircleShape
            )
            .padding(5.dp),
        colorFilter = filter
    )
}
