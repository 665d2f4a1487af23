/*
 * Shows a square icon that fades in while item.safeHasCollection() returns true and disappears at
 * once when it turns false. The public composable owns the visibility animation and hands drawing
 * to a private scope extension.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R

@Composable
fun CollectionTag(
    modifier: Modifier,
    item: CollectionListener, h: Dp = 14.dp
) {
    AnimatedVisibility(
        visible = item.safeHasCollection(),
        modifier, enter = fadeIn(),
        exit = fadeOut(
            tween(
                durationMillis = 0,
                delayMillis = 0
            )
        )
    ) {
        CollectionTagContent(h)
    }
}

@Composable
private fun AnimatedVisibilityScope.CollectionTagContent(h: Dp) {
    // Width and height both equal h (14.dp by default), and the null contentDescription leaves the
    // icon unlabeled for accessibility.
    Image(
        modifier = Modifier.size(h), painter = painterResource(
            R.drawable.ic_collection_tag
        ), contentDescription = null
    )
}
