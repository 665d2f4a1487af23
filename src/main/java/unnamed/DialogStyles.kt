package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telsatec.facemosaic.R

/** Contents of the face mosaic install dialogs' buttons. */
object DialogStyles {

    /** The close icon, 20 dp, no description. */
    fun closeButtonContent(): @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(20.dp))
    }

    /** The confirm button's "download now" text. */
    fun confirmButtonContent(): @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.fm_download_now), fontSize = 15.sp, textAlign = TextAlign.Center)
    }
}
