package com.ralbenex.account.virtualfragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.LifecycleFragmentHost

/**
 * Hands the host screen's lifecycle events (pause, resume, ...) to a virtual fragment that follows them.
 */
class VirtualFragmentLifecycleObserver(private val host: LifecycleFragmentHost) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        host.onLifecycleEvent(event)
    }
}
