package unnamed

import androidx.compose.runtime.Composable

/**
 * A piece of Compose UI that draws itself through render.
 */
interface ComposableContent {
    @Composable
    fun render()
}
