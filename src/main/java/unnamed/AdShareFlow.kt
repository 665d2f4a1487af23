package unnamed

/**
 * The app's side of the unlock flows, handed to UnlockHelper at start: the page that sells VIP
 * and the user's VIP state.
 */
interface AdShareFlow {
    fun getVipActivityClass(): Class<*>

    fun isVip(): Boolean
}
