package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ralbenex.commont.unlockVip.Commodity
import kotlin.time.Duration

/**
 * Membership (VIP) state, login and purchases. The defaults answer as for a user with no account
 * and no purchase.
 */
interface MembershipChecker {

    fun bindActivity(activity: Activity)

    suspend fun loadCommodity(timeout: Duration): Commodity? = null

    fun isAvailable(): Boolean

    fun isExpired(): Boolean = !isVip()

    val label: String?

    fun isLoggedIn(): Boolean = false

    val token: String

    val code: Int get() = 0

    fun isVip(): Boolean

    /** True when the user may use a membership feature now; a non-member is refused. */
    suspend fun isAllowed(activity: Activity): Boolean = isVip()

    fun observeVipState(owner: LifecycleOwner, observer: Observer<Boolean>): MembershipChecker

    /** The purchase limit (error code) the store gives for [sku], waiting at most [timeout]. */
    fun getLimit(sku: String, timeout: Duration): Int? = null

    fun signOut(): Boolean

    suspend fun queryCommodities(timeout: Duration, types: IntArray): List<Commodity>? = null

    suspend fun loadCommodities(timeout: Duration): List<Commodity>? = null

    suspend fun purchaseCommodity(activity: Activity, commodity: Commodity, isSubscription: Boolean): Boolean

    suspend fun restorePurchases(activity: ComponentActivity): Boolean = false

    val skuIds: Set<String> get() = emptySet()

    suspend fun consumeCommodity(activity: Activity, commodity: Commodity): Boolean = false
}
