/*
 * Hosts the user center as one Compose screen whose pages are routes held by a
 * VirtualFragmentManager rooted at UserCenterMainRoute. onCreate builds the manager and registers
 * every route with its content and list or detail pane metadata. It then sends system back presses
 * to the manager's back stack and shows the manager through VirtualFragmentDisplay. Saved state is
 * passed to and from the manager. The set of registered routes depends on AppFeatures flags.
 */
package com.ralbenex.account

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.account.activity.LoginRegisterFragment
import com.ralbenex.account.cloud.CloudStorageFragment
import com.ralbenex.account.virtualfragment.AIICPFilingRoute
import com.ralbenex.account.virtualfragment.AboutUsRoute
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.BindPhoneRoute
import com.ralbenex.account.virtualfragment.BuyRecordRoute
import com.ralbenex.account.virtualfragment.CloudStorageRoute
import com.ralbenex.account.virtualfragment.CustomerServiceRoute
import com.ralbenex.account.virtualfragment.EditPasswordRoute
import com.ralbenex.account.virtualfragment.FeedbackRoute
import com.ralbenex.account.virtualfragment.ForgetPasswordRoute
import com.ralbenex.account.virtualfragment.ForgetPhoneRoute
import com.ralbenex.account.virtualfragment.LoginRegisterRoute
import com.ralbenex.account.virtualfragment.PermissionManagementRoute
import com.ralbenex.account.virtualfragment.PhoneLoginRoute
import com.ralbenex.account.virtualfragment.PurchaseAgreementRoute
import com.ralbenex.account.virtualfragment.ResetPhoneRoute
import com.ralbenex.account.virtualfragment.UserCenterMainRoute
import com.ralbenex.account.virtualfragment.UserInfoRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.XiaoMiLoginRoute
import com.ralbenex.commont.base.activity.BaseComposeActivity
import unnamed.AppFeatures
import unnamed.AgreementFragment
import unnamed.AppModuleInitializer
import unnamed.PermissionManagementFragment
import unnamed.ResetPhoneFragment
import unnamed.VirtualFragmentDisplay

class UserCenterActivity : BaseComposeActivity() {

    /**
     * Assigned only in onCreate, after super.onCreate; the save and restore overrides check
     * isInitialized so they never touch it unassigned.
     */
    private lateinit var virtualFragmentManager: VirtualFragmentManager

