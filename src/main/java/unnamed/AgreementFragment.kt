package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.ralbenex.account.virtualfragment.AgreementRoute

/**
 * The login screen's agreement page: shows AgreementContent for the route, and its back button
 * pops this route.
 */
class AgreementFragment : VirtualFragmentContent<AgreementRoute>() {

    private val content = AgreementContent(onBack = { pop() })

    @Composable
    override fun render(paddingValues: PaddingValues, route: AgreementRoute) {
        content.render(paddingValues, route)
    }
}
