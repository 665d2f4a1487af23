package unnamed

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer

/** The album's theme, as [AlbumThemeSupport.AlbumTheme] gives it: no press indication, left-to-right layout. */
@Suppress("UNCHECKED_CAST")
@Composable
fun AlbumTheme(activity: ComponentActivity, content: @Composable () -> Unit) {
    JavaComposables.albumTheme(activity, content as (Composer, Int) -> Unit, currentComposer, 0)
}
