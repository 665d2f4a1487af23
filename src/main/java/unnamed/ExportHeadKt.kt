/*
 * Draws a 44dp-high header bar that fills the given width, with a circular back button at its left
 * and a centred title. The button only reports taps through onBack, and the preview renders it
 * inside 10dp of padding with an empty callback.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R

@Composable
fun ExportHead(modifier: Modifier = Modifier, onBack: () -> Unit)
{
    // Both children set their own align, so the Box's TopStart contentAlignment does not position
    // either of them.
    Box(modifier = modifier
        .fillMaxWidth()
        .height(44.dp), contentAlignment = Alignment.TopStart)
    {
        // Modifier order sets the layers. The 10dp start padding comes before clickable, so it is
        // not tappable. The 40dp box is the touch area. Two 5dp insets give solidBorder a 30dp
        // region and leave the painter 20dp (40 − 2·5 − 2·5).
        Image(
            modifier = Modifier
                .padding(start = 10.dp)
                .size(40.dp)
                .align(Alignment.CenterStart)
                .clickable(onClick = onBack)
                .padding(5.dp)
                .solidBorder(3.dp, 0.dp, 3.dp, Color(0x0F000000), Color(0xB3FFFFFF), CircleShape)
                .padding(5.dp)
            , painter = painterResource(R.drawable.icon_black_back), contentDescription = null)

        // The title is centred on the full width of the bar, not on the space beside the button.
        Text(
            modifier = Modifier
                .align(Alignment.Center)
            , text = stringResource(com.ralbenex.exporter.R.string.save_title), color = TelsaTecColors.instance.textColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Preview(showBackground = true)
@Composable
fun ExportHeadPreview()
{
    ExportHead(modifier = Modifier.padding(10.dp), onBack = { })
}
