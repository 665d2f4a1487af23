/*
 * Draws a full-width, centred text strip on a gold horizontal gradient with rounded corners,
 * calling onClick when tapped.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A strip in the VIP gold telling the user the VIP speed-up now applies; a tap closes it.
 */
@Composable
fun VipBanner(text: String, onClick: () -> Unit) {
    // Modifier order matters: the first padding sits outside both the gradient and the tap area,
    // so that margin is neither gold nor clickable, while the last 10dp padding insets the text
    // inside the gold background.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp, vertical = 10.dp)
            .background(
                Brush.horizontalGradient(listOf(Color(0xFFFFD544), Color(0xFFFFBF00))),
                RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        color = Color(0xFF8B3200),
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}
