package com.ralbenex.bodybeautify.controller.muscle.ui

import androidx.compose.runtime.MutableIntState
import com.ralbenex.codeutils.NetworkUtils

// Increments the counter on each connection event, which re-keys the item image requests
internal class CountIncrementListener(
    private val countState: MutableIntState
) : NetworkUtils.OnNetworkStatusChangedListener {
    /**
     * Every connection event re-keys all visible image requests, including ones that already
     * loaded.
     */
    override fun onConnected(status: NetworkUtils.NetworkType?) {
        countState.intValue = countState.intValue + 1
    }

    override fun onDisconnected() {}
}
