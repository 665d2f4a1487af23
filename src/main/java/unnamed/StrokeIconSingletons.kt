/*
 * Provides one shared composable lambda that fills its parent and centers the empty-filter
 * drawable, with no content description.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.ralbenex.commont.R

/**
 * Holds the shared composable that shows the empty-filter icon centered in its bounds.
 */
object StrokeIconSingletons {
    /**
     * Built once with the object, so every caller reuses this same lambda instance.
     */
    val iconLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(id = R.drawable.ic_filter_empty_black),
                null
            )
        }
    }
}
