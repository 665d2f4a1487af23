/*
 * Switches between a search bar and the main content according to whether search is active,
 * animating each switch and keeping each side's saveable state while it is hidden. Both slots
 * receive the AnimatedContentScope, so they can add their own enter and exit animations.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralbenex.stickers.background.SearchScaffoldState

@Composable
fun searchScaffold(
    modifier: Modifier,
    state: SearchScaffoldState<*>,
    searchBar: @Composable AnimatedContentScope.() -> Unit,
    content: @Composable AnimatedContentScope.() -> Unit
) {
    val stateHolder = rememberSaveableStateHolder()
    // The entering side fades in and grows from 92% scale after a 90ms delay, matching the leaving
    // side's 90ms fade-out so the two do not overlap visually.
    AnimatedContent(
        targetState = state.isSearchActive,
        modifier = modifier,
        transitionSpec = {
            val contentTransform1 = fadeIn(tween(durationMillis = 220, delayMillis = 90))
            val enter = contentTransform1 + scaleIn(
                tween(220, delayMillis = 90),
                initialScale = 0.92f
            )
            val exit = fadeOut(tween(90))
            ContentTransform(enter, exit, 0f, null)
        },
        contentAlignment = Alignment.BottomCenter
    ) {
        // Each branch keeps its own saved state while the other is shown.
        if (it) {
            // The keys "searchBar" and "content" must stay distinct, or both branches would share
            // one saved state.
            stateHolder.SaveableStateProvider("searchBar") {
                searchBar()
            }
        } else {
            stateHolder.SaveableStateProvider("content") {
                content()
            }
        }
    }
}
