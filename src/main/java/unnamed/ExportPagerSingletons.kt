/*
 * Holds a shared composable that renders AdBanner with 10 dp of top padding.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

val pagerComposableSpacer: @Composable () -> Unit = { AdBanner(Modifier.padding(top = 10.dp)) }
