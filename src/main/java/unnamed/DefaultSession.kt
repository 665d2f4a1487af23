package unnamed

import com.ralbenex.commont.unlock.UnlockHelper

/**
 * The export page's paid-parameter gate: in force for a user who is not VIP; going on opens the
 * VIP page and goes on only when the user is VIP on return. Values pass through untouched.
 */
class DefaultSession : Session2 {
    override fun isActive(): Boolean = !VipManager.getInstance().isVip()

    override suspend fun emit(value: Any, scope: ContentScope) = Unit

    override suspend fun canProceed(): Boolean =
        !isActive() || UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()

    override suspend fun flush(value: Any, scope: ContentScope) = Unit
}
