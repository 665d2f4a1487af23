/*
 * Popup screen for Xiaomi account login, driven by a XiaoMiLoginRoute whose popType is stored when
 * content binds. onBindingCreated hands the five screen actions to LoginAgreementBinder as
 * callbacks. render registers the activity-result launcher, which the login action needs first. A
 * successful result pops the screen silently, and each silent pop posts LOGIN_SUCCESS before
 * closing.
 */
package unnamed

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralbenex.account.activity.PopBaseActivity
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.LoginRegisterRoute
import com.ralbenex.account.virtualfragment.XiaoMiLoginRoute
import com.ralbenex.account.xiaomi.XiaoMiLoginContracts
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.event.jump.UserEvent
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.LoginXiaomiBinding

/**
 * 小米登录页面 Fragment。
 *
 * 提供小米平台账号授权登录功能。
 */
class XiaoMiLoginFragment : PopBaseActivity<LoginXiaomiBinding, XiaoMiLoginRoute>() {

    override fun getLayoutRes() = R.layout.login_xiaomi

    /**
     * Stays null until render runs; launching before then does nothing because of the safe call.
     */
    private var loginLauncher: ActivityResultLauncher<Unit>? = null

    /**
     * 创建对话框构建器工厂实例。
     */
    private fun createDialogBuildFactory(): DialogBuildFactory {
        // Throws ClassCastException if the host activity is not a FragmentActivity.
        return DialogBuildFactory(activity as FragmentActivity)
    }

    /**
     * 执行返回操作。
     */
    private fun popBackStack() {
        pop()
    }

    /**
     * 启动小米登录流程。
     */
    private fun launchXiaoMiLogin() {
        loginLauncher?.launch(Unit)
    }

    /**
     * 打开登录注册页面。
     */
    private fun openLoginRegister() {
        // Passes the current popType on to the replacing register route.
        replaceWith(LoginRegisterRoute(popType))
    }

    /**
     * 处理小米登录授权结果。
     */
    private fun onLoginResult(success: Boolean) {
        if (success) {
            // A failed or cancelled authorization leaves the screen open.
            popSilently()
        }
    }

    /**
     * 打开用户协议页面。
     */
    private fun openAgreement() {
        navigateTo(AgreementRoute(0))
    }

    @Composable
    override fun render(paddingValues: PaddingValues, route: XiaoMiLoginRoute) {
        super.render(paddingValues, route)

        val contract = XiaoMiLoginContracts()

        // The registration is remembered across recompositions, while the field is reassigned on
        // each render.
        loginLauncher = rememberLauncherForActivityResult(contract) {
            onLoginResult(it)
        }
    }

    override fun onBindingCreated(binding: LoginXiaomiBinding) {
        super.onBindingCreated(binding)
        // The actions are passed as lambdas, so each runs only when invoked, and a new dialog
        // factory is built per call.
        LoginAgreementBinder(
            binding,
            { createDialogBuildFactory() },
            { launchXiaoMiLogin() },
            { openLoginRegister() },
            { openAgreement() },
            { popBackStack() }
        )
    }

    override fun bindContent(binding: LoginXiaomiBinding, route: XiaoMiLoginRoute) {
        // Stores the route's popType, which openLoginRegister later forwards.
        setPopType(route.popType)
    }

    override fun popSilently() {
        // The event is posted before the base pop, on every silent pop, not only the one after a
        // successful login.
        LiveEventBus.get(UserEvent::class.java).post(UserEvent(UserEvent.LOGIN_SUCCESS))
        super.popSilently()
    }
}
