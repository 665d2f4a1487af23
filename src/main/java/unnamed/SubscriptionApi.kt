package unnamed

import androidx.activity.ComponentActivity

/**
 * The subscription entry that `SubscribeState.resolve` asks (`AdsStartupInitializer.subscriptionApi`):
 * whether the subscribe screen is offered, and its state for an activity.
 */
interface SubscriptionApi {
    fun isSubscribeEnabled(): Boolean

    fun createSubscribeState(activity: ComponentActivity): SubscribeState<*>?
}
