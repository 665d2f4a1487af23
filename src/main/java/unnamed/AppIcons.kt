package unnamed

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.telsatec.search.R

/** Icons of the search page. */
object AppIcons {
    /** The icon of the button that clears the recent searches. */
    @Composable
    fun close() {
        Icon(painter = painterResource(R.mipmap.icon_search_delete), contentDescription = null)
    }
}
