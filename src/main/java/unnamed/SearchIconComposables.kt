package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.newphotofix.R

/** The background search's search icon, a shared composable lambda. */
object SearchIconComposables {
    /** Shows the search drawable at a fixed 24 dp size. */
    val searchIconLambda: @Composable () -> Unit = {
        AsyncImage(R.drawable.imagefix_bg_search, null, Modifier.size(24.dp))
    }
}
