package unnamed

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.exporter.R

/**
 * The VIP tag drawn at the top-end corner of an option that needs VIP.
 */
class DefaultOptionValue : ComposableContent {
    @Composable
    override fun render() {
        Image(
            painter = painterResource(R.drawable.icon_save_vip_tag),
            contentDescription = null,
            modifier = Modifier.offsetAndSize(size = 28.dp, height = 16.dp, shadow = false),
        )
    }
}
