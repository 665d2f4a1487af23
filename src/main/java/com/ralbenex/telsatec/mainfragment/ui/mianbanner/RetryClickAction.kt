package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import unnamed.MainBannerViewModel

/**
 * Click handler that calls viewModel.onBannerRefresh() each time it is invoked.
 */
class RetryClickAction(private val viewModel: MainBannerViewModel) : () -> Unit {
    fun invokeRetry() {
        viewModel.onBannerRefresh()
    }

    override fun invoke() {
        invokeRetry()
    }
}
