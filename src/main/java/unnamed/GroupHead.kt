/*
 * Draws a section heading: a thin vertical bar with a blue-to-violet gradient, then a title above
 * a smaller, fainter subtitle. The row takes its intrinsic minimum height, so the bar stretches to
 * exactly the height of the two text lines.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GroupHead(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
) {
    // IntrinsicSize.Min bounds the row to its children's natural height; without it the spacer's
    // fillMaxHeight would fill whatever height the parent allows.
    Row (
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // The gradient runs top to bottom over the bar's own height, so it spans both lines of
        // text.
        Spacer(
            Modifier.width(5.dp).fillMaxHeight().background(
                Brush.verticalGradient(
                    listOf(Color(0xFF3EB2FF), Color(0xFF442CFF)),
                ),
                shape = RoundedCornerShape(8.dp),
            )
        )

        Column(
            modifier = Modifier.padding(start = 5.dp, end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color(0xFF0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            // The subtitle uses the title's colour at 0x99 alpha, about 60% opacity.
            Text(
                text = subtitle,
                color = Color(0x990F172A),
                fontSize = 12.sp,
            )
        }

    }

}
