/*
 * Renders the purchase agreement route by handing it to a lazily built presenter whose agreement
 * and back callbacks drive this screen's navigation.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.ralbenex.account.ui.user.PurchaseAgreementSupportFragment
import com.ralbenex.account.virtualfragment.PurchaseAgreementRoute

class PurchaseAgreementScreen: VirtualFragmentContent<PurchaseAgreementRoute>() {
    companion object {

        fun createFragment(): PurchaseAgreementSupportFragment {
            return PurchaseAgreementSupportFragment()
        }
    }
    /**
     * Built on first access and then reused, so later renders share one presenter and its
     * callbacks.
     */
    val presenter: PurchaseAgreementFragmentContent by lazy {
        createPresenter()
    }

    @Composable
    override fun render(values: PaddingValues, route: PurchaseAgreementRoute) {
        presenter.render(values, route)
    }

    /**
     * Agreement clicks navigate to the route the presenter supplies; back clicks call pop().
     */
    private fun createPresenter(): PurchaseAgreementFragmentContent {
       return PurchaseAgreementFragmentContent(
           onAgreementClick = { route ->
               navigateTo(route)
           },
           onBackClick = {
               pop()
           }
       )
    }
}
