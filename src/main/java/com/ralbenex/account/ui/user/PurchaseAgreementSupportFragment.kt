/*
 * Renders the purchase agreement route inside a white Material 3 Scaffold on a Compose view and
 * turns its two callbacks into navigation. An agreement click opens UserAgreeActivity for the
 * route's type, and back pops this fragment.
 */
package com.ralbenex.account.ui.user

import android.os.Bundle
import androidx.compose.material3.Scaffold
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.PurchaseAgreementRoute
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import unnamed.PurchaseAgreementFragmentContent

class PurchaseAgreementSupportFragment : BaseComposeFragment() {

    /**
     * Built lazily on first access, which happens inside the first composition, so the content and
     * its method references are created once per fragment instance.
     */
    private val router: PurchaseAgreementFragmentContent by lazy(::createRouter)

    override fun initData(savedInstanceState: Bundle?) = Unit

    override fun onContentCreated(composeView: ComposeView) {
        composeView.setContent {
            Scaffold(
                containerColor = Color.White,
            ) { paddingValues ->
                router.render(
                    padding = paddingValues,
                    route = PurchaseAgreementRoute(),
                )
            }
        }
    }

    private fun createRouter(): PurchaseAgreementFragmentContent {
        return PurchaseAgreementFragmentContent(
            onAgreementClick = ::handleAgreementRoute,
            onBackClick = ::handleBack,
        )
    }

    private fun handleAgreementRoute(route: AgreementRoute) {
        // If the fragment has no host activity, the click is ignored.
        val activity = _mActivity ?: return
        UserAgreeActivity.startWithType(activity, route.type)
    }

    private fun handleBack() {
        pop()
    }
}
