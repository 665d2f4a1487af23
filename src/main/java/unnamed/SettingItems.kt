/*
 * Compose rows for a grouped settings list. SettingGroupHeader prints a section title, and
 * SettingChildItem draws one clickable white row with an icon, a label, an optional value text and
 * a tinted arrow. The caller passes isFirst and isLast so that consecutive items join into one
 * card: only the ends get rounded corners, and every row but the last draws a divider beneath it.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.usercenter.R

@Composable
fun SettingChildItem(bean: SettingChildBean, isFirst: Boolean, isLast: Boolean, onClick: () -> Unit) {
    // Example: a group of one is both first and last, so all four corners are 8dp. In a group of
    // three, the top row rounds only its top, the bottom row only its bottom, and the middle row
    // is square. The shape is keyed on both flags, so it is rebuilt only when the row's position
    // changes.
    val shape = remember(isFirst, isLast) {

        if (isFirst && isLast) {
            RoundedCornerShape(8.dp)
        } else if (isFirst) {
            RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
        } else if (isLast) {
            RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
        } else {
            RectangleShape
        }
    }
    // Middle rows skip the clip, since their shape is a plain rectangle.
    val modifier = if (isFirst || isLast) {
        Modifier.clip(shape = shape)
    } else {
        Modifier
    }
    // The white background comes after the clip in the modifier chain, so its fill takes the
    // rounded shape.
    Column(modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .then(modifier)
        .background(color = Color.White)
        ,
        Arrangement.Top,
        Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(45.dp)
                .padding(horizontal = 14.dp, vertical = 12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            AsyncImage(
                model = bean.iconRes,
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            // weight(1f) takes all the leftover width, which pushes the value text and the arrow
            // to the end of the row.
            Text(
                text = stringResource(bean.textRes),
                modifier = Modifier
                    .padding(start = 14.dp)
                    .weight(1.0f),
                color = Color(0xFF717171),
                fontSize = 13.sp

            )

            // Copied to a local so the null check smart-casts. Its value is read during
            // composition.
            val stateHolder = bean.rightTextStateHolder
            if (stateHolder != null) {

                Text(
                    text = stateHolder.value,
                    modifier = Modifier
                        .padding(end = 8.dp),
                    color = Color(0xFF717171),
                    fontSize = 13.sp

                )
            }

            AsyncImage(
                model = R.drawable.ic_right_arrow,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = remember {
                    ColorFilter.tint(
                        color = Color(0xFFD3D0D4),
                    )
                }
            )
        }

        // The 52dp start inset equals the 14dp row padding plus the 24dp icon plus the label's
        // 14dp padding, so the line starts under the label text. The last row omits the divider so
        // the card ends without a line.
        if (!isLast) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 52.dp, end = 20.dp),
                color = Color(0x1A000000)
            )
        }
    }
}

/**
 * A plain full-width title with 16dp above and 8dp below, which separates it from the previous
 * group and from its own first row.
 */
@Composable
fun SettingGroupHeader(@StringRes titleRes: Int) {
    Text(
        text = stringResource(titleRes),
        modifier = Modifier
            .padding(top = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),

        color = Color(0xFF333333),
        fontSize = 13.sp
    )
}
