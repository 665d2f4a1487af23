/*
 * Builds one composable lambda that draws the sticker delete drawable at 20 dp, so every caller
 * reuses the same lambda.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.stickers.R

/** The search history's delete icon, a shared composable lambda. */
object DeleteIconComposables {
    /**
     * Gives Java callers a static field for the singleton; it holds the object itself.
     */
    @JvmField
    val instance: DeleteIconComposables = this

    val deleteIconLambda: @Composable () -> Unit = {
        Image(painterResource(R.drawable.ic_sticker_delete), "delete", Modifier.size(20.dp))
    }
}
