package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.ralbenex.newphotofix.ui.controller.adjust.LocalizedAdjustmentState

/** A local-adjustment panel state of its own (no controller behind it), kept for as long as the caller stays composed. */
@Composable
fun rememberLocalizedAdjustmentState(): LocalizedAdjustmentState {
    val context = LocalContext.current
    return remember(context) { LocalizedAdjustmentState(context) }
}
