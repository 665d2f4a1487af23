/*
 * Shows the account screen: it lists bind state for the phone and for third-party sign-in, opens
 * the phone and password edit routes, runs logout and cache clearing, and starts bind flows. The
 * bind paths (authWithUmeng, bindXiaomi, and the launcher result in handleHuaweiResult) end in
 * bindThirdParty, which sends openId and token to LoginRepository and, on success, calls
 * loadBindStatus to redraw the rows. progressHud is shared state: a flow calls showProgress before
 * it starts, and its success, failure and cancel branches call hideProgress. refreshViews must run
 * once the binding exists, because it creates progressHud, wires the clicks and starts the first
 * status load.
 */
package unnamed

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.core.util.Consumer
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralbenex.account.base.BaseToolBarFragment
import com.ralbenex.account.dialog.AlertDialog
import com.ralbenex.account.virtualfragment.EditPasswordRoute
import com.ralbenex.account.virtualfragment.ResetPhoneRoute
import com.ralbenex.account.virtualfragment.UserInfoRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentResult
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.event.jump.UserEvent
import com.ralbenex.commont.utils.CacheManager
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.UserInfoLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener itself, so one onClick dispatches by view id for every row wired
 * in bindClickListeners.
 */
class UserInfoFragment : BaseToolBarFragment<UserInfoLayoutBinding, UserInfoRoute>(),
    View.OnClickListener {
    /**
     * Created in refreshViews only when an activity is attached. Until then it is null, and
     * showProgress and hideProgress do nothing.
     */
    private var progressHud: KProgressHUD? = null
    /**
     * Copy of the last successful getBindData result. It is read when opening ResetPhoneRoute and
     * stays false until loadBindStatus succeeds.
     */
    private var isMobileBound: Boolean = false
    /**
     * Assigned during composition in render when authContract is non-null, and launched by
     * bindHuawei.
     */
    private var huaweiAuthLauncher: ActivityResultLauncher<Byte>? = null

    /**
     * rememberLauncherForActivityResult may only be called from composition, so the launcher is
     * registered here on each render. Its result is routed to handleHuaweiResult.
     */
    @Composable
    override fun render(contentPadding: PaddingValues, route: UserInfoRoute) {
        super.render(contentPadding, route)
        authContract?.also { contract ->
            huaweiAuthLauncher = rememberLauncherForActivityResult(
                contract = contract
            ) { bindData ->
                handleHuaweiResult(bindData)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.user_info_layout
    }

    override fun bindContent(viewDataBinding: UserInfoLayoutBinding, route: UserInfoRoute) {
    }

    /**
     * Order matters: the toolbar is bound and styled before refreshViews, which also sets the
     * toolbar root background and needs a non-null binding.
     */
    override fun onBindingCreated(binding: UserInfoLayoutBinding) {
        super.onBindingCreated(binding)
        bindToolbar(binding.toolbarBinding)
        setTitleColor(Color.WHITE)
        refreshViews()
    }

    /**
     * Returns without doing anything if the view binding, a FragmentActivity host or the coroutine
     * scope is gone, so clicks after teardown are ignored. Any id not listed below throws
     * IllegalStateException, so each view wired in bindClickListeners needs a branch here.
     */
    override fun onClick(v: View) {
        val binding = binding ?: return
        val activity = activity as? FragmentActivity ?: return
        val scope = scope ?: return

        when (v.id) {
            R.id.ll_reset_name, R.id.ll_reset_head -> {
                // These rows have no action.
            }

            R.id.ll_reset_phone -> {
                // Passes the cached isMobileBound along; the result of this route comes back
                // through onResult.
                navigateTo(ResetPhoneRoute(isMobileBound))
            }

            R.id.ll_reset_psd -> {
                navigateTo(EditPasswordRoute())
            }

            R.id.ll_bind_wx -> {
                authWithUmeng(SHARE_MEDIA.WEIXIN)
            }


            R.id.ll_bind_xm -> {
                bindXiaomi()
            }

            R.id.ll_bind_qq -> {
                authWithUmeng(SHARE_MEDIA.QQ)
            }

            R.id.ll_bind_hw -> {
                bindHuawei()
            }


            R.id.ll_logout -> {
                // 1003 is passed through as the dialog id. Confirm closes the dialog with state
                // loss allowed, shows progress, then takes one of two logout paths.
                AlertDialog.newInstance(1003).setTitleAndMessageResIds(
                    R.string.mine_account_logout, R.string.mine_account_logout_dialog_msg
                ).setButtonResIds(
                    R.string.mine_account_logout_dialog_action_confirm,
                    R.string.mine_account_logout_dialog_action_cancel
                ).setInputListener(object : AlertDialog.OnInputButtonListener {
                    override fun onConfirm(
                        dialog: DialogFragment,
                        id: Int,
                        selectionIds: EditText
                    ) {
                        dialog.dismissAllowingStateLoss()
                        showProgress()
                        // Overseas path with an accountHelper: logoutAsync reports through two
                        // callbacks. Success posts the UserEvent, clears local state via logout
                        // and shows a toast; failure only hides progress. The return keeps the
                        // repository logout below from also running.
                        if (AppFeatures.isOverseas() && AppModuleInitializer.accountHelper != null) {
                            Logger3.log("test_", "开始注销")
                            // Built before the async call, so token and skuIds are read before
                            // logoutAsync runs.
                            val userEvent = UserEvent(
                                1006,
                                VipManager.getInstance().token,
                                VipManager.getInstance().skuIds
                            )
                            AppModuleInitializer.accountHelper!!.logoutAsync(
                                activity,
                                Consumer<Unit> {
                                    EventBus.post(userEvent)
                                    logout()
                                    showToast(getString2(R.string.mine_account_logout_success))
                                    Logger3.log("test_", "注销成功")
                                }, {
                                    Logger3.log("test_", "注销失败${it}")
                                    hideProgress()
                                })
                            return
                        }
                        // Default path: LoginRepository.logout runs in the fragment scope. A
                        // non-blank message is toasted only on Failure. On Success, unless
                        // isFeatureTwo, the stored WEIXIN and QQ auth is deleted, the UserEvent is
                        // posted and logout pops the screen.
                        val job = scope.launch {
                            val result = LoginRepository.logout()
                            result.message?.takeIf { it.isNotBlank() }?.let { message ->
                                if (result is ApiResult.Failure) {
                                    showToastText(message)
                                }
                            }
                            if (result is ApiResult.Success) {
                                val user = result.data
                                if (!AppFeatures.isFeatureTwo()) {
                                    UMShareAPI.get(activity)
                                        .deleteOauth(activity, SHARE_MEDIA.WEIXIN, null)
                                    UMShareAPI.get(activity)
                                        .deleteOauth(activity, SHARE_MEDIA.QQ, null)
                                }
                                EventBus.post(
                                    UserEvent(
                                        1006,
                                        VipManager.getInstance().token,
                                        VipManager.getInstance().skuIds
                                    )
                                )
                                logout()
                                showToast(getString2(R.string.mine_account_logout_success))
                            }
                        }
                        // Runs when the job completes normally, fails or is cancelled, so this
                        // path hides progress in every outcome.
                        job.invokeOnCompletion {
                            hideProgress()
                        }
                    }


                    override fun onCancel(
                        dialog: DialogFragment,
                        id: Int,
                        selectionIds: EditText
                    ) {
                        dialog.dismissAllowingStateLoss()
                    }
                }).show(
                    activity.supportFragmentManager, "logout"
                )
            }

            // Local-only sign-out with no repository call. It deletes the WEIXIN and QQ auth
            // unless isFeatureTwo, then logout hides progress and pops.
            R.id.tv_loginOut -> {
                showProgress()
                if (!AppFeatures.isFeatureTwo()) {
                    UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null)
                    UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.QQ, null)
                }
                logout()
            }

            R.id.ll_clearCache -> {
                val content = binding.tvCacheSize.text.toString()
                // Skips the dialog when the size label is empty or already shows zeroCacheSize,
                // for example right after a clear.
                if (TextUtils.isEmpty(content) || content == zeroCacheSize) {
                    return
                }

                val dialog = DialogBuildFactory(activity).newTextDialogBuilder()
                val text = StringResolver2.resolve(R.string.clear_cache_tip, content)
                dialog.setActionTextSimple(text)
                    .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
                    .setCancelButtonRes(com.ralbenex.commont.R.string.dialog_cancel).build().bindVisibility(true)
                    .setOnThirdButton { view, button ->
                        view.initView()
                        showProgress()
                        CacheManager.getInstance().calculateCacheSize {
                            // Checks the fragment's current binding rather than the captured
                            // local, because the callback may arrive after the view is destroyed.
                            // On arrival the label is set to zeroCacheSize, so the next click on
                            // this row returns early.
                            if (this@UserInfoFragment.binding != null) {
                                showToastResource(
                                    R.string.clear_cache_success
                                )
                                binding.tvCacheSize.setText(zeroCacheSize)
                                hideProgress()

                            }
                        }
                    }.showDialog()
            }

            else -> {
                throw IllegalStateException("Unexpected value: " + v.id)
            }
        }
    }

    /**
     * Receives the launcher result. A null result counts as a failed auth, so progress is hidden
     * and a failure toast is shown. Otherwise openid, accessToken and authName go to
     * bindThirdParty, which does its own empty checks.
     */
    private fun handleHuaweiResult(bindData: BindData2?) {
        // Log with the logger's current settings and restore them afterwards
        val settings = Logger3.settings
        val methodOffset = settings.methodOffset
        val methodCount = settings.methodCount
        if (settings.isEnabled) {
            val (previousOffset, previousCount) = synchronized(settings) {
                settings.methodOffset to settings.methodCount
            }
            settings.methodOffset = methodOffset
            settings.methodCount = methodCount
            try {
                Logger3.trace("test_", "华为账号绑定结果: $bindData")
            } finally {
                synchronized(settings) {
                    if (settings.methodOffset == methodOffset && settings.methodCount == methodCount) {
                        settings.methodOffset = previousOffset
                        settings.methodCount = previousCount
                    }
                }
            }
        }
        if (bindData == null) {
            hideProgress()
            showToast(getString2(R.string.mine_auth_fail))
            return
        }
        bindThirdParty(
            openId = bindData.openid,
            accessToken = bindData.accessToken,
            authType = bindData.authName
        )
    }

    /**
     * Lazy, so accountHelper is read on first access rather than at construction. It is null when
     * no helper is registered, and then render creates no launcher.
     */
    private val authContract: ActivityResultContract<Byte, BindData2>? by lazy {
        AppModuleInitializer.accountHelper?.createContract()
    }


    private fun bindHuawei() {
        // Progress is shown before launching. handleHuaweiResult later either hides it on a null
        // result or hands off to bindThirdParty.
        showProgress()
        // Log with the logger's current settings and restore them afterwards
        val settings = Logger3.settings
        val methodOffset = settings.methodOffset
        val methodCount = settings.methodCount
        if (settings.isEnabled) {
            val (previousOffset, previousCount) = synchronized(settings) {
                settings.methodOffset to settings.methodCount
            }
            settings.methodOffset = methodOffset
            settings.methodCount = methodCount
            try {
                Logger3.trace("test_", "开始华为账号绑定", huaweiAuthLauncher)
            } finally {
                synchronized(settings) {
                    if (settings.methodOffset == methodOffset && settings.methodCount == methodCount) {
                        settings.methodOffset = previousOffset
                        settings.methodCount = previousCount
                    }
                }
            }
        }
        // 127 is passed unchanged as the launcher input. A null launcher skips the launch.
        huaweiAuthLauncher?.launch(127.toByte())
    }

    /**
     * Needs an attached activity. manualLoginSuspend suspends in the fragment scope, and 10103 is
     * passed unchanged. On LoginSuccess, openID and sessionId become openId and accessToken for
     * bindThirdParty with type "xiaomi". On LoginFailed, only progress is hidden.
     */
    private fun bindXiaomi() {
        val activity = activity ?: return
        showProgress()
        scope?.launch {
            val loginResult =
                LoginManager.manualLoginSuspend(activity, 10103)
            when (loginResult) {
                is LoginSuccess -> {
                    val openId = loginResult.openID
                    val accessToken = loginResult.sessionId
                    bindThirdParty(openId, accessToken, "xiaomi")
                }

                is LoginFailed -> {
                    hideProgress()
                }
            }
        }
    }


    override fun onResult(route: VirtualFragmentRoute, result: VirtualFragmentResult) {
        super.onResult(route, result)
        // Only a return from ResetPhoneRoute reloads bind status, since the phone may have been
        // bound or changed there. Other routes need no refresh.
        when (route) {
            is ResetPhoneRoute -> {
                loadBindStatus()
            }

            else -> {

            }
        }
    }

    /**
     * Before each request it installs a fresh UMShareConfig with isNeedAuthOnGetUserInfo(true),
     * then asks for platform info. The listener drives progress: onStart shows it, cancel and
     * error hide it, and onComplete hands off to bindThirdParty.
     */
    private fun authWithUmeng(platform: SHARE_MEDIA) {
        val activity = activity ?: return
        // 强制初始化分享配置并允许重新授权
        UMShareConfig().also { config ->
            config.isNeedAuthOnGetUserInfo(true)
        }.let { config ->
            UMShareAPI.get(activity).setShareConfig(config)
        }
        UMShareAPI.get(activity).getPlatformInfo(
            activity,
            platform,
            object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA) {
                    showProgress()
                }

                override fun onComplete(
                    platform: SHARE_MEDIA,
                    action: Int,
                    data: MutableMap<String, String>,
                ) {
                    // Reads the openid and accessToken keys from the returned map. A missing key
                    // gives null, which bindThirdParty treats as an auth failure. Any platform
                    // other than QQ is sent as "wechat".
                    bindThirdParty(
                        openId = data["openid"],
                        accessToken = data["accessToken"],
                        authType = if (platform == SHARE_MEDIA.QQ) "qq" else "wechat"
                    )
                }

                override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                    hideProgress()
                }

                override fun onError(platform: SHARE_MEDIA, action: Int, error: Throwable) {
                    hideProgress()
                    // A throwable with no message produces no toast.
                    error.message?.let { showToast(it) }
                }
            })
    }

    /**
     * All three values must be non-empty. For example, openId "abc" with accessToken "" stops here
     * with the auth-failure toast and no network call. On a valid call, any non-blank result
     * message is toasted for both success and failure, and Success reloads bind status.
     */
    private fun bindThirdParty(openId: String?, accessToken: String?, authType: String?) {
        if (openId.isNullOrEmpty() || accessToken.isNullOrEmpty() || authType.isNullOrEmpty()) {
            hideProgress()
            showToast(getString2(R.string.mine_auth_fail))
            return
        }
        val scope = scope ?: return
        val job = scope.launch {
            val result = LoginRepository.bindThirdParty(
                openId = openId,
                accessToken = accessToken,
                platform = authType
            )
            result.message?.takeIf { it.isNotBlank() }?.let { message ->
                showToastText(message)
            }
            if (result is ApiResult.Success) {
                val user = result.data
                loadBindStatus()
            }
        }
        // Hides progress in every job outcome. loadBindStatus runs in its own coroutine, so this
        // hide can happen before the rows update.
        job.invokeOnCompletion {
            hideProgress()
        }
    }

    /**
     * Fetches bind state in the fragment scope. A Failure toasts its message; getOrNull then
     * returns null and the coroutine stops, leaving the rows unchanged.
     */
    private fun loadBindStatus() {
        val scope = scope ?: return
        scope.launch {
            val result = LoginRepository.getBindData()
            if (result is ApiResult.Failure) {
                val code = result.code
                val message = result.message
                val params = result.error
                showToast(message)
            }
            val data = result.getOrNull() ?: return@launch
            // Log with the logger's current settings and restore them afterwards
            val settings = Logger3.settings
            val methodOffset = settings.methodOffset
            val methodCount = settings.methodCount
            if (settings.isEnabled) {
                val (previousOffset, previousCount) = synchronized(settings) {
                    settings.methodOffset to settings.methodCount
                }
                settings.methodOffset = methodOffset
                settings.methodCount = methodCount
                try {
                    Logger3.log("test_", "state: $data")
                } finally {
                    synchronized(settings) {
                        if (settings.methodOffset == methodOffset && settings.methodCount == methodCount) {
                            settings.methodOffset = previousOffset
                            settings.methodCount = previousCount
                        }
                    }
                }
            }
            // binding is read again after the suspend call, so nothing is drawn if the view was
            // destroyed in the meantime. A row for a linked provider is disabled, so tapping it
            // cannot start a second bind; unlinked rows are enabled.
            binding?.let {
                // A bound phone shows the number with the edit label; otherwise the number is
                // cleared and the bind label shown.
                if (data.isBindMobile) {
                    it.tvPhoneStatus.setText(R.string.mine_edit_phone)
                    it.tvPhone.text = data.mobile
                } else {
                    it.tvPhone.text = ""
                    it.tvPhoneStatus.setText(R.string.mine_bind_phone)
                }
                isMobileBound = data.isBindMobile
                it.tvWxStatus.setText(if (data.isBindWechat) R.string.mine_binded else R.string.mine_no_bind)
                it.tvQqStatus.setText(if (data.isBindQQ) R.string.mine_binded else R.string.mine_no_bind)
                it.tvHwStatus.setText(if (data.isBindHuawei) R.string.mine_binded else R.string.mine_no_bind)
                it.llBindWx.isEnabled = !data.isBindWechat
                it.llBindQq.isEnabled = !data.isBindQQ
                it.llBindHw.isEnabled = !data.isBindHuawei
                it.llBindXm.isEnabled = !data.isBindXiaomi
                it.tvWxStatus.setText(if (data.isBindWechat) R.string.mine_binded else R.string.mine_no_bind)
                it.tvQqStatus.setText(if (data.isBindQQ) R.string.mine_binded else R.string.mine_no_bind)
                it.tvHwStatus.setText(if (data.isBindHuawei) R.string.mine_binded else R.string.mine_no_bind)
                it.tvXmStatus.setText(if (data.isBindXiaomi) R.string.mine_binded else R.string.mine_no_bind)

            }
        }
    }

    private fun showProgress() {
        // Shows nothing when the view is gone or progressHud was never created.
        binding ?: return
        progressHud?.show()
    }


    private fun hideProgress() {
        progressHud?.dismiss()
    }


    /**
     * Called from onBindingCreated. It first fills the screen from AccountCache so values appear
     * before loadBindStatus returns. The four bind rows are disabled here, and loadBindStatus sets
     * their enabled state from the fetched data.
     */
    private fun refreshViews() {
        val binding = binding ?: return
        binding.llBindXm.visibility = if (shouldShowHuaweiBind()) View.VISIBLE else View.GONE
        binding.llBindWx.visibility = if (shouldShowWechatBind()) View.VISIBLE else View.GONE
        binding.llBindQq.visibility = if (shouldShowQqBind()) View.VISIBLE else View.GONE
        binding.toolbarBinding.rootLayout.setBackgroundColor(Color.WHITE)
        bindClickListeners(binding)
        binding.toolbarBinding.rootLayout.setBackgroundColor(Color.WHITE)
        // Cancellable spinner with a light dim, created only while an activity is attached.
        progressHud = activity?.let { KProgressHUD.create(it) }?.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            ?.setCancellable(true)?.setAnimationSpeed(1)?.setDimAmount(0.2f)
        // When isOverseas is true, the name row is hidden and the row handled by bindHuawei is
        // shown; otherwise the nickname comes from AccountCache.
        if (AppFeatures.isOverseas()) {
            binding.llResetName.visibility = View.GONE
            binding.llBindHw.visibility = View.VISIBLE
        } else {
            binding.tvNickname.text = AccountCache.getNickName()
        }
        binding.tvPhone.text = AccountCache.getMobile()
        loadBindStatus()
        if (AccountCache.isMobileVisible()) {
            binding.llResetPsd.visibility = View.VISIBLE
        } else {
            binding.llResetPsd.visibility = View.GONE
        }
        binding.llBindWx.isEnabled = false
        binding.llBindQq.isEnabled = false
        binding.llBindHw.isEnabled = false
        binding.llBindXm.isEnabled = false
        // The callback may arrive after the view is gone, so it checks the fragment's binding
        // before writing the size.
        CacheSizeCalculator.calculate { cacheSize ->
            Logger3.log("test_", "=====>$cacheSize")
            if (this@UserInfoFragment.binding == null) {
                return@calculate
            }
            binding.tvCacheSize.setText(cacheSize)
        }
    }

    /**
     * Shared tail of the logout paths. When isOverseas is true it also logs out through
     * accountHelper with the attached activity. Then it hides progress, resets SessionTracker and
     * pops this screen.
     */
    private fun logout() {
        if (AppFeatures.isOverseas()) {
            val accountHelper = AppModuleInitializer.accountHelper ?: return
            activity?.let { accountHelper.logout(it) }
        }
        hideProgress()
        SessionTracker.getInstance().reset()
        pop()
    }

    /**
     * Each view wired here needs a matching branch in onClick, which throws on an unknown id.
     */
    fun bindClickListeners(binding: UserInfoLayoutBinding) {
        binding.llResetHead.setOnClickListener(this)
        binding.llResetName.setOnClickListener(this)
        binding.llResetPhone.setOnClickListener(this)
        binding.llResetPsd.setOnClickListener(this)
        binding.llBindWx.setOnClickListener(this)
        binding.llBindHw.setOnClickListener(this)
        binding.llBindXm.setOnClickListener(this)
        binding.llBindQq.setOnClickListener(this)
        binding.tvLoginOut.setOnClickListener(this)
        binding.llLogout.setOnClickListener(this)
        binding.llClearCache.setOnClickListener(this)
    }

    /**
     * Same condition as shouldShowWechatBind: the row is hidden when isFeatureTwo or isOverseas is
     * true.
     */
    private fun shouldShowQqBind(): Boolean {
        return !(AppFeatures.isFeatureTwo() || AppFeatures.isOverseas())
    }

    private fun shouldShowWechatBind(): Boolean {
        return !(AppFeatures.isFeatureTwo() || AppFeatures.isOverseas())
    }

    private fun shouldShowHuaweiBind(): Boolean {
        return AppFeatures.isHuaweiCached()
    }

    /**
     * Label text that the clear-cache branch compares against to skip an already-empty cache, and
     * writes back after clearing.
     */
    private val zeroCacheSize: String
        get() = "0.00B"
}
