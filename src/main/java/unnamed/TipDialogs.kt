/*
 * Compose UI for a tip dialog card, plus a preview of one sample. The card is a white rounded
 * column stacking an illustration, a row of two small icons, a centered tip message and an OK
 * button. The caller supplies the image, the string resource and the click handler, and this code
 * draws no dialog window of its own.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.album.R

/**
 * onClick is wired only to the button, so the image, icons and text do not react to taps.
 */
@Composable
fun TipDialogContent(
    @DrawableRes
    bgRes: Int,
    @StringRes
    tipRes: Int,
    onClick: () -> Unit,
) {
    // The card takes 95% of the parent's width, so the surrounding container decides its real
    // size.
    Column(
        Modifier
            .fillMaxWidth(0.95f)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(start = 20.dp, end = 20.dp, top = 56.dp, bottom = 26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(bgRes),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth()
        )
        // SpaceAround splits the free width evenly around the two 24dp icons. On a 300dp row,
        // 252dp is free, so each icon gets 126dp, or 63dp on each side.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_album_fork),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Image(
                painter = painterResource(R.mipmap.ic_album_tick),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        // The 0xCC alpha gives the dark text about 80% opacity.
        Text(
            text = stringResource(tipRes),
            modifier = Modifier.padding(top = 40.dp),
            color = Color(0xCC0F172A),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        // The button spans 65% of the column's content width and drops the default elevation so it
        // sits flat on the card.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth(0.65f)
                .padding(top = 46.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF3D73FF),
                contentColor = Color.White
            ),
            elevation = null,
        ) {
            // The label comes from the platform's OK string, so it follows the device locale.
            Text(text = stringResource(android.R.string.ok))
        }
    }
}

/**
 * The zh locale makes the preview show the zh version of the tip string, and the empty lambda does
 * nothing when tapped.
 */
@Preview(locale = "zh")
@Composable
fun TipDialogPreview() {
    Box(contentAlignment = Alignment.Center) {
        TipDialogContent(
            R.mipmap.ic_album_guide_ai_hair,
            R.string.album_tip_ai_hair,
            {})
    }
}
