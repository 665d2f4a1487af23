package unnamed

import me.yokeyword.fragmentation.SupportFragment

/**
 * The new open-screen subscription page, as SplashLaunchConfig shows it: prepared ahead, and made
 * once ready.
 */
interface NewOpenScreenSubscriptionDelegate {
    fun prepare()

    fun isReady(): Boolean

    fun createFragment(): SupportFragment
}
