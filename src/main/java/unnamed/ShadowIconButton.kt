/*
 * Draws a clickable icon button, and a top bar that places it at the left, an optional centered
 * title in the middle and a balancing spacer at the right.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R

@Composable
internal fun ShadowIconButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = R.drawable.icon_black_back,
    onClick: () -> Unit
) {
    // The whole 40dp box is clickable. withShadow applies inside the first 5dp inset, and the
    // image gets the 20dp left after the second inset; null means no content description.
    AsyncImage(
        icon,
        null,
        modifier = modifier
            .size(40.dp)
            .clickable {
                onClick()
            }.padding(5.dp)
            .withShadow()
            .padding(5.dp)
    )
}

@Composable
internal fun TitleTopBar(
    modifier: Modifier = Modifier,
    @StringRes title: Int = 0,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Its 10dp start padding plus 40dp size is mirrored by the 50dp trailing spacer, so
        // SpaceBetween leaves the title centered in the row.
        ShadowIconButton(
            modifier = Modifier.padding(start = 10.dp),
            onClick = onClick
        )

        // 0 means no title
        if (title != 0) {
            Text(
                text = stringResource(title),
                color = Color.Black,
                fontSize = 16.sp
            )
        } else {
            // Without a title this weighted spacer absorbs the free width, so the row keeps its
            // button, gap and trailing spacer layout.
            Spacer(Modifier.weight(1f))
        }

        Spacer(Modifier.padding(end = 10.dp).width(40.dp))
    }
}
