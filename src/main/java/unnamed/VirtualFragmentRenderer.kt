/*
 * Draws one kind of virtual-fragment route as composable content within the given padding.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute

interface VirtualFragmentRenderer<T : VirtualFragmentRoute> {
    @Composable
    fun render(padding: PaddingValues, route: T)
}
