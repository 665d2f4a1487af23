/*
 * Holds two shared composable lambdas, a full-width divider and a back image. They are kept as
 * object properties so callers can pass the same instances as slot content.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.ralbenex.aiartist.R

/**
 * 独立单例
 *
 */
internal object ArtistGallerySingletons {
    /**
     * The ARGB color draws a translucent black background across the full width behind the
     * divider.
     */
    val divider: @Composable () -> Unit = {
        HorizontalDivider(
            Modifier
                .fillMaxWidth()
                .background(color = Color(0x24000000))
        )
    }
    /**
     * Shows the drawable resource as a plain image with no click handling of its own.
     */
    val backIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.icon_black_back),
            contentDescription = ""
        )
    }
}
