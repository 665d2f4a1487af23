/*
 * Shows a fixed-width, tappable column with a reset icon above a centred label of up to two lines,
 * both tinted dark grey. Callers can adjust the width, start padding, icon size and text size.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.body.R

@Composable
fun SkinResetButton(
    modifier: Modifier = Modifier,
    startPadding: Dp = 15.dp,
    width: Dp = 68.dp,
    iconSize: Dp = 24.dp,
    textSize: TextUnit = 12.sp,
    onClick: () -> Unit
)
{
    // Width is applied before the start padding, so the padding eats into it. With the defaults
    // the content is 53dp wide (68 − 15). Clickable comes after that padding, so the 15dp strip
    // does not respond to taps. The 8dp top and bottom padding sits inside the tappable area.
    Column(
        modifier = modifier
            .width(width)
            .padding(start = startPadding)
            .clickable { onClick() }
            .padding(top = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        Icon(
            painter = painterResource(id = R.drawable.beautify_reset_function),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = Color(0xFF333333)
        )

        // The gap scales with the icon. The default 24dp icon gives a 6dp gap.
        Spacer(modifier = Modifier.height(iconSize * 0.25f))

        // The label wraps and centres within the padded content width.
        Text(
            text = stringResource(id = R.string.beautify_reset_function),
            color = Color(0xFF333333),
            fontSize = textSize,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
