/*
 * Wraps either a Fragment or a ComponentActivity as one LifecycleOwner, so callers get a Context
 * and a lifecycle without knowing which kind of screen they hold.
 */
package com.ralbenex.account.login

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class Host : LifecycleOwner {
    abstract fun getHostContext(): Context

    class FragmentHost(val fragment: Fragment) : Host() {
        override fun getHostContext(): Context {
            // requireContext throws if the fragment is not attached, while getContext below
            // returns null in that case.
            return fragment.requireContext()
        }

        override val lifecycle: Lifecycle
            get() = this.fragment.lifecycle

        override fun getContext(): Context? {
            return fragment.context
        }
    }

    class ActivityHost(val activity: ComponentActivity) : Host() {
        override fun getHostContext(): Context {
            return activity
        }

        override val lifecycle: Lifecycle
            get() = this.activity.lifecycle

        /**
         * An activity is its own context, so both getters return it and never null.
         */
        override fun getContext(): Context {
            return activity
        }
    }

    abstract fun getContext(): Context?
}
