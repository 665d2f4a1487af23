/*
 * Provides two full-screen placeholder states for sticker search: one for an empty result and one
 * for a failed load. Both centre an image 100 dp tall above a 13 sp hint in a translucent dark
 * colour, so the two states look alike. Only the error state takes input, and it hands each tap
 * back through onRetry.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.stickers.R

/**
 * Takes no parameters and reports nothing back; the caller decides when to show it.
 */
@Composable
fun EmptyLayout() {
    // fillMaxSize with centred arrangement and alignment puts the group in the middle of whatever
    // space the caller gives.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the height is fixed; the width is left to the image.
        Image(
            painter = painterResource(R.drawable.ic_sticker_search_empty),
            contentDescription = "no data",
            modifier = Modifier.height(100.dp)
        )
        // The 4 dp top padding is the only gap between the image and the hint.
        Text(
            text = stringResource(R.string.sticker_search_empty_hint),
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0x800F172A),
            fontSize = 13.sp
        )
    }
}

/**
 * onRetry is passed straight to the button, so it runs once for each tap.
 */
@Composable
fun ErrorLayout(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_sticker_search_network_error),
            contentDescription = "no data",
            modifier = Modifier.height(100.dp)
        )
        // The message comes from the common module's resources, unlike the sticker strings around
        // it.
        Text(
            text = stringResource(com.ralbenex.commont.R.string.network_fail_retry),
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0x800F172A),
            fontSize = 13.sp
        )
        // A pill-shaped button in the app's primary colour with white text, placed 14 dp below the
        // message; its 40 dp horizontal padding sets its width around the label.
        TextButton(
            onClick = onRetry,
            modifier = Modifier.padding(top = 14.dp),
            shape = CircleShape,
            colors = ButtonDefaults.textButtonColors(
                containerColor = TelsaTecColors.primaryColor,
                contentColor = Color.White
            ),
            contentPadding = PaddingValues(horizontal = 40.dp, vertical = 8.dp),
            content = { Text(text = stringResource(R.string.sticker_search_retry), fontSize = 14.sp) }
        )
    }
}
