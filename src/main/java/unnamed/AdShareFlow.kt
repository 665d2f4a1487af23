package unnamed

/**
 * The app's side of the unlock flows, handed to UnlockHelper at start: the page that sells VIP,
 * the user's VIP state and the app's paid offers (null when it has none).
 */
interface AdShareFlow {
    fun getVipActivityClass(): Class<*>

    fun isVip(): Boolean

    fun getProductSource(): ProductSource?
}
