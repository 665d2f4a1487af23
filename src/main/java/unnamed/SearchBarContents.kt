package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ralbenex.stickers.R

/** The fixed parts of the background search bar: what sits above it, the field's hint and the cancel button's label. */
object SearchBarContents {

    /** Nothing above the bar unless the caller puts something there. */
    val defaultContent: @Composable () -> Unit = {}

    /** The hint in the empty search field. */
    val inputTrailingContent: @Composable () -> Unit = {
        Text(text = stringResource(R.string.bg_search_bg), color = Color(0xFF999999), fontSize = 14.sp)
    }

    /** The label of the button that leaves the search. */
    val actionButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(com.ralbenex.commont.R.string.dialog_cancel), fontSize = 14.sp)
    }
}
