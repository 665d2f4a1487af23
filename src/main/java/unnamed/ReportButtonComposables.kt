/*
 * Supplies the inner content of a report button inside an AnimatedVisibility scope: a localized
 * report label with 4dp of start padding.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telsatec.aicore.R

object ReportButtonComposables {
    @Composable
    fun AnimatedVisibilityScope.reportButtonContent() {
            Text(
                text = stringResource(R.string.ai_core_report),
                modifier = Modifier.padding(start = 4.dp),
            )
        }

    /**
     * Stores that content as a composable lambda with the same receiver, so it can be passed where
     * such a content slot is expected.
     */
    val reportButtonLambda: @Composable AnimatedVisibilityScope.() -> Unit = { reportButtonContent() }
}
