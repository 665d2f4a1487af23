package unnamed

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import me.yokeyword.fragmentation.SupportFragment

/**
 * Account features of a build flavour, loaded by name in [AppModuleInitializer.initAccountSdk].
 * Where no flavour supplies one, [AppModuleInitializer.accountHelper] stays null and callers fall back
 * to the app's own login, VIP page and membership check.
 */
interface AccountProvider {
    /** Adds the flavour's own login pages to the login screen. */
    fun registerRoutes(scope: VirtualFragmentManager.RegisterScope, metadata: Map<String, Any>)

    /** Adds the flavour's own pages to the user center (overseas builds), with [metadata] on their entries. */
    fun registerEntries(scope: VirtualFragmentManager.RegisterScope, metadata: Map<String, Any>)

    /** The VIP page that replaces the app's own when [useVipFragmentProvider] is on. */
    fun createVipFragment(fromUnlock: Boolean): SupportFragment

    /** The flavour's membership check; null keeps the default one. */
    fun getMembershipChecker(): MembershipChecker?

    /** Whether the flavour's own account is signed in. */
    fun isLoggedIn(): Boolean

    /** The signed-in account's user id. */
    fun getId(): String

    /** Signs in with the flavour's own account from [activity]. */
    suspend fun loginHuawei(activity: AppCompatActivity): ApiResult<Unit>

    /** The VIP state the flavour's account holds; null when it holds none. */
    fun currentVipState(): VipState?

    /** Deletes the flavour's account from [activity]; [onSuccess] or [onFailure] hears the outcome. */
    fun logoutAsync(activity: Activity?, onSuccess: Consumer<Unit>, onFailure: (Throwable?) -> Unit)

    /** Signs the flavour's account out. */
    fun logout(activity: Activity)

    /** The sign-in page of the flavour's account that answers the account to bind; null when it has none. */
    fun createContract(): ActivityResultContract<Byte, BindData2>?
}
