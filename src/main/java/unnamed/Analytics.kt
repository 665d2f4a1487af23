package unnamed

import android.util.Log

/**
 * The app's usage events (clicks in the user center, icon changes). No analytics service is
 * linked in this build, so each event is written to the log under the tag "Analytics", with the current source.
 */
object Analytics {
    private const val TAG = "Analytics"

    @JvmStatic
    val instance: Analytics get() = this

    /** Where the current flow started (e.g. a reason text); empty when none. */
    @Volatile
    private var source: String = ""

    @JvmStatic
    fun setSource(source: String) {
        this.source = source
    }

    private fun event(name: String, vararg details: Any?) = LogPrinter.print(Log.INFO, TAG, arrayOf(name, source, *details))

    fun onChangeIcon() = event("change_icon")

    @JvmStatic fun clickFunctionSuggestions() = event("click_function_suggestions")
    @JvmStatic fun clickCustomerService() = event("click_customer_service")
    @JvmStatic fun clickReport() = event("click_report")
    @JvmStatic fun clickRateApp() = event("click_rate_app")
    @JvmStatic fun clickAboutUs() = event("click_about_us")
    @JvmStatic fun clickAiIcpFiling() = event("click_ai_icp_filing")
    @JvmStatic fun clickPrivacyPolicy() = event("click_privacy_policy")
    @JvmStatic fun clickUserAgreement() = event("click_user_agreement")
    @JvmStatic fun clickPermissionManagement() = event("click_permission_management")
    @JvmStatic fun clickPiCollection() = event("click_pi_collection")
    @JvmStatic fun clickThirdSharedInventory() = event("click_third_shared_inventory")
    @JvmStatic fun clickClearCache() = event("click_clear_cache")
    @JvmStatic fun clickAccountCenter() = event("click_account_center")
    @JvmStatic fun clickCloudCenter() = event("click_cloud_center")
    @JvmStatic fun clickLogin() = event("click_login")
    @JvmStatic fun clickOpenVip() = event("click_open_vip")
}
