/*
 * Builds the user-center screen as a virtual fragment: a Compose list with a user header followed
 * by grouped setting rows. Each row click is routed by its title resource to navigation, a dialog,
 * the market page or the VIP activity. The row list is built lazily once and then kept. Only the
 * clear-cache row's right-side text changes later: it is set from CacheManager's size text on
 * first composition and reset after a clear. Actions that need a signed-in user open a login popup
 * tagged with a pop type, and onResult resumes the matching action when that popup returns
 * RESULT_OK and the user is logged in.
 */
package com.ralbenex.account

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import androidx.activity.compose.LocalActivity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralbenex.account.activity.OpenVipActivity
import com.ralbenex.account.virtualfragment.AIICPFilingRoute
import com.ralbenex.account.virtualfragment.AboutUsRoute
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.BuyRecordRoute
import com.ralbenex.account.virtualfragment.CloudStorageRoute
import com.ralbenex.account.virtualfragment.CustomerServiceRoute
import com.ralbenex.account.virtualfragment.FeedbackRoute
import com.ralbenex.account.virtualfragment.PermissionManagementRoute
import com.ralbenex.account.virtualfragment.PopLoginRoute
import com.ralbenex.account.virtualfragment.PurchaseAgreementRoute
import com.ralbenex.account.virtualfragment.UserCenterMainRoute
import com.ralbenex.account.virtualfragment.UserInfoRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentResult
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.utils.CacheManager

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import unnamed.AccountViewModel
import unnamed.CommonDialog
import unnamed.SettingGroupContent
import unnamed.MarketHelper
import unnamed.StringResolver2
import unnamed.VirtualFragmentContent
import unnamed.SettingChangeIcon
import unnamed.SettingChildBean
import unnamed.SettingGroupBean
import unnamed.SettingItem
import unnamed.VipManager
import unnamed.AppFeatures
import unnamed.Analytics
import unnamed.Logger3
import unnamed.TitleTopBar
import unnamed.userContent

class UserCenterFragment : VirtualFragmentContent<UserCenterMainRoute>() {

    /**
     * Placeholder size text. It is shown on the clear-cache row before the real size loads and is
     * restored after a clear. showClearCacheDialog also treats it as the "nothing to clear"
     * marker.
     */
    private val cacheSize: String = "0.00B"
    /**
     * Cached reference to the clear-cache row, filled by setCacheSize's lookup or by a tap on that
     * row, so later size updates skip searching the groups.
     */
    private var cacheItem: SettingChildBean? = null
    private val cacheManager = AccountViewModel()

    /**
     * Built on first access and reused on every recomposition, so row state such as the cache text
     * survives redraws. The AppFeatures flags are read only at that first build.
     */
    private val settingItems: List<SettingGroupContent> by lazy { buildSettingItems() }

