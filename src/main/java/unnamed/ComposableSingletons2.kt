/*
 * Holds composable lambdas for a centered text-field box, dialog confirm and cancel labels, and a
 * snackbar body. Because they sit in an object, every caller reuses the same lambda instances.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R

object ComposableSingletons2 {
    /**
     * The caller supplies the inner text field as the slot argument, and it is centered in a box
     * that fills the available space.
     */
    val contentBoxLambda: @Composable (@Composable () -> Unit) -> Unit =
        { innerTextField ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                innerTextField()
            }
        }

    /**
     * The RowScope receiver lets this label go into a row-based button slot; it uses the blue
     * accent, while the cancel label uses dark text at 0x99 alpha, about 60%.
     */
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_confirm), color = Color(0xFF3D73FF), fontSize = 15.sp)
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_cancel), color = Color(0x990F172A), fontSize = 15.sp)
    }

    /**
     * Only the message from data.visuals is rendered, on black at 0xB3 alpha (about 70%) with 8dp
     * rounded corners.
     */
    val snackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
        Box(
            modifier = Modifier
                .background(Color(0xB3000000), RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = data.visuals.message,
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}
