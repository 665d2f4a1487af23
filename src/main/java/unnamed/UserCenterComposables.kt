/*
 * Holds a pane-content lambda for a three-pane adaptive scaffold that fills the pane and shows the
 * app-name drawable through Coil's AsyncImage, scaled to 72% of the pane width.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil3.compose.AsyncImage
import com.ralbenex.usercenter.R

object UserCenterComposables {

    val scaffoldContent: (@Composable ThreePaneScaffoldScope.() -> Unit) = @Composable {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // align(Center) overrides the Box's TopStart default for this child, so the image sits
            // in the middle; a null contentDescription marks it as decorative for accessibility
            // services.
            AsyncImage(
                model = R.drawable.ic_app_name,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(fraction = 0.72F)
                    .align(alignment = Alignment.Center)
            )
        }
    }
}
