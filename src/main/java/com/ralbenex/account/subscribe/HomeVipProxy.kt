package com.ralbenex.account.subscribe

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import unnamed.TextInputState

/**
 * The subscription side of a VIP page: loads the commodity the page offers, takes the payment and
 * reports back to the page that hosts it ([Host]).
 */
interface HomeVipProxy {

    /** Loads the offered commodity for [any] (the guide's or the default product type) and reports whether one was found. */
    fun initialize(isGuide: Boolean, any: Activity, function: (Boolean) -> Unit)

    /** Releases what [bindHost] set up for [host]. */
    fun destroy(host: Host)

    /** Called once a payment went through (or the account turned out to be VIP already). */
    fun setPayCallback(callback: () -> Unit)

    /** Lets the user pick a pay channel and pays for the loaded commodity. */
    fun startPayment()

    /** Binds the page that shows this proxy; call before [initialize]. */
    fun bindHost(host: Host)

    /** The offer text and counter shown on the page. */
    fun getInputState(): TextInputState

    /** The page describing the membership service. */
    fun getServiceDescIntent(activity: Activity): Intent

    fun restore()

    /** Gives the proxy the page's back event first; true when it consumed it (none does by default). */
    fun onBackPressed(): Boolean = false

    /** The page (a fragment or an activity) a proxy works for. */
    sealed class Host {
        abstract val activity: Activity?

        /** The scope the proxy's work runs in; it ends with the host. */
        abstract fun scope(): CoroutineScope

        class FragmentHost(private val fragment: Fragment) : Host() {
            fun fragment(): Fragment = fragment

            override val activity: Activity? get() = fragment.activity

            override fun scope(): CoroutineScope = fragment.lifecycleScope
        }

        class ActivityHost(override val activity: ComponentActivity) : Host() {
            override fun scope(): CoroutineScope = activity.lifecycleScope
        }
    }

    companion object {
        private var launchedFromShortcut = false
        private var enabled = false
        private var isBackPress = false

        /** Marks that the pay page was opened from the discount shortcut. */
        fun setLaunchedFromShortcut(value: Boolean) {
            launchedFromShortcut = value
        }

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun setIsBackPress(value: Boolean) {
            isBackPress = value
        }
    }
}