    /**
     * Returns null because the content is supplied by setContent in onCreate rather than through
     * an inflated ComposeView.
     */
    override fun createComposeView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): ComposeView? = null

    override fun onInitUI(savedInstanceState: Bundle?) {
        // nothing to prepare
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside the register lambda, `this` is the RegisterScope receiver, which is why it can be
        // handed to registerVirtualFragments; routes are registered before setContent first shows
        // the display.
        virtualFragmentManager = VirtualFragmentManager(
            this,
            UserCenterMainRoute(),
        ).also { manager ->
            manager.register { registerVirtualFragments(this) }
        }

        // The callback is created enabled and is never disabled here, so the dispatcher's fallback
        // does not handle back presses while it is registered. Each press goes to popBackStack
        // instead.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                virtualFragmentManager.popBackStack()
            }
        })

        // The display fills the screen on a white background and reads the same manager instance
        // that handles back presses and saved state.
        setContent {
            VirtualFragmentDisplay(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                manager = virtualFragmentManager,
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::virtualFragmentManager.isInitialized) {
            virtualFragmentManager.saveState(outState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (::virtualFragmentManager.isInitialized) {
            virtualFragmentManager.restoreState(savedInstanceState)
        }
    }

    override fun getPageTitle(): String = "用户中心"

    /**
     * The list pane and the shared detail metadata both use sceneKey "main". This lets
     * ListDetailSceneStrategy pair the main page with whichever detail route is on top when there
     * is room for two panes.
     */
    private fun registerVirtualFragments(scope: VirtualFragmentManager.RegisterScope) {
        with(scope) {
            // 主页面作为列表区
            val listPaneMetadata = ListDetailSceneStrategy.listPane(
                sceneKey = "main",
                detailPlaceholder = { UserCenterDetailPlaceholder() },
            )
            // 在双栏模式下，详情页面使用 detailPane
            val detailPaneMetadata = ListDetailSceneStrategy.detailPane(
                sceneKey = "main",
            )

            // Only this route gets list-pane metadata; every other route here is a detail pane.
            fragment<UserCenterMainRoute>(
                metadataProvider = listPaneMetadata,
                content = UserCenterFragmentFactory,
            )

            // Content is given either as a constructor reference or as a factory object; both are
            // passed through the same content parameter.
            fragment<AgreementRoute>(metadataProvider = detailPaneMetadata, content = ::AgreementFragment)
            fragment<CustomerServiceRoute>(metadataProvider = detailPaneMetadata, content = CustomerServiceScreenFactory)
            fragment<FeedbackRoute>(metadataProvider = detailPaneMetadata, content = FeedbackFragmentFactory)
            fragment<LoginRegisterRoute>(metadataProvider = detailPaneMetadata, content = ::LoginRegisterFragment)
            fragment<CloudStorageRoute>(metadataProvider = detailPaneMetadata, content = ::CloudStorageFragment)
            fragment<PermissionManagementRoute>(metadataProvider = detailPaneMetadata, content = ::PermissionManagementFragment)
            fragment<PurchaseAgreementRoute>(metadataProvider = detailPaneMetadata, content = PurchaseAgreementFragmentFactory)
            fragment<AIICPFilingRoute>(metadataProvider = detailPaneMetadata, content = AIICPFilingFragmentFactory)
            fragment<AboutUsRoute>(metadataProvider = detailPaneMetadata, content = AboutUsFragmentFactory)
            fragment<PhoneLoginRoute>(metadataProvider = detailPaneMetadata, content = PhoneLoginFragmentFactory)

            fragment<UserInfoRoute>(metadataProvider = detailPaneMetadata, content = UserInfoFragmentFactory)
            fragment<ResetPhoneRoute>(metadataProvider = detailPaneMetadata, content = ResetPhoneFragmentFactory)
            fragment<EditPasswordRoute>(metadataProvider = detailPaneMetadata, content = EditPasswordFragmentFactory)
            fragment<ForgetPasswordRoute>(metadataProvider = detailPaneMetadata, content = ForgetPasswordFragmentFactory)
            fragment<ForgetPhoneRoute>(
                metadataProvider = detailPaneMetadata,
                content = ForgetPhoneFragmentFactory,
            )
            // BindPhoneRoute reuses ResetPhoneFragment, so binding and resetting a phone show the
            // same screen type.
            fragment<BindPhoneRoute>(metadataProvider = detailPaneMetadata, content = ::ResetPhoneFragment)

            // BuyRecordRoute is registered only outside the overseas build; overseas users cannot
            // navigate to it.
            if (!AppFeatures.isOverseas()) {
                fragment<BuyRecordRoute>(metadataProvider = detailPaneMetadata, content = BuyRecordScreenFactory)
            }

            // When the login flow is enabled, XiaoMiLoginRoute is registered and the function
            // returns, so the overseas entries below are skipped. For example, with isOverseas
            // true and the login flow enabled, BuyRecordRoute is skipped, XiaoMiLoginRoute is
            // added and accountHelper is never asked for entries.
            if (AppFeatures.isLoginFlowEnabled()) {
                fragment<XiaoMiLoginRoute>(
                    metadataProvider = detailPaneMetadata,
                    content = XiaoMiLoginFragmentFactory,
                )
                return
            }

            if (AppFeatures.isOverseas()) {
                // The safe call means a null accountHelper adds nothing. Otherwise it receives the
                // same scope and the shared detail metadata, so its routes are registered as
                // detail panes.
                AppModuleInitializer.accountHelper?.registerEntries(scope, detailPaneMetadata)
            }
        }
    }
}