    /**
     * Groups are appended in display order: general, the optional icon switcher, support, about,
     * legal. Each group's click handler is wired through addGroup.
     */
    private fun buildSettingItems(): List<SettingGroupContent> {
        val list = mutableListOf<SettingGroupContent>()

        // 设置-基本设置
        addGroup(
            list, com.ralbenex.usercenter.R.string.setting_general_settings,
            ArrayList<SettingChildBean>().apply {
                add(SettingChildBean(com.ralbenex.usercenter.R.drawable.icon_mine_cloud_center, com.ralbenex.usercenter.R.string.cloud_center))
                // Created with a state holder so setCacheSize can change its right text later.
                // Rows added through addItem without a right value get no holder.
                add(SettingChildBean(com.ralbenex.usercenter.R.drawable.icon_mine_clear_cache, com.ralbenex.usercenter.R.string.setting_clean_cache, mutableStateOf(cacheSize)))
                add(
                    SettingChildBean(com.ralbenex.usercenter.R.drawable.icon_mine_buy_log, com.ralbenex.usercenter.R.string.mine_buy_log),
                )
                add(SettingChildBean(com.ralbenex.usercenter.R.drawable.icon_account_center, com.ralbenex.usercenter.R.string.mine_account_center))
            })

        // 用于判断是否显示
        val isNetModel = AppFeatures.isNetModel()

        // The app-icon switcher sits between the general and support groups and is left out
        // entirely in net mode.
        if (!isNetModel) {
            // 显示应用图标
            list.add(SettingChangeIcon())
        }

        // 设置-客户支持
        addGroup(
            list, com.ralbenex.usercenter.R.string.setting_support,
            ArrayList<SettingChildBean>().apply {
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_suggestion, com.ralbenex.usercenter.R.string.set_function_suggestions)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_feedback, com.ralbenex.usercenter.R.string.setting_customer_service)
                // The report row is added only when the feature flag is on. With the flag off, no
                // SettingChildBean carries setting_report.
                if (AppFeatures.isReportEnabled()) {
                    addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_report, com.ralbenex.usercenter.R.string.setting_report)
                }
            },
        )

        // 设置-关于应用
        addGroup(
            list, com.ralbenex.usercenter.R.string.setting_about_the_app,
            ArrayList<SettingChildBean>().apply {
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_rate_app, com.ralbenex.usercenter.R.string.setting_comment)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_about_us, com.ralbenex.usercenter.R.string.mine_about_us)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_ai_icp_filing, com.ralbenex.usercenter.R.string.mine_ai_icp_filing)
            },
        )

        // 设置-法律
        addGroup(
            list, com.ralbenex.usercenter.R.string.setting_legal,
            ArrayList<SettingChildBean>().apply {
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_privacy_policy, com.ralbenex.usercenter.R.string.setting_privacy_policy)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_terms_of_use, com.ralbenex.usercenter.R.string.setting_user_agreement)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_permission_management, com.ralbenex.usercenter.R.string.setting_permission_management)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_purchase_notice, com.ralbenex.usercenter.R.string.mine_purchase_notes)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_pi_collection, com.ralbenex.usercenter.R.string.setting_pi_collection)
                addItem(this, com.ralbenex.usercenter.R.drawable.icon_mine_third_shared_inventory, com.ralbenex.usercenter.R.string.setting_third_shared_inventory)
            },
        )

        // Returns a read-only copy, so the group order is fixed once the lazy build finishes.
        return list.toList()
    }


    private fun addItem(
        list: MutableList<SettingChildBean>,
        @DrawableRes icon: Int,
        @StringRes title: Int,
        right: String? = null
    ) {
        // A null right text yields a null state holder, so such a row has nothing for setRightText
        // to update.
        list.add(SettingChildBean(icon, title, right?.let { mutableStateOf(it) }))
    }

    private fun addGroup(
        list: MutableList<SettingGroupContent>,
        @StringRes groupTitle: Int,
        items: List<SettingChildBean>
    ) {
        // Every group shares onClickSettingItem, which tells rows apart only by their title
        // resource.
        list.add(SettingGroupBean(groupTitle, items, ::onClickSettingItem))
    }

    override fun onResult(from: VirtualFragmentRoute, result: VirtualFragmentResult) {
        super.onResult(from, result)
        // Log with the current settings, restoring the previous ones unless they changed meanwhile
        val stackOffset = Logger3.settings().getStackOffset()
        val stackDepth = Logger3.settings().getStackDepth()
        if (Logger3.settings().isEnabled()) {
            val oldOffset: Int
            val oldDepth: Int
            synchronized(Logger3.settings()) {
                oldOffset = Logger3.settings().getStackOffset()
                oldDepth = Logger3.settings().getStackDepth()
            }
            Logger3.settings().setStackOffset(stackOffset)
            Logger3.settings().setStackDepth(stackDepth)
            try {
                Logger3.e("UserCenterFragment onFragmentResult from: $from, result: $result")
            } finally {
                synchronized(Logger3.settings()) {
                    // Restores the earlier settings only if nobody changed them during the log
                    // call, so a concurrent change is kept rather than overwritten.
                    if (Logger3.settings().getStackOffset() == stackOffset && Logger3.settings().getStackDepth() == stackDepth) {
                        Logger3.settings().setStackOffset(oldOffset)
                        Logger3.settings().setStackDepth(oldDepth)
                    }
                }
            }
        }

        // Only a successful return from the login popup with a logged-in user resumes an action.
        // Pop type 1 resumes openVip and 2 resumes openCloudStorage; any other type, such as 0
        // from showLoginPopup, just closes the popup.
        if (from is PopLoginRoute && result.code == Activity.RESULT_OK) {
            if (VipManager.getInstance().isLoggedIn()) {
                when (from.popType) {
                    1 -> openVip()

                    2 -> openCloudStorage()
                }

            }
        }


    }

    /**
     * 登录弹框
     */
    private fun createPopLoginRoute(popType: Int): VirtualFragmentRoute {
        return PopLoginRoute.of(popType)
    }

    @Composable
    override fun render(paddingValues: PaddingValues, navKey: UserCenterMainRoute) {
        val scope = rememberCoroutineScope()
        // Keyed on this fragment instance, so the size load runs once per instance while it stays
        // composed, not on every recomposition.
        LaunchedEffect(this) {
            loadCacheSize()
        }

        val context = LocalActivity.current

        DisposableEffect(this) {
            // Without an activity there is nothing to refresh against, so an empty disposer is
            // returned and no listener is registered.
            if (context == null) {
                return@DisposableEffect onDispose { }
            }

            // 添加刷新任务
            val task: (() -> Unit) = {
                if (isCurrentRouteVisible()) {
                    // The refresh runs only while this route is visible, so changes signalled by
                    // the manager while other routes are on top are ignored.
                    scope.launch {
                        cacheManager.refreshStates(context)
                    }
                }
            }

            // Runs once immediately so the states are fresh on entry, then again on each manager
            // change notification.
            task.invoke()
            manager?.addChangeListener(task)

            // Removal uses the same lambda instance that was registered; a newly created lambda
            // would leave the listener attached after dispose.
            onDispose {
                // 删除刷新任务
                manager?.removeChangeListener(task)
            }
        }

        val contentModifier: Modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F9F9))
            .padding(paddingValues = paddingValues)

        Column(
            modifier = contentModifier
        ) {
            TitleTopBar(
                onClick = { pop() }
            )

            LazyColumn(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                contentPadding = PaddingValues(16.dp)
            ) {
                // The stable key keeps the header item's state when the rows below it change.
                item(key = "UserContent") {
                    userContent(
                        modifier = Modifier
                            .fillMaxWidth(),

                        viewModel = cacheManager,
                        onLoginClick = { showLoginPopup() },
                        onVipCardClick = { openVip() },
                        onBackClick = { openUserInfo() }
                    )
                }

                // Each group emits its own items into this LazyColumn scope, so the rows appear in
                // the order the list was built.
                for (it in settingItems) {
                    it.addItemsTo(this)
                }

                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }

    private suspend fun loadCacheSize() {
        val cacheString = CacheManager.getInstance().getCacheSizeText()
        setCacheSize(cacheString)
    }

    private fun setCacheSize(cacheString: String) {
        // Blank input falls back to the placeholder. For example, "  " becomes "0.00B", while "
        // 12.3MB " becomes "12.3MB".
        val validSize = cacheString.trim().ifEmpty { cacheSize }
        // The first call searches all SettingGroupBean rows for the clear-cache title and caches
        // the hit. If no row matches, nothing is cached and the update is skipped.
        val cacheItem1 = cacheItem ?: settingItems.asSequence()
            .filterIsInstance<SettingGroupBean>()
            .flatMap { it.items.asSequence() }
            .firstOrNull { it.textRes == com.ralbenex.usercenter.R.string.setting_clean_cache }
            ?.also { cacheItem = it }
        cacheItem1?.setRightText(validSize)
    }

    private fun onClickSettingItem(item: SettingItem) {

        // Dispatch is by string resource id, so a row with a new title needs its own branch here;
        // unmatched titles fall through to the ignore branch.
        when (item.textRes) {
            com.ralbenex.usercenter.R.string.cloud_center -> {
                // 云中心
                openCloudStorage()
            }

            com.ralbenex.usercenter.R.string.setting_clean_cache -> {
                // 清除缓存
                showClearCacheDialog(item)
            }

            com.ralbenex.usercenter.R.string.mine_buy_log -> {
                // 购买记录
                openBuyRecord()
            }

            com.ralbenex.usercenter.R.string.mine_account_center -> {
                // 账户管理
                openUserInfo()
            }

            com.ralbenex.usercenter.R.string.set_function_suggestions -> {
                // 功能性建议(反馈)
                Analytics.clickFunctionSuggestions()
                navigateTo(FeedbackRoute(false))
            }

            com.ralbenex.usercenter.R.string.setting_customer_service -> {
                // 客户服务
                Analytics.clickCustomerService()
                navigateTo(CustomerServiceRoute())
            }

            com.ralbenex.usercenter.R.string.setting_report -> {
                // 举报
                Analytics.clickReport()
                navigateTo(FeedbackRoute(report = true))
            }

            com.ralbenex.usercenter.R.string.setting_comment -> {
                // 评论

                activity?.let {
                    Analytics.clickRateApp()
                    // Runs only when an activity is attached, so the rate-app click is neither
                    // counted nor opened without one.
                    MarketHelper.openMarketPage(it, it.packageName, true)
                }

            }

            com.ralbenex.usercenter.R.string.mine_about_us -> {
                // 关于我们
                Analytics.clickAboutUs()
                navigateTo(AboutUsRoute())
            }

            com.ralbenex.usercenter.R.string.mine_ai_icp_filing -> {
                // ai icp
                Analytics.clickAiIcpFiling()
                navigateTo(AIICPFilingRoute())
            }

            com.ralbenex.usercenter.R.string.setting_privacy_policy -> {
                // 隐私政策
                Analytics.clickPrivacyPolicy()
                // AgreementRoute takes an index picked per row: user agreement 0, privacy policy
                // 1, personal-info collection 2, third-party sharing 3.
                navigateTo(AgreementRoute(1))
            }

            com.ralbenex.usercenter.R.string.setting_user_agreement -> {
                // 用户协议
                Analytics.clickUserAgreement()
                navigateTo(AgreementRoute(0))
            }

            com.ralbenex.usercenter.R.string.setting_permission_management -> {
                // 权限管理入口
                Analytics.clickPermissionManagement()
                navigateTo(PermissionManagementRoute())
            }

            com.ralbenex.usercenter.R.string.mine_purchase_notes -> {
                // 购买协议
                navigateTo(PurchaseAgreementRoute())
            }

            com.ralbenex.usercenter.R.string.setting_pi_collection -> {
                // 个人信息收集清单
                Analytics.clickPiCollection()
                navigateTo(AgreementRoute(2))
            }

            com.ralbenex.usercenter.R.string.setting_third_shared_inventory -> {
                // 第三方共享清单
                Analytics.clickThirdSharedInventory()
                navigateTo(AgreementRoute(3))
            }

            else -> {
                /* ignore */
            }
        }

    }

    private fun showClearCacheDialog(item: SettingItem) {
        Analytics.clickClearCache()
        // The click is counted before any guard, so taps are logged even when no dialog follows
        // (no AppCompatActivity, or a row that is not a SettingChildBean).
        val activity = activity as? AppCompatActivity ?: return
        if (item !is SettingChildBean) return
        cacheItem = item

        val cacheSize: String = item.rightTextStateHolder?.value ?: cacheSize


        // No dialog when the shown size is empty or still the placeholder. For example, "0.00B"
        // returns here, while "12.3MB" produces a tip containing "12.3MB".
        if (TextUtils.isEmpty(cacheSize) || cacheSize == this.cacheSize) return


        val message = StringResolver2.getString(com.ralbenex.usercenter.R.string.clear_cache_tip, cacheSize)
        DialogBuildFactory(activity).newTextDialogBuilder()
            .setActionTextSimple(message)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setCancelButtonRes(com.ralbenex.commont.R.string.dialog_cancel)
            .build()
            .setCanceledOnTouchOutside2(true)
            .setOnThirdButton { dialog: CommonDialog, _: TextView ->
                dialog.initView()
                // Suspends until CacheManager's calculateCacheSize callback fires. Because the
                // callback is not cancellable, ensureActive below stops the follow-up work if the
                // scope was cancelled while waiting.
                scope?.launch {
                    // 等待缓存清除完成
                    suspendCoroutine<Unit> { continuation ->
                        CacheManager.getInstance().calculateCacheSize { continuation.resume(Unit) }
                    }
                    // Throws CancellationException if the scope ended during the wait, so no
                    // success dialog is shown on a closed screen.
                    ensureActive()
                    SimpleDialog(activity).showMessage(StringResolver2.getString(com.ralbenex.usercenter.R.string.clear_cache_success_tip, cacheSize))
                    // The success message uses the size captured before clearing; the row itself
                    // is then reset to the placeholder.
                    setCacheSize(this@UserCenterFragment.cacheSize)
                }
            }
            .showDialog()
    }

    private fun openUserInfo() {
        Analytics.clickAccountCenter()
        requireLoginThen {
            navigateTo(UserInfoRoute())
        }
    }

    private fun openCloudStorage() {
        Analytics.clickCloudCenter()
        // Pop type 2 lets onResult reopen cloud storage after a successful login from this popup.
        requireLoginThen(2) {
            navigateTo(CloudStorageRoute())
        }
    }

    private fun showLoginPopup() {
        Analytics.clickLogin()
        navigateTo(createPopLoginRoute(0))
    }

    private fun openBuyRecord() {
        // With the report flag on, the purchase records open without any login check; otherwise
        // they go through requireLoginThen like other account pages.
        if (AppFeatures.isReportEnabled()) {
            navigateTo(BuyRecordRoute())
            return
        }

        // 统一处理登录
        requireLoginThen {
            navigateTo(BuyRecordRoute())
        }
    }

    /**
     * 需要登录态
     */
    private inline fun requireLoginThen(popType: Int = 0, action: () -> Unit) {
        // Inline, so the action runs in the caller's frame. When the user is not logged in, the
        // action is dropped and only the popup opens; resuming depends on onResult matching the
        // pop type.
        if (VipManager.getInstance().isLoggedIn()) {
            action()
            return
        }
        navigateTo(createPopLoginRoute(popType))
    }

    private fun openVip() {
        Analytics.clickOpenVip()

        // Analytics is recorded before this guard, so rapid repeat taps are still counted even
        // though they open nothing.
        if (BaseActivity.isFastClick()) {
            return
        }

        activity?.let { activity ->
            val intent = Intent(activity, OpenVipActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Back from the title bar pops the manager's back stack; without a manager this does nothing.
     */
    override fun pop() {
        manager?.popBackStack()
    }
}
