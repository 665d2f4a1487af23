/*
 * Creates a search scaffold state for background beans, supplying the current density and a search
 * data factory built from the context and a coroutine scope tied to the composition.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.stickers.background.SearchScaffoldState

@Composable
fun rememberSearchScaffoldState(): SearchScaffoldState<BackgroundBean> {
    val density = LocalDensity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember has no keys, so the state is built once and later density or context changes are
    // not passed in.
    return remember {
        SearchScaffoldState(
            density,
            BackgroundSearchDataFactory(context, coroutineScope)
        )
    }
}
